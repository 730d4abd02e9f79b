/*
 * Base adapter for SpinerPopWindow's list: it reads rows from the caller's list and inflates
 * spiner_item_layout views. It reuses a recycled view when one is offered and rewrites its text
 * each time. Changes callers make to that list reach the rows only after notifyDataSetChanged,
 * which SpinerPopWindow sends before each showing.
 */
package com.dralefen.blisslock.component.spinnercomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralefen.blisslock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表的Adapter：每行显示 String.valueOf(item)
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    private Context mContext;
    // The caller's list itself: callers fill it after refreshData.
    private List<T> mObjects = new ArrayList<T>();

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<T> objects, int selIndex) {
        mObjects = objects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position is the id, so ids shift when items are inserted or removed.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.spiner_item_text)).setText(String.valueOf(mObjects.get(pos)));
        return convertView;
    }
}
