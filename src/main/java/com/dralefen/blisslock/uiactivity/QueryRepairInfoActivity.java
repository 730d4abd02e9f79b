/*
 * Shows the repair reports for one lock as a list. The lock address arrives as an intent extra and
 * is passed to ApiService.getRepairInfo once, in onCreate. The result replaces the contents of
 * mList, which the inner adapter reads for its count, items and row text. The adapter is created
 * only when the first result arrives, so the list stays empty until then, and a failed request
 * shows a tip instead.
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
import com.dralefen.blisslock.model.RepairInfoModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;

import java.util.ArrayList;
import java.util.List;

public class QueryRepairInfoActivity extends BaseActivity {
    /**
     * Extra key under which callers pass the lock address; RepairActivity puts it when it opens
     * this screen.
     */
    public static final String BLE_MAC_ADDR = "ble_mac_addr";
    @Bind(R.id.lockopenrecord_lisv_recordlist)
    ListView lisvRecordList;

    String macAddr;
    /**
     * Backing data for MyAdapter. It is changed in place rather than replaced, so the adapter,
     * which reads it through the outer instance, always sees the current contents.
     */
    private List<RepairInfoModel> mList = new ArrayList<RepairInfoModel>();

    MyAdapter adapter;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_repair_info);
        context = this;
        // This is null if the caller put no such extra; it goes to the request unchanged.
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        readRepairInfo();
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View toolbarView = super.createToolbarView(inflater, container);
        TextView title = (TextView) toolbarView.findViewById(R.id.tool_bar_title);
        title.setText(R.string.title_activity_repairinfo_result);
        View view = toolbarView.findViewById(R.id.tool_bar_left_btn);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbarView;
    }

    //查询报修信息
    private void readRepairInfo() {
        ApiService.getRepairInfo(context,new ProgressSubscriber(new SubscriberOnNextListener<List<RepairInfoModel>>() {
            @Override
            public void onNext(List<RepairInfoModel> repairInfoModelList) {
                // Clearing before addAll makes each response replace the list rather than add to
                // it.
                mList.clear();
                mList.addAll(repairInfoModelList);
                // The first response attaches a new adapter, and later ones only notify it,
                // because the adapter reads mList directly.
                if (adapter == null) {
                    adapter = new MyAdapter();
                    lisvRecordList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                // No retry is made, and the list keeps whatever it showed before.
                ShowTipMessage.show_msg(R.string.read_data_exception_tip, context);
            }
        }, context, true), macAddr);
    }


    public class MyAdapter extends BaseAdapter {

        /**
         * This is reassigned on every getView call, either to a fresh holder or to the one stored
         * in the recycled row's tag.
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
            // The position serves as the id, so an id does not stay with a report once the list
            // contents change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated and has its six text views looked up; recycled rows carry
            // their holder in the tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new MyAdapter.Holder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_repairinfo_item, null);

                holder.bxid = (TextView) convertView.findViewById(R.id.bxid);
                holder.bxsj = (TextView) convertView.findViewById(R.id.bxsj);
                holder.bxlbmc = (TextView) convertView.findViewById(R.id.bxlbmc);
                holder.wtms = (TextView) convertView.findViewById(R.id.wtms);
                holder.cljdmc = (TextView) convertView.findViewById(R.id.cljdmc);
                holder.wcsj = (TextView) convertView.findViewById(R.id.wcsj);

                convertView.setTag(holder);
            } else {
                holder = (MyAdapter.Holder) convertView.getTag();
            }
            // Concatenation turns the id into text before display, while the other fields are set
            // as the model returns them.
            holder.bxid.setText("" +mList.get(position).getId());
            holder.bxsj.setText(mList.get(position).getBxsj());
            holder.bxlbmc.setText(mList.get(position).getBxlbmc());
            holder.wtms.setText(mList.get(position).getWtms());
            holder.cljdmc.setText(mList.get(position).getCljdmc());
            holder.wcsj.setText(mList.get(position).getWcsj());
            return convertView;
        }

        public class Holder {
            private TextView bxid;
            private TextView bxsj;
            private TextView bxlbmc;
            private TextView wtms;
            private TextView cljdmc;
            private TextView wcsj;


        }
    }
}
