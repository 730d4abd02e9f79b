/*
 * Popup that lists an AbstractSpinerAdapter's rows below an anchor view and reports the tapped
 * row's position. It takes focus and outside touches on a transparent background, so a tap outside
 * closes it; a row tap closes it first and then calls the listener. setAdatper has to come before
 * showAsDropDown, and setItemListener before the first row tap.
 */
package com.dralefen.blisslock.component.spinnercomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dralefen.blisslock.R;

/**
 * 下拉列表弹出窗口
 */
public class SpinerPopWindow extends PopupWindow {

    private ListView mListView;
    private AbstractSpinerAdapter mAdapter;
    private IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView = (ListView) view.findViewById(R.id.spiner_listview);
        mListView.setOnItemClickListener((parent, v, pos, id) -> {
            dismiss();
            // Only the position is passed; the caller maps it back to its own list.
            mItemSelectListener.onItemClick(pos);
        });
    }

    public void setAdatper(AbstractSpinerAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);
    }

    public void setItemListener(IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    // The list may have grown since the adapter was set.
    @Override
    public void showAsDropDown(View anchor) {
        mAdapter.notifyDataSetChanged();
        super.showAsDropDown(anchor);
    }
}
