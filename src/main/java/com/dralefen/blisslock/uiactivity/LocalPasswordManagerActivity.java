/*
 * Lists the local passwords stored for one lock and starts the screens that add, rename, delete or
 * sync them. The lock is found through the Bluetooth address passed in the intent. Rows are read
 * from SQLite into list, which MyAdapter shows, and a row click or long click sets selectPostion
 * and selectId for the rename and delete paths to read. Sync and delete first get a time string
 * from the server or the local clock, then start LocalComunicationActivity with it. Each child
 * screen has its own request code, and onActivityResult either reloads list from the database or
 * edits it in place.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerLocalPasswordComponent;
import com.dralefen.blisslock.component.daggercomponent.LocalPasswordModule;
import com.dralefen.blisslock.model.LocalPasswordModel;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 本地密码管理界面
 */
public class LocalPasswordManagerActivity extends BaseActivity {

    /**
     * onCreate hides this prompt and shows the list; nothing in this class makes the prompt
     * visible again.
     */
    @Bind(R.id.lock_localpassword_lily_prompt)
    LinearLayout lilyPrompt;
    @Bind(R.id.lock_localpassword_lisv)
    ListView lisvLocalPassword;
    @Bind(R.id.lock_localpassword_txtv_tip)
    TextView txtvTip;


    //蓝牙mac地址
    String macAddr;
    //蓝牙密钥
    String key;
    //选中的数据编号
    String selectId;
    /**
     * Toolbar sync button, assigned in createToolbarView.
     */
    ImageButton right;
    /**
     * Created in onCreate and closed in onDestroy; each load opens and closes its own database
     * handle through it.
     */
    private DataBaseHelper dbh;
    /**
     * In-memory rows behind MyAdapter; selectPostion and the adapter's selectItem are indexes into
     * this list.
     */
    List<LocalPasswordModel> list = new ArrayList<LocalPasswordModel>();
    /**
     * Created by whichever load or result first needs it, then reused and refreshed with
     * notifyDataSetChanged.
     */
    MyAdapter adapter;
    /**
     * Index into list of the chosen row, or -1 when none. It is reset to -1 on every reload and
     * after a delete. The delete and rename results use it to find the row to change.
     */
    int selectPostion = -1;
    /**
     * locktable id for macAddr, used as the stid filter on passwordtable; stays 0 when no lock row
     * has matched.
     */
    int lockid = 0;
    /**
     * Set to this in onCreate and used for toasts and the server time request.
     */
    Context context;

    /**
     * Intent extra names under which the caller passes macAddr and key.
     */
    public static final String BLE_MAC_ADDR = "ble_mac_addr";
    public static final String BLE_KEY = "ble_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_password);
        DaggerLocalPasswordComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .localPasswordModule(new LocalPasswordModule())
                .build()
                .inject(this);
        context = this;
        lisvLocalPassword.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        dbh = new DataBaseHelper(this);
        key = getIntent().getStringExtra(BLE_KEY);
        // With an empty key a tip is shown and the screen is finished.
        if(TextUtil.isEmpty(key)){
            ShowTipMessage.show_toast(R.string.bluetooth_key_null,context);
            finish();
        }

        // Resolves lockid and fills the list before the list view is made visible.
        getLockId();
        lilyPrompt.setVisibility(View.GONE);
        lisvLocalPassword.setVisibility(View.VISIBLE);
        lisvLocalPassword.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    }

    /**
     * Masks a stored password for display. An empty value becomes eight asterisks; otherwise the
     * first two characters are kept and six asterisks follow, so "123456" shows as "12******" and
     * a longer password looks the same length.
     */
    private String displayPassword(String str) {
        if (str.equals("") || str.length() == 0)
            return "********";
        else {
            return str.substring(0, 2) + "******";
        }
    }

    /**
     * 从数据库加载数据
     */
    private void getLockId() {
        // Works in two steps: it finds lockid in locktable by matching the lydz column to macAddr,
        // then reads that lock's passwordtable rows with mmlx 4, highest bh first.
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor_lock = db.rawQuery("select * from locktable where lydz = ?",
                new String[]{String.valueOf(macAddr)});
        // Only the first matching lock row is used; with none, lockid keeps its previous value.
        if (cursor_lock.getCount() > 0) {
            cursor_lock.moveToFirst();
            lockid = cursor_lock.getInt(cursor_lock.getColumnIndex("id"));
        }
        cursor_lock.close();

        // A reload drops the old selection because positions in the new list may point at
        // different rows.
        list.clear();
        selectPostion = -1;
        Cursor cursor = db.rawQuery("select * from passwordtable where mmlx = 4 and stid = "
                + lockid + " order by bh DESC", null);
        // Each cursor row becomes one model: bh to user number, sfyx to enable, tjsj to start
        // time, stid, mmlx to type, mc to name and mm to the masked password.
        while (cursor.moveToNext()) {
            LocalPasswordModel model = new LocalPasswordModel();
            model.setUserNumber(cursor.getString(cursor
                    .getColumnIndex("bh")));
            model.setEnable(cursor.getInt(cursor
                    .getColumnIndex("sfyx")));
            model.setStartTime(cursor.getString(cursor
                    .getColumnIndex("tjsj")));
            model.setStid(cursor.getInt(cursor
                    .getColumnIndex("stid")));
            model.setType(cursor.getInt(cursor
                    .getColumnIndex("mmlx")));
            model.setUserName(cursor.getString(cursor
                    .getColumnIndex("mc")));
            // Only the masked form is stored in the model, so the adapter never has the full
            // password to show.
            model.setUserPassword(displayPassword(cursor.getString(cursor
                    .getColumnIndex("mm"))));
            list.add(model);
        }
        Log.e("stid","锁体id"+lockid);
        cursor.close();
        db.close();
        // An empty result shows a tip and refreshes an existing adapter so the old rows disappear.
        // With rows, the adapter is created on the first load and refreshed on later ones.
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.local_password_load_null_tip,
                    context);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvLocalPassword.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 从数据库更新数据
     */
    private void updateDataDisplay() {
        // Repeats the passwordtable load without looking lockid up again. It sorts by id
        // descending instead of bh and also clears the adapter's highlight.
        list.clear();
        selectPostion = -1;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from passwordtable where mmlx = 4 and stid = "
                + lockid + " order by id DESC", null);
        while (cursor.moveToNext()) {
            LocalPasswordModel model = new LocalPasswordModel();
            model.setUserNumber(cursor.getString(cursor
                    .getColumnIndex("bh")));
            model.setEnable(cursor.getInt(cursor
                    .getColumnIndex("sfyx")));
            model.setStartTime(cursor.getString(cursor
                    .getColumnIndex("tjsj")));
            model.setStid(cursor.getInt(cursor
                    .getColumnIndex("stid")));
            model.setType(cursor.getInt(cursor
                    .getColumnIndex("mmlx")));
            model.setUserName(cursor.getString(cursor
                    .getColumnIndex("mc")));
            model.setUserPassword(displayPassword(cursor.getString(cursor
                    .getColumnIndex("mm"))));
            list.add(model);
        }
        Log.e("stid","锁体id"+lockid);
        cursor.close();
        db.close();
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.local_password_load_null_tip,
                    context);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvLocalPassword.setAdapter(adapter);
            } else {
                // Clears the highlight so no row looks chosen while selectPostion is -1.
                adapter.setSelectItem(-1);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {

        // Adds a title, a right-hand sync button and a left-hand back action to the base toolbar.
        View result = super.createToolbarView(inflater, container);

        ((TextView) result.findViewById(R.id.tool_bar_title)).setText(R.string.title_activity_localpassword);
        right = (ImageButton) result.findViewById(R.id.tool_bar_right_btn);
        right.setImageResource(R.drawable.tongbu);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                right.setSelected(false);
                // Sync needs the key to talk to the lock, so without one only a tip is shown.
                if (TextUtil.isEmpty(key)) {
                    ShowTipMessage
                            .show_toast(R.string.bluetooth_key_null, context);
                } else {
                    getSystemTimeStartDownload();

                }
            }
        });

        result.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return result;
    }



    /**
     * 获取系统时间 开始下载信息
     */
    private void getSystemTimeStartDownload() {
        Log.e("cslsmm ", "getSystemTimeStartDownload enter Parameter.isNetFlag =" + Parameter.isNetFlag);
        // Picks the time source. With Parameter.isNetFlag set and a network present, the server
        // time is requested. If that request fails or there is no network, the local clock
        // formatted by DateUtil.date2BCD is used only when Parameter.netFailedIsContinueFlag is
        // set; otherwise a failure message ends the flow. With isNetFlag clear, the local clock is
        // used at once.
        if (Parameter.isNetFlag) {
            if (checkNetworkIsAvailable(context)) {
                // The listener's onNext or onError decides whether startDownload runs, so the sync
                // screen opens only after the request has finished.
                ApiService.getSystemTime(context, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(Throwable e) {

                        if (Parameter.netFailedIsContinueFlag) {
                            Log.e("cslsmm ", "取自本地时间 ");
                            String rtcTimeSelfCurrent = DateUtil.date2BCD(System.currentTimeMillis());
                            startDownload(rtcTimeSelfCurrent);

                        } else {
                            ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                        }

                    }

                    @Override
                    public void onNext(String systemTime) {
                        startDownload(systemTime);
                    }
                }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    ShowTipMessage.show_toast("取自本地时间", context);
                    String rtcTimeSelfCurrent = DateUtil.date2BCD(System.currentTimeMillis());
                    startDownload(rtcTimeSelfCurrent);
                } else {
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }
            }
        } else {
            // 取自本地时间
            Log.e("cslsmm ", "取自本地时间  Parameter.isNetFlag =" + Parameter.isNetFlag);
            String rtcTimeSelfCurrent = DateUtil.date2BCD(System.currentTimeMillis());
            startDownload(rtcTimeSelfCurrent);
        }

    }

    /**
     * Hands the sync to LocalComunicationActivity with the lock address, the key (under
     * commucation_key, not ble_key), a function tag and the chosen time. Request code 1 sends its
     * result to the sync branch of onActivityResult, and the wake-up tip shows right after launch.
     */
    private void startDownload(String rtcTime) {
        Log.e("startDownload","cslsmm enter");
        Intent intent = new Intent();
        intent.setClass(this, LocalComunicationActivity.class);
        intent.putExtra("ble_mac_addr", macAddr);
        intent.putExtra("commucation_key", key);
        Log.e("startDownload","cslsmm key set");
        intent.putExtra("function_tag",
                "tongbubendimima");
        intent.putExtra("rtc_time",rtcTime);
        Log.e("startDownload","cslsmm rtcTime:"+rtcTime);
        startActivityForResult(intent, 1);
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate before the base class tears down.
        dbh.close();
        super.onDestroy();
    }

    @OnClick(R.id.one_point)
    public void addPassword() {
        Intent intent = new Intent();
        intent.setClass(this, LocalPasswordSetActivity.class);

        intent.putExtra("ble_mac_addr", macAddr);
        intent.putExtra("ble_key", key);
        intent.putExtra("lock_id", lockid);

        startActivityForResult(intent, 2);
    }

    @OnClick(R.id.two_point)
    public void modifyName() {
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.current_list_null_tip, context);
        } else {
            if (selectPostion < 0) {
                ShowTipMessage.show_toast(R.string.select_user_tip, context);
            } else {
                selectId = list.get(selectPostion).getUserNumber();
                Intent intent = new Intent();
                intent.setClass(this, ChangeNameActivity.class);
                intent.putExtra("user_name", list
                        .get(selectPostion).getUserName());
                intent.putExtra("lock_id", lockid);
                intent.putExtra("user_number", selectId);
                ChangeNameActivity.functionFlag = 0;
                startActivityForResult(intent, 3);
            }
        }
    }

    @OnClick(R.id.three_point)
    public void deletePassword() {
        // Delete goes through the same time lookup as sync; the list and the selection are checked
        // only once a time is in hand, in startDeletePassword.
        getSystemTimeDeletePassword();
    }


    /**
     * 获得系统时间 删除密码
     */

    private void getSystemTimeDeletePassword() {

        // Uses the same branch order as getSystemTimeStartDownload, but every path that gets a
        // time ends in startDeletePassword.
        if(Parameter.isNetFlag){
            if (checkNetworkIsAvailable(context)) {

                ApiService.getSystemTime(context, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(Throwable e) {

                        if(Parameter.netFailedIsContinueFlag){
                            String rtcTimeSelfCurrent = DateUtil.date2BCD(System.currentTimeMillis());
                            //删除密码
                            startDeletePassword(rtcTimeSelfCurrent);

                        }else{
                            ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                        }

                    }

                    @Override
                    public void onNext(String systemTime) {
                        startDeletePassword(systemTime);
                    }
                }, context, true));
            } else {
                if(Parameter.netFailedIsContinueFlag){
                    //取自本地时间
                    String rtcTimeSelfCurrent = DateUtil.date2BCD(System.currentTimeMillis());
                    //删除密码
                    startDeletePassword(rtcTimeSelfCurrent);
                }else{
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }
            }
        }else{
            //取自本地时间
            String rtcTimeSelfCurrent = DateUtil.date2BCD(System.currentTimeMillis());
            //删除密码
            startDeletePassword(rtcTimeSelfCurrent);
        }

    }

    /**
     * Sends the chosen row's bh number to LocalComunicationActivity with a delete function tag and
     * the time. Request code 0 with result 1 then removes that row from list.
     */
    private void startDeletePassword(String rtcTime) {
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.current_list_null_tip, context);
        } else {
            if (selectPostion < 0) {
                ShowTipMessage.show_toast(R.string.select_user_tip, context);
            } else {
                selectId = list.get(selectPostion).getUserNumber();
                Intent intent = new Intent(LocalPasswordManagerActivity.this, LocalComunicationActivity.class);
                intent.putExtra("ble_mac_addr", macAddr);
                intent.putExtra("select_id", selectId);
                intent.putExtra("function_tag",
                        "shanchubendimima");
                intent.putExtra("commucation_key", key);
                intent.putExtra("rtc_time", rtcTime);

                startActivityForResult(intent, 0);
                ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);
            }
        }
    }



    /**
     * 从数据库更新数据
     */
    private void updateDataDisplayOrderbybh() {
        // Repeats getLockId's load, bh descending, without looking lockid up and with the adapter
        // highlight cleared; it runs after a successful sync.
        list.clear();
        selectPostion = -1;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from passwordtable where mmlx = 4 and stid = "
                + lockid + " order by bh DESC", null);
        while (cursor.moveToNext()) {
            LocalPasswordModel model = new LocalPasswordModel();
            model.setUserNumber(cursor.getString(cursor
                    .getColumnIndex("bh")));
            model.setEnable(cursor.getInt(cursor
                    .getColumnIndex("sfyx")));
            model.setStartTime(cursor.getString(cursor
                    .getColumnIndex("tjsj")));
            model.setStid(cursor.getInt(cursor
                    .getColumnIndex("stid")));
            model.setType(cursor.getInt(cursor
                    .getColumnIndex("mmlx")));
            model.setUserName(cursor.getString(cursor
                    .getColumnIndex("mc")));
            model.setUserPassword(displayPassword(cursor.getString(cursor
                    .getColumnIndex("mm"))));
            list.add(model);
        }
        Log.e("stid","锁体id"+lockid);
        cursor.close();
        db.close();
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.local_password_load_null_tip,
                    context);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvLocalPassword.setAdapter(adapter);
            } else {
                adapter.setSelectItem(-1);
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result that comes back without an Intent changes nothing, whatever its request or
        // result code.
        if (null == intent) {

        } else {
            // A successful delete removes the row from list only, with no database reload, and
            // clears the selection in the activity and the adapter. selectPostion must still point
            // at the row sent in startDeletePassword.
            if (requestCode == 0 && resultCode == 1) {
                Log.e("cslsmm", "处理删除密码selectPostion =" + selectPostion);
                list.remove(selectPostion);
                selectPostion = -1;
                if (adapter == null) {
                    adapter = new MyAdapter();
                    lisvLocalPassword.setAdapter(adapter);
                } else {
                    adapter.setSelectItem(-1);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1) {
                // isSuccess defaults to true, so a sync result without that extra counts as
                // success and reloads by bh; false empties the shown list.
                boolean isSuccess = intent.getBooleanExtra("isSuccess", true);
                if (isSuccess) {
                    updateDataDisplayOrderbybh();
                    ShowTipMessage.show_toast(R.string.read_local_password_success,
                            context);

                } else {
                    list.clear();
                    if (adapter == null) {
                        adapter = new MyAdapter();
                        lisvLocalPassword.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if (requestCode == 2) {
                // Any add result that carries data reloads from the database sorted by id.
                updateDataDisplay();
            } else if (requestCode == 3 && resultCode == 1) {
                String name = intent.getStringExtra("user_name");
                // The new name goes into the row at selectPostion, which was set when the rename
                // started; the list is not reloaded.
                list.get(selectPostion).setUserName(name);
                if (adapter == null) {
                    adapter = new MyAdapter();
                    lisvLocalPassword.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows list rows and keeps one highlighted row in selectItem, separate from the activity's
     * selectPostion. A row click sets both to the same position.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * A field reused across getView calls; it holds only the holder of the row being bound at
         * that moment.
         */
        Holder holder = null;
        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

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
            // Row ids are positions, so an id changes when rows are removed or reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertview, ViewGroup parent) {
            // Holder pattern: a new row view is inflated with its TextViews and root cached in its
            // tag, and a recycled view reuses that tag.
            if (convertview == null) {
                holder = new Holder();
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertview = inflater.inflate(
                        R.layout.activity_lock_localpassword_item, null);
                holder.name = (TextView) convertview.findViewById(R.id.name);
                holder.password = (TextView) convertview
                        .findViewById(R.id.password);
                holder.root = (RelativeLayout) convertview.findViewById(R.id.groupmanage_root);
                convertview.setTag(holder);

            } else {
                holder = (Holder) convertview.getTag();
            }

            // Row text is "<bh>  name", so number 3 with name X shows "<3>  X", and the masked
            // password shows as "【12******】 ".
            holder.name.setText("<"+list.get(position).getUserNumber()
                    + ">  " + list.get(position).getUserName());
            holder.password.setText("【" + list.get(position).getUserPassword()
                    + "】 ");



            // The click subscription is made on each bind so it captures this call's position. It
            // marks the row as chosen in both the activity and the adapter and toasts the
            // position; notifyDataSetInvalidated redraws the rows so only that position is
            // highlighted.
            RxView.clicks(holder.root).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    selectId = list.get(position)
                            .getUserNumber();
                    selectPostion = position;
                    ShowTipMessage.show_toast("选中了" + position, context);
                    adapter.setSelectItem(position);
                    adapter.notifyDataSetInvalidated();
                }
            });
            // A long click opens a dialog for this row with delete, rename and add actions.
            RxView.longClicks(holder.root).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {

                    final View item = LayoutInflater.from(getContext()).inflate(
                            R.layout.key_group_dialog_password,
                            null);
                    final Dialog dialog = new Dialog(getContext(),
                            R.style.PhotoDialog);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(item);
                    TextView textName = (TextView) item
                            .findViewById(R.id.key_group_txtv_name);
                    TextView linespace = (TextView) item.findViewById(R.id.line_space);
                    linespace.setVisibility(View.VISIBLE);
                    textName.setText("姓名:【"
                            + list.get(position)
                            .getUserName() + "】");
                    item.findViewById(R.id.key_group_linv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Delete first selects this row, because startDeletePassword reads
                            // selectPostion after the time lookup.
                            selectPostion = position;
                            deletePassword();
                        }
                    });
                    item.findViewById(R.id.key_group_linv_change_name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Same launch as modifyName for the long-pressed row, without the
                            // empty-list and no-selection checks since the row is known.
                            selectId = list.get(position).getUserNumber();
                            selectPostion = position;
                            Intent intent = new Intent();
                            intent.setClass(LocalPasswordManagerActivity.this, ChangeNameActivity.class);
                            intent.putExtra("user_name", list
                                    .get(position).getUserName());
                            intent.putExtra("lock_id", lockid);
                            intent.putExtra("user_number", selectId);
                            ChangeNameActivity.functionFlag = 0;
                            startActivityForResult(intent, 3);



                        }
                    });
                    item.findViewById(R.id.key_add_password_name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Add ignores the row and opens the same screen as addPassword with
                            // request code 2.
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(LocalPasswordManagerActivity.this, LocalPasswordSetActivity.class);
                            intent.putExtra("ble_mac_addr", macAddr);
                            intent.putExtra("ble_key", key);
                            intent.putExtra("lock_id", lockid);


                            startActivityForResult(intent, 2);
                        }
                    });
                    // The dialog window sits at the bottom with no padding, full width and as tall
                    // as its content.
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    dialog.show();
                }
            });
            // Both branches set the background because a recycled view keeps the color of the row
            // it last showed; the selected row gets RGB 30, 144, 255.
            if (position == selectItem) {
                convertview.setBackgroundColor(Color.rgb(30, 144, 255));
            } else {
                convertview.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertview;
        }

        /**
         * Cached child views of one row, stored as that row view's tag.
         */
        public class Holder {
            private TextView name;
            private TextView password;
            private RelativeLayout root;

        }
    }


}
