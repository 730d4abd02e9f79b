/*
 * Lists the passwordtable rows with mmlx 5 for one stid and lets the user delete all of them at
 * once. onCreate reads the lock id extra, opens the database helper and calls initView. initView
 * queries the rows, turns each into a TempHistoryModel with a shortened password and fills the
 * shared list. MyAdapter draws rows from that same list and decodes the number field into a
 * validity label. The toolbar's right text deletes the same rows and empties the list, and
 * onDestroy closes the helper.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.model.TempHistoryModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TempPasswordHistoryActivity extends BaseActivity{

    Context context;
    DataBaseHelper dbh;
    /**
     * Comes from the "lock_id" extra and stays 0 when the extra is missing; the select and the
     * delete both splice it into their SQL.
     */
    int stid = 0;
    /**
     * Shared by initView, the clear handler and MyAdapter; it is only cleared and refilled in
     * place, so the adapter always reads the current contents.
     */
    List<TempHistoryModel> list = new ArrayList<TempHistoryModel>();
    /**
     * Stays null until the first load that finds rows, or until the first clear.
     */
    MyAdapter adapter;

    @Bind(R.id.locktphistory_lisv_tplist) ListView listTPList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_password_history);
        stid = this.getIntent().getIntExtra("lock_id", 0);
        context = this;
        // The helper opened here is closed in onDestroy; initView and the clear handler both reach
        // the database through it.
        dbh = new DataBaseHelper(context);
        initView();
    }

    /**
     * The list shows at most the first eight characters of a stored password. An empty value shows
     * as eight asterisks instead.
     */
    private String displayPassword(String password){
        if(password.equals("") || password.length() == 0){
            return "********";
        }
        else{
            // For "1234567890" this gives "12345678"; for "1234", Math.min ends the substring at
            // 4, so the whole string comes back.
            return password.substring(0, Math.min(8, password.length()));
        }
    }

    private void initView(){
        // Clearing first keeps a repeated call from appending the same rows a second time.
        list.clear();
        SQLiteDatabase db = dbh.getReadableDatabase();
        // The highest id comes first, so the list shows rows in descending id order.
        Cursor cursor = db.rawQuery("select * from passwordtable where stid = " + stid+ " and mmlx = 5" + " order by id desc", null);
        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                TempHistoryModel th = new TempHistoryModel();
                // The model only receives the shortened form, so the adapter never sees the full
                // stored value.
                th.setUserPassword(this.displayPassword(cursor.getString(cursor.getColumnIndex("mm"))));
                th.setUserNumber(cursor.getString(cursor.getColumnIndex("bh")));
                th.setUserName(cursor.getString(cursor.getColumnIndex("mc")));
                th.setStartTime(cursor.getString(cursor.getColumnIndex("tjsj")));
                list.add(th);
            }
        }
        cursor.close();

        // When no rows match, no adapter is set and the list view stays blank; a later load that
        // finds rows creates the adapter then.
        if(list.size() > 0){
            if (adapter == null) {
                adapter = new MyAdapter();
                listTPList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }


    }

    @Override
    protected void onDestroy() {
        // Releases the helper created in onCreate.
        dbh.close();
        super.onDestroy();
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup toolbar) {
        View bar = super.createToolbarView(inflater, toolbar);
        bar.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TempPasswordHistoryActivity.this.finish();
            }
        });
        TextView title = (TextView) bar.findViewById(R.id.tool_bar_title);
        title.setText(R.string.temp_password_history);
        TextView clear = (TextView) bar.findViewById(R.id.tool_bar_right_text);
        clear.setText(R.string.temp_password_clear);
        clear.setVisibility(View.VISIBLE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = dbh.getWritableDatabase();
                // Deletes exactly the rows initView selects (same stid, mmlx 5), so the emptied
                // in-memory list matches the table afterwards.
                db.execSQL("delete from passwordtable where mmlx = 5 and stid = " + stid);
                db.close();
                list.clear();
                // If the first load found nothing, no adapter exists yet, so one is set here;
                // either way the list view redraws from the now-empty list.
                if (adapter == null) {
                    adapter = new MyAdapter();
                    listTPList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                ShowTipMessage.show_toast(R.string.temp_password_clear_success, context);
            }
        });
        return bar;
    }

    public class MyAdapter extends BaseAdapter{
        /**
         * A single holder field is shared by all getView calls; it points at the current row's
         * views only while that call runs.
         */
        Holder holder = null;
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because the models carry no id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new row, so it is inflated and its views are looked up
            // once; a recycled row takes them from its tag.
            if (convertView == null) {
                holder = new Holder();
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_lock_tphistory_item, null);
                holder.txtvPassword = (TextView)convertView.findViewById(R.id.tphistory_txtv_password);
                holder.txtvDate = (TextView)convertView.findViewById(R.id.tphistory_txtv_date);
                holder.txtvUnit = (TextView) convertView.findViewById(R.id.tphistory_text_unit);
                holder.tpHistory = (RelativeLayout) convertView.findViewById(R.id.tphistory_root);
                // Storing the holder on the view lets a recycled row skip the findViewById
                // lookups.
                convertView.setTag(holder);
            }
            else{
                holder = (Holder) convertView.getTag();
            }
            TempHistoryModel m = list.get(position);
            // For user name "Guest" and password "12345678" the row shows "Guest【12345678】".
            String label = m.getUserName() + "【" + m.getUserPassword() + "】";
            holder.txtvPassword.setText(label);

            String number = m.getUserNumber();
            String unit = "";
            // The first digit of the number encodes the validity unit, the next two the amount
            if(number.equals("031")){
                unit = getString(R.string.lock_temppassword_forever);
            }
            else if(number.startsWith("0")){
                unit = number.substring(1,3) + getString(R.string.lock_temppasswordh_year);
            }
            else if(number.startsWith("1")){
                unit = number.substring(1,3) + getString(R.string.lock_temppasswordh_month);
            }
            else if(number.startsWith("2")){
                unit = number.substring(1,3) + getString(R.string.lock_temppasswordh_day);
            }
            else if(number.startsWith("3")){
                unit = number.substring(1,3) + getString(R.string.lock_temppasswordh_hour);
            }
            else if(number.startsWith("4")){
                unit = number.substring(1,3) + getString(R.string.lock_temppasswordh_minute);
            }
            else if(number.startsWith("5")){
                unit = getString(R.string.lock_temppassword_one);
            }
            holder.txtvUnit.setText(unit);
            // The tjsj column is shown exactly as stored, with no formatting.
            holder.txtvDate.setText(m.getStartTime());
            return convertView;
        }
        public class Holder{
            private RelativeLayout tpHistory;
            private TextView txtvPassword;
            private TextView txtvDate;
            private TextView txtvUnit;
        }
    }
}
