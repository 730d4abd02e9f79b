/*
 * Shows the feedback records for one lock, identified by the MAC address passed in the starting
 * intent. On creation it asks ApiService for the records through a ProgressSubscriber. When
 * results arrive they replace the contents of mList, which the inner adapter reads for every row.
 * The adapter is created on the first result and simply notified on any later one.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.model.FeedBackModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询反馈记录
 */
public class QueryFeedBackActivity extends BaseActivity {
    /**
     * Intent extra key under which callers pass the lock's MAC address.
     */
    public final static String BLE_MAC_ADDR = "ble_mac_addr";
    String macAddr;
    @Bind(R.id.lockopenrecord_lisv_recordlist)   ListView lisvRecordList;
    Context context;
    private List<FeedBackModel> mList = new ArrayList<>();
    MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_feed_back);
        context = this;
        // Null if the starting intent lacks the extra. The value is passed on to the request
        // unchanged.
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        readFeedBack();
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View toolBarView = super.createToolbarView(inflater,container);
        TextView textView = (TextView)toolBarView.findViewById(R.id.tool_bar_title);
        textView.setText(R.string.title_activity_feedback_result);

        toolBarView.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return  toolBarView;
    }

    /**
     * 读取反馈记录
     */
    private void readFeedBack() {
        // Errors only show a read-failure tip, so the list keeps whatever it showed before.
        ApiService.getFeedBack(context,
                new ProgressSubscriber(new SubscriberOnNextListener<List<FeedBackModel>>() {
                    @Override
                    public void onNext(List<FeedBackModel> list) {
                        // Replaces the contents of mList in place instead of assigning a new list,
                        // so the adapter that reads mList sees the new rows.
                        mList.clear();
                        mList.addAll(list);
                        // The adapter is attached only once data exists. Later results reuse it
                        // and just trigger a redraw.
                        if(adapter == null){
                            adapter = new MyAdapter();
                            lisvRecordList.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ShowTipMessage.show_msg(R.string.read_data_exception_tip, context);
                    }
                }, context, true), macAddr);
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * One holder field shared across all getView calls. It is reassigned on every call before
         * use.
         */
        MyAdapter.Holder holder = null;
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches the five row TextViews only for new rows. Recycled rows get
            // their holder back from the view tag.
            if (convertView == null) {
                holder = new MyAdapter.Holder();
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.activity_feedback_item, null);
                holder.fkid = (TextView) convertView.findViewById(R.id.fkid);
                holder.fksj = (TextView) convertView.findViewById(R.id.fksj);
                holder.fknr = (TextView) convertView.findViewById(R.id.fknr);
                holder.clsj = (TextView) convertView.findViewById(R.id.clsj);
                holder.clsm = (TextView) convertView.findViewById(R.id.clsm);
                convertView.setTag(holder);
            } else {
                holder = (MyAdapter.Holder) convertView.getTag();
            }
            // Concatenating with "" turns the id into a String, so setText takes it as text rather
            // than as a resource id.
            holder.fkid.setText(""+mList.get(position).getId());
            holder.fksj.setText(mList.get(position).getFksj());
            holder.fknr.setText(mList.get(position).getFknr());
            holder.clsj.setText(mList.get(position).getClsj());
            holder.clsm.setText(mList.get(position).getClsm());
            return convertView;
        }

        public class Holder{
            private TextView fkid,fksj,fknr,clsj,clsm;
        }
    }
}
