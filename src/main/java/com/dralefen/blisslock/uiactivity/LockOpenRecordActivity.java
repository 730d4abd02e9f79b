/*
 * Lists one lock's open records from the local SQLite database, one month at a time and twenty
 * rows per page. onCreate maps the MAC address extra to the lock's row id (stid), then initView
 * shows the current month and loads its first page. The month arrows, the date picker, scrolling
 * near the end, the footer and a returned sync all call loadData, which appends a page to mList
 * for MyAdapter to draw. page, mList and listLastTvType are the shared paging state, and each
 * month change or returned sync resets them to 1, empty and 1 before loading. The toolbar's right
 * button gets a time string and starts LocalComunicationActivity with request code 0.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.DatePickerDialog;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerLockOpenRecordComponent;
import com.dralefen.blisslock.component.daggercomponent.LockOpenRecordModule;
import com.dralefen.blisslock.model.LockOpenLogModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LockOpenRecordActivity extends BaseActivity {

    @Bind(R.id.lockopenrecord_lisv_recordlist)
    ListView lisvRecordList;
    @Bind(R.id.currentdate)
    EditText currentdate;
    @Bind(R.id.left)
    RelativeLayout left;
    @Bind(R.id.right)
    RelativeLayout right;
    /**
     * Id of this lock's row in locktable, or 0 when no row matches; loadData selects records by
     * it.
     */
    private int stid = 0;
    /**
     * Extra keys under which callers pass the lock's MAC address and communication key; onCreate
     * reads both.
     */
    public static final String BLE_MAC_ADDR = "ble_mac_addr";
    public static final String BLE_KEY = "ble_key";
    String macAddr;
    String key;
    ImageButton toolright;
    Context context;
    private DataBaseHelper dbh;
    /**
     * Shown month as yyyy-MM. It is both the date field's text and the prefix that loadData
     * matches against kssj.
     */
    String dateStr;
    /**
     * yyyyMM form of the shown month, compared as an integer with dateFlag to decide the right
     * arrow's visibility.
     */
    String shownMonth;
    SimpleDateFormat simpleDateFormat;
    SimpleDateFormat simpleDateFormatUtils;
    /**
     * yyyyMM of the month in which initView ran. It is set once, and the right arrow is hidden
     * from this month onward.
     */
    String dateFlag;
    /**
     * Holds the shown month. The arrows and the picker move it, and both date formats are read
     * from it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Number of the next page to load, starting at 1. loadData increments it only after appending
     * a non-empty page.
     */
    int page = 1;
    MyAdapter adapter;
    /**
     * Every row loaded so far for the shown month, in display order. MyAdapter reads it directly,
     * so each change is followed by notifyDataSetChanged.
     */
    private List<LockOpenLogModel> mList = new ArrayList<LockOpenLogModel>();
    private TextView tv_ListLast;
    /**
     * Footer state: 1 lets loadData start, 2 is set while it runs, 3 after a short page, and 4 is
     * also accepted by the footer click. loadData returns at once unless the state is 1.
     */
    private int listLastTvType = 1;
    private View.OnClickListener mListLastCL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_open_record);
        // Builds this activity's Dagger component from the application component and the activity
        // module, then injects this activity.
        DaggerLockOpenRecordComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .lockOpenRecordModule(new LockOpenRecordModule()).build()
                .inject(this);
        context = this;
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        key = getIntent().getStringExtra(BLE_KEY);

        dbh = new DataBaseHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        // The MAC is bound as a query argument. String.valueOf turns a missing extra into the text
        // "null", which normally matches no row and leaves stid at 0.
        Cursor cur = db.rawQuery("select * from locktable where lydz = ?",
                new String[]{String.valueOf(macAddr)});
        if (cur.getCount() > 0) {
            // Only the first matching row is used. With no match, stid 0 makes loadData select
            // records stored under id 0.
            cur.moveToFirst();
            stid = cur.getInt(cur.getColumnIndex("id"));
        } else {
            stid = 0;
        }
        cur.close();
        // Only this database handle is closed. The helper itself stays open for loadData, and
        // onDestroy closes it.
        db.close();
        // stid ---由mac地址找到数据库中id号 mac唯一确定id号

        if (TextUtil.isEmpty(key)) {
            // finish() only schedules the close, so the setup below still runs and the first page
            // is still loaded.
            ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            finish();
        }
        // The scroll listener and footer view go on the list before initView, because initView's
        // first loadData writes footer text and attaches the adapter.
        initPullUp();
        initFooterTv();
        initView();
    }

    @OnClick(R.id.currentdate)
    public void showDatePickDlg() {

        // The dialog opens on today's date, not on the month currently shown.
        Calendar now = Calendar.getInstance();

        new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Only the year and month are kept. Day 1 stops a picked day such as the 31st from
                // rolling into the next month, and later arrow steps start from the first of the
                // month.
                calendar.set(year, monthOfYear, 1);
                dateStr = simpleDateFormat.format(calendar.getTime());
                shownMonth = simpleDateFormatUtils.format(calendar.getTime());
                currentdate.setText(dateStr);
                // shownMonth and dateFlag are six-digit yyyyMM strings, so comparing them as
                // integers gives the same order as the months. The forward button is shown for any
                // month before the current one and hidden otherwise.
                if (Integer.valueOf(shownMonth) < Integer.valueOf(dateFlag)) {
                    right.setVisibility(View.VISIBLE);
                } else {
                    right.setVisibility(View.GONE);
                }
                // This is the same reset as the arrows use: page 1, an empty list, footer state 1
                // so loadData's guard passes, and an adapter refresh so the old rows vanish before
                // the new page is appended.
                page = 1;
                mList.clear();
                listLastTvType = 1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData(dateStr, page);

            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();

    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {

        View toolbarView = super.createToolbarView(inflater, container);
        TextView toolBarTitle = (TextView) toolbarView.findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(R.string.open_lock_report);
        // The right toolbar button becomes the sync button, with the tongbu icon, and is always
        // shown.
        toolright = (ImageButton) toolbarView.findViewById(R.id.tool_bar_right_btn);
        toolright.setImageResource(R.drawable.tongbu);
        toolright.setVisibility(View.VISIBLE);
        toolright.setOnClickListener(v -> {
            toolright.setSelected(false);
            // Without a key, only a toast is shown and no sync starts.
            if (!TextUtil.isEmpty(key)) {
                getSystemTimeStartDownload();
            } else {
                ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            }
        });
        View toolBarLeftBtn = toolbarView.findViewById(R.id.tool_bar_left_btn);
        toolBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left toolbar button only closes this screen.
                LockOpenRecordActivity.this.finish();
            }
        });
        return toolbarView;

    }

    /**
     * 获取系统时间开始下载
     */
    private void getSystemTimeStartDownload() {
        // Chooses the time passed to the sync. When Parameter.isNetFlag is set and the network is
        // up, the server time is used. Otherwise the device clock is used, encoded by
        // DateUtil.date2BCD. With the flag set, a failed request or a missing network falls back
        // to the device clock only when Parameter.netFailedIsContinueFlag is set; otherwise a
        // message is shown and no sync starts.
        if (Parameter.isNetFlag) {
            if (checkNetworkIsAvailable(context)) {
                // The server's answer arrives through onNext as the time string, and a failure
                // arrives through onError, so startDownload is called from those callbacks.
                ApiService.getSystemTime(context, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(Throwable e) {
                        if (Parameter.netFailedIsContinueFlag) {
                            String rtc_time = DateUtil.date2BCD(System.currentTimeMillis());
                            startDownload(rtc_time);
                        } else {
                            ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                        }
                    }

                    @Override
                    public void onNext(String sysTime) {
                        startDownload(sysTime);
                    }
                }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    String rtc_time = DateUtil.date2BCD(System.currentTimeMillis());
                    startDownload(rtc_time);
                } else {
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }
            }
        } else {
            // With network use off, the device clock is used without asking the server.
            String rtc_time = DateUtil.date2BCD(System.currentTimeMillis());
            startDownload(rtc_time);
        }
    }

    private void startDownload(String rtc_time) {
        Intent intent = new Intent();
        intent.setClass(LockOpenRecordActivity.this,
                LocalComunicationActivity.class);
        // These key names are literals. "ble_mac_addr" equals BLE_MAC_ADDR, but the key is sent
        // under "commucation_key", not BLE_KEY.
        intent.putExtra("ble_mac_addr", macAddr);
        intent.putExtra("commucation_key", key);
        intent.putExtra("rtc_time",
                rtc_time);
        // The function tag "tongbusuotijilu" tells LocalComunicationActivity which operation to
        // run. Request code 0 is what onActivityResult matches in order to reload.
        intent.putExtra("function_tag",
                "tongbusuotijilu");

        LockOpenRecordActivity.this.startActivityForResult(intent, 0);
        ShowTipMessage.show_toast(
                R.string.wakeup_lock_tip,
                context);
    }

    @Override
    protected void onDestroy() {
        // Closes the helper that has been open since onCreate; loadData needs it to be open.
        dbh.close();
        super.onDestroy();
    }

    /**
     * 这里是屏蔽密码显示 显示前两个字符
     */
    private String displayPassword(String pw) {
        // Keeps the first two characters and appends six asterisks, so "123456" becomes
        // "12******". An empty value becomes eight asterisks.
        String result = "";
        if (pw.equals("") || pw.length() == 0) {
            result = "********";
        } else {
            result = pw.substring(0, 2)
                    + "******";
        }
        return result;
    }

    private void initView() {

        // yyyy-MM is the shown text and the LIKE prefix. The yyyyMM format below is the form that
        // is compared as an integer.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM");

        dateStr = simpleDateFormat.format(calendar.getTime());
        currentdate.setText(dateStr);// 初始第一页几月

        simpleDateFormatUtils = new SimpleDateFormat("yyyyMM");
        // dateFlag is taken from the current month here and is never updated by the arrows or the
        // picker.
        dateFlag = simpleDateFormatUtils.format(calendar.getTime());

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add(MONTH, -1) also rolls the year, so January steps back to December of the
                // year before.
                calendar.add(Calendar.MONTH, -1);
                dateStr = simpleDateFormat.format(calendar.getTime());
                shownMonth = simpleDateFormatUtils.format(calendar.getTime());
                currentdate.setText(dateStr);
                // Going back can only show the right arrow; this handler never hides it.
                if (Integer.valueOf(shownMonth) < Integer.valueOf(dateFlag)) {
                    right.setVisibility(View.VISIBLE);
                }
                page = 1;
                mList.clear();
                listLastTvType = 1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData(dateStr, page);

            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping forward hides the right arrow once the shown month reaches dateFlag, so
                // the arrows cannot page past the month in which the screen opened.
                calendar.add(Calendar.MONTH, 1);
                dateStr = simpleDateFormat.format(calendar.getTime());
                currentdate.setText(dateStr);
                shownMonth = simpleDateFormatUtils.format(calendar.getTime());
                if (Integer.valueOf(shownMonth) >= Integer.valueOf(dateFlag)) {
                    right.setVisibility(View.GONE);
                }
                page = 1;
                mList.clear();
                listLastTvType = 1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData(dateStr, page);

            }
        });

        Log.e("page", page + "第一次页数");
        // First load for the current month. At this point page is 1 and listLastTvType still has
        // its initial value of 1.
        loadData(dateStr, page);

        /**
         * 这里数据库查询的时候应该带入时间作为模糊查询
         */

    }

    /**
     * 刷新和上拉加载的时候，需要传入页数和时间(时间需要通过上下翻页时间控件获取作为刷新加载变量)
     */
    private void loadData(String date, int page) {
        Log.e("cslsmm", "loadData begin");

        // This is the reentry guard. Only state 1 lets a load start, and updatelastText(2) then
        // blocks further calls until this call sets 1 or 3.
        if (listLastTvType != 1) {
            return;
        }
        updatelastText(2);

        List<LockOpenLogModel> mDataList = new ArrayList<LockOpenLogModel>();

        SQLiteDatabase db = dbh.getReadableDatabase();

        // Selects this lock's rows whose kssj starts with the yyyy-MM text, newest id first. The
        // whole month is queried, and the page is cut out by moving the cursor.
        String selectSql = "select * from openlockrecordtable where stid = "
                + stid + " and kssj like '" + date + "%' order by id desc";

        Cursor cur = db.rawQuery(selectSql, null);

        // The page size is 20, so page 1 starts at row 0 and page 3 at row 40.
        int offset = (page - 1) * 20;

        // When a page starts past the last row, the method returns here with the footer still in
        // state 2, and loading resumes only after a reset to 1. When offset equals the row count,
        // the load goes on, finds no rows and sets state 3.
        if (offset > cur.getCount()) {

            cur.close();
            db.close();
            return;

        }

        // The page end is capped at the row count. With 45 rows, page 3 reads rows 40 to 44.
        int rowCount = offset + 20;
        if (rowCount > cur.getCount()) {
            rowCount = cur.getCount();
        }

        if (cur.getCount() > offset && cur.getCount() > 0) {
            cur.moveToFirst();
            // moveToFirst and then move(offset) place the cursor on row number offset.
            cur.move(offset);

            int mPageSize = 20;
            int mSum = offset;
            // The loop stops after 20 rows or at rowCount. Because rowCount never exceeds the row
            // count, the inner check always holds, and each pass reads one row and advances the
            // cursor.
            while (mPageSize > 0 && mSum < rowCount) {

                if (mSum < cur.getCount()) {

                    Log.e("cslsmm", "loadData cursor.get开锁时间 =" + cur.getString(cur.getColumnIndex("kssj")));
                    LockOpenLogModel lockOpenLog = new LockOpenLogModel();
                    lockOpenLog.setLogDate(cur.getString(cur
                            .getColumnIndex("kssj")));
                    lockOpenLog.setOpenUser(cur.getString(cur
                            .getColumnIndex("ksyh")));
                    lockOpenLog.setOpenType(cur.getInt(cur
                            .getColumnIndex("ksfs")));
                    lockOpenLog.setOpenRet(cur.getInt(cur
                            .getColumnIndex("ksjg")));
                    lockOpenLog.setUserNumber(cur.getString(cur
                            .getColumnIndex("yhbh")));

                    // The model only ever receives the masked password, never the stored value.
                    lockOpenLog.setPassword(displayPassword(cur.getString(cur
                            .getColumnIndex("yhmm"))));
                    mDataList.add(lockOpenLog);
                    mPageSize--;
                    mSum++;
                    cur.moveToNext();
                }
            }
        }

        cur.close();
        db.close();

        // A short page means the month is exhausted, so the state becomes 3, and an empty page
        // returns without touching mList, the adapter or page. A full page sets state 1 even when
        // nothing follows: with exactly 20 rows, page 1 is full, and the next call finds no rows
        // and sets state 3.
        if (mDataList.size() < 20) {
            updatelastText(3);
            if ((mDataList.size()) == 0) {
                return;
            }
        } else {
            updatelastText(1);
        }
        mList.addAll(mDataList);

        if (adapter == null) {

            // The adapter is created with the first non-empty page; until then the list shows only
            // the footer.
            adapter = new MyAdapter();
            lisvRecordList.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

        // Advances the field, not the parameter of the same name, so the next call from scrolling
        // or from the footer asks for the following page.
        this.page++;

    }

    private void initPullUp() {
        lisvRecordList
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        Log.e("position", view.getLastVisiblePosition() + "");
                        Log.e("getCount",
                                (view.getCount() - 4) + "");
                        // Loads when the last visible position is exactly four less than the
                        // count, which includes the footer. With 20 rows plus the footer, that is
                        // position 17. onScroll fires repeatedly, and loadData's guard drops calls
                        // made in state 2 or 3.
                        if (view.getLastVisiblePosition() == view.getCount() - 4) {

                            loadData(dateStr, page);
                        }
                    }
                });
    }

    private void initFooterTv() {

        // The footer starts with the loading text, and updatelastText replaces it as the state
        // changes.
        tv_ListLast = new TextView(this);
        tv_ListLast.setText(R.string.loading);
        tv_ListLast.setPadding(0, 20, 0, 20);
        tv_ListLast.setTextColor(0xff999999);
        tv_ListLast.setGravity(Gravity.CENTER);
        tv_ListLast.setTextSize(14);

        lisvRecordList.addFooterView(tv_ListLast);
        mListLastCL = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored in state 2 or 3. From state 1 or 4, the state is set to 1 so
                // that loadData's guard lets the next page load.
                if (listLastTvType != 2 && listLastTvType != 3) {
                    listLastTvType = 1;
                    loadData(dateStr, page);
                }

            }
        };

        tv_ListLast.setOnClickListener(mListLastCL);

    }

    private void updatelastText(final int type) {
        try {
            // The state is stored before the text, so loadData's guard sees it even if setting the
            // text throws. An unknown type leaves the footer text empty.
            listLastTvType = type;
            String text = "";
            switch (type) {
                case 1:
                    text = "点击加载下一页";

                    break;
                case 2:
                    text = "正在为您加载…";

                    break;

                case 3:
                    text = "已加载全部记录";

                    break;

                case 4:
                    text = "加载失败，点击重新加载";
                    break;

                default:
                    break;
            }
            tv_ListLast.setText(text);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Draws mList directly. The holder field only carries the current row's views through one
     * getView call.
     */
    public class MyAdapter extends BaseAdapter {

        Holder holder = null;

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

            // Ids are list positions. Rows are only appended or cleared, so a position keeps
            // naming the same row until the next reset.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row inflates the layout once and keeps its views in the view's tag, and a
            // recycled row reuses them. For this reason every branch below sets all four text
            // columns, replacing whatever the recycled row showed.
            if (convertView == null) {
                holder = new Holder();
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.activity_lock_openrecord_item, null);
                holder.date = (TextView) convertView
                        .findViewById(R.id.date);
                holder.user = (TextView) convertView
                        .findViewById(R.id.user);
                holder.type = (TextView) convertView
                        .findViewById(R.id.type);
                // The user number column is the view with id ret.
                holder.userNumber = (TextView) convertView
                        .findViewById(R.id.ret);
                holder.userPassword = (TextView) convertView
                        .findViewById(R.id.password);
                holder.root = (RelativeLayout) convertView
                        .findViewById(R.id.nativepassword_root);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The date column shows the stored kssj text unchanged.
            holder.date.setText(mList.get(position).getLogDate());

            // Open type selects the label and extra fields. Types 3 and 6 show a fixed label in
            // the password column, types 4, 5 and 7 show the masked password, and any unknown type
            // is labelled like type 1. Types 1, 2 and unknown types clear the number and password
            // columns, which a recycled row may still hold.
            int type = mList.get(position).getOpenType();

            if (type == 1) {
                holder.type
                        .setText(R.string.open_lock_type1);
                holder.user.setText(mList.get(position)
                        .getOpenUser());
                holder.userNumber.setText("");
                holder.userPassword.setText("");

            } else if (type == 2) {
                holder.type
                        .setText(R.string.open_lock_type2);

                holder.user.setText(mList.get(position)
                        .getOpenUser());
                holder.userNumber.setText("");
                holder.userPassword.setText("");

            } else if (type == 3) {
                holder.type
                        .setText(R.string.open_lock_type3);

                holder.user.setText(mList.get(position)
                        .getOpenUser());
                // The number and the label are each wrapped between the code_kuohao_left and
                // code_kuohao_right strings.
                holder.userNumber
                        .setText(getString(R.string.code_kuohao_left)
                                + mList.get(position)
                                .getUserNumber()
                                + getString(R.string.code_kuohao_right));
                holder.userPassword.setText(getString(R.string.code_kuohao_left)
                        + getString(R.string.finger_password) + getString(R.string.code_kuohao_right));
            } else if (type == 4) {
                // Types 4 and 5 take their labels from getString, while the other types set the
                // resource id directly; both give the same text.
                holder.type
                        .setText(getString(R.string.local_code));

                holder.userPassword.setText(getString(R.string.code_kuohao_left)
                        + mList.get(position)
                        .getPassword()
                        + getString(R.string.code_kuohao_right));
                holder.user.setText(mList.get(position)
                        .getOpenUser());
                holder.userNumber
                        .setText(getString(R.string.code_kuohao_left)
                                + mList.get(position)
                                .getUserNumber()
                                + getString(R.string.code_kuohao_right));

            } else if (type == 5) {
                holder.type
                        .setText(getString(R.string.temp_code));
                holder.userPassword.setText(getString(R.string.code_kuohao_left)
                        + mList.get(position)
                        .getPassword()
                        + getString(R.string.code_kuohao_right));
                holder.user.setText(mList.get(position)
                        .getOpenUser());
                holder.userNumber
                        .setText(getString(R.string.code_kuohao_left)
                                + mList.get(position)
                                .getUserNumber()
                                + getString(R.string.code_kuohao_right));

            } else if (type == 6) {
                holder.type
                        .setText(R.string.open_lock_type6);

                holder.user.setText(mList.get(position)
                        .getOpenUser());
                holder.userNumber
                        .setText(getString(R.string.code_kuohao_left)
                                + mList.get(position)
                                .getUserNumber()
                                + getString(R.string.code_kuohao_right));
                holder.userPassword.setText(getString(R.string.code_kuohao_left)
                        + getString(R.string.card_password) + getString(R.string.code_kuohao_right));

            } else if (type == 7) {
                holder.type
                        .setText(R.string.open_lock_type7);

                holder.user.setText(mList.get(position)
                        .getOpenUser());
                holder.userNumber
                        .setText(getString(R.string.code_kuohao_left)
                                + mList.get(position)
                                .getUserNumber()
                                + getString(R.string.code_kuohao_right));
                holder.userPassword.setText(getString(R.string.code_kuohao_left)
                        + mList.get(position)
                        .getPassword()
                        + getString(R.string.code_kuohao_right));
            } else {
                holder.type
                        .setText(R.string.open_lock_type1);

                holder.user.setText(mList.get(position)
                        .getOpenUser());
                holder.userNumber.setText("");
                holder.userPassword.setText("");
            }

            return convertView;
        }

        /**
         * The views of one row, kept in that row's tag.
         */
        public class Holder {
            private TextView date;
            private TextView type;
            private TextView user;
            private TextView userNumber;
            private TextView userPassword;
            private RelativeLayout root;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data is ignored, even when it comes from the sync request.
        if (data == null) {
            return;
        }
        // Request 0 with result 1 is the return from the sync that startDownload started.
        if ((requestCode == 0) && (resultCode == 1)) // 同步后刷新界面
        {
            Log.e("cslsmm ", "同步开锁记录返回");
            // Either value of isSuccess, and a missing extra that reads as true, leads to the same
            // reset and reload of the shown month from page 1. The list then reflects what the
            // database holds after the sync.
            boolean isSuccess = data.getBooleanExtra("isSuccess", true);
            if (!isSuccess) {
                Log.e("cslsmm ", "isSuccess =" + isSuccess);
                page = 1;
                mList.clear();
                listLastTvType = 1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData(dateStr, page);

            } else {
                Log.e("cslsmm ", "isSuccess =" + isSuccess);
                page = 1;
                mList.clear();
                listLastTvType = 1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData(dateStr, page);
            }

        }

    }


}
