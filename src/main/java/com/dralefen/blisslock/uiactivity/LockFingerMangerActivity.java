/*
 * Shows the fingerprint users stored locally for one lock and launches the screens that sync, add,
 * rename and delete them. The MAC address from the launching intent selects a locktable row, whose
 * id picks the fingertable rows loaded into list and drawn by MyAdapter. Taps and long presses
 * store the chosen index in selectPostion, which rename and delete read. Sync and delete first
 * obtain a time string, then start LocalComunicationActivity. Every child screen is started for a
 * result, and onActivityResult updates or reloads list by request codes 0 to 3.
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
import com.dralefen.blisslock.component.daggercomponent.DaggerLockFingerMangerComponent;
import com.dralefen.blisslock.component.daggercomponent.LockFingerMangerModule;
import com.dralefen.blisslock.model.FingerModel;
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

public class LockFingerMangerActivity extends BaseActivity {
    /**
     * These extra keys are read from the launching intent in onCreate and passed on under the same
     * names to the add screen; the communication screen gets the MAC under BLE_MAC_ADDR but the
     * key under another name.
     */
    public static final String BLE_KEY = "ble_key";
    public static final String BLE_MAC_ADDR = "ble_mac_addr";

    /**
     * These three views are assigned by the generated ViewBinder and set back to null by its
     * unbind.
     */
    @Bind(R.id.lock_fingermanager_lily_prompt)
    LinearLayout lilyPrompt;
    @Bind(R.id.lock_finger_lisv_manger)
    ListView lisvManger;
    @Bind(R.id.lock_finger_txtv_tip)
    TextView txtvTip;

    MyAdapter adapter;


    /**
     * Index into list of the row chosen by tap or long press, or -1 when none is chosen. A delete
     * result and a sync reload reset it; the reload after an add does not.
     */
    int selectPostion = -1;
    /**
     * Row id of the lock in locktable. It stays 0 when getLockId finds no row for macAddr, and the
     * finger queries then use stid = 0.
     */
    int lockid = 0;

    /**
     * MyAdapter reads this list directly. Each reload clears and refills this same instance, so an
     * existing adapter only needs a notify call.
     */
    List<FingerModel> list = new ArrayList<>();
    Context context;

    /**
     * Created in onCreate and closed in onDestroy. Each query method opens its own database handle
     * and closes it before returning.
     */
    private DataBaseHelper dbh;
    String macAddr;
    String key;
    /**
     * User number (bh column) of the chosen row. It is sent as select_id for a delete and as
     * user_number for a rename.
     */
    String selectId;
    ImageButton right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_finger_manger);
        DaggerLockFingerMangerComponent.builder().applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .lockFingerMangerModule(new LockFingerMangerModule()).build().inject(this);
        context = this;
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        key = getIntent().getStringExtra(BLE_KEY);
        // finish() only schedules the close, so with an empty key a toast is shown and the lines
        // below still run.
        if (TextUtil.isEmpty(key)) {
            ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            finish();
        }
        lilyPrompt.setVisibility(View.GONE);
        lisvManger.setVisibility(View.VISIBLE);
        // The row colour comes from MyAdapter's selectItem, which getView sets as a background on
        // every bind.
        lisvManger.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dbh = new DataBaseHelper(context);
        // Loads the list once at start. Later reloads go through updateDataDisplay or
        // updateDataDisplayOrderbybh.
        getLockId();
    }

    /**
     * Resolves lockid from the MAC address, then fills list with that lock's fingerprints, bh
     * descending. When none are found only a toast is shown and no adapter is set, so the list
     * view stays empty until a later reload creates one.
     */
    private void getLockId() {
        SQLiteDatabase db = dbh.getReadableDatabase();
        String sqlLock = "select * from locktable where lydz = ?";
        // String.valueOf turns a missing MAC extra into the text "null", which is then compared
        // like any other address.
        Cursor cursor = db.rawQuery(sqlLock, new String[]{String.valueOf(macAddr)});
        if (cursor.getCount() > 0) {
            // If several lock rows share the address, only the first one returned is used.
            cursor.moveToFirst();
            lockid = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        list.clear();

        String sqlfinger = "select * from fingertable where stid = " + lockid + " order by bh DESC";
        Cursor cusorfinger = db.rawQuery(sqlfinger, null);
        while (cusorfinger.moveToNext()) {
            FingerModel model = new FingerModel();
            // The same five-column mapping is repeated in updateDataDisplay and
            // updateDataDisplayOrderbybh, so a column change must be made in all three.
            model.setUserNumber(cusorfinger.getString(cusorfinger.getColumnIndex("bh")));//get user number;
            model.setEnable(cusorfinger.getInt(cusorfinger.getColumnIndex("sfyx")));//user is enable or not,0 and 1
            model.setStartTime(cusorfinger.getString(cusorfinger.getColumnIndex("tjsj")));
            model.setStid(cusorfinger.getInt(cusorfinger.getColumnIndex("stid")));//lock id
            model.setUserName(cusorfinger.getString(cusorfinger.getColumnIndex("mc")));
            list.add(model);
        }
        Log.e("stid", "锁体id" + lockid);
        cusorfinger.close();
        db.close();
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.local_finger_load_null_tip, context);
        } else {
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    //the data is sorted by id DESC.
    private void updateDataDisplay() {
        // Reload used after the add screen returns (request code 2). Rows with a higher id come
        // first, and selectPostion is left as it was.
        list.clear();
        SQLiteDatabase db = dbh.getReadableDatabase();
        String sqlfinger = "select * from fingertable where stid = " + lockid + " order by id DESC";
        Cursor cusorfinger = db.rawQuery(sqlfinger, null);
        while (cusorfinger.moveToNext()) {
            FingerModel model = new FingerModel();
            model.setUserNumber(cusorfinger.getString(cusorfinger.getColumnIndex("bh")));//get user number;
            model.setEnable(cusorfinger.getInt(cusorfinger.getColumnIndex("sfyx")));//user is enable or not,0 and 1
            model.setStartTime(cusorfinger.getString(cusorfinger.getColumnIndex("tjsj")));
            model.setStid(cusorfinger.getInt(cusorfinger.getColumnIndex("stid")));//lock id
            model.setUserName(cusorfinger.getString(cusorfinger.getColumnIndex("mc")));
            list.add(model);
        }
        Log.e("stid", "锁体id" + lockid);
        cusorfinger.close();
        db.close();
        if (list.size() <= 0) {
            // An existing adapter is notified even when the list is empty, so previously shown
            // rows disappear before the toast.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ShowTipMessage.show_toast(R.string.local_finger_load_null_tip, context);
        } else {
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected void onDestroy() {
        dbh.close();
        super.onDestroy();
    }

    @Override
    protected View createToolbarView(LayoutInflater inflate, ViewGroup container) {
        // Adds the title and a visible sync button to the base toolbar. The right button starts a
        // sync only when key is non-empty, and the left button closes the screen.
        View toolbarView = super.createToolbarView(inflate, container);
        TextView titleTxt = (TextView) toolbarView.findViewById(R.id.tool_bar_title);
        titleTxt.setText(R.string.title_activity_finger_manger);
        right = (ImageButton) toolbarView.findViewById(R.id.tool_bar_right_btn);
        right.setImageResource(R.drawable.tongbu);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(v -> {
            right.setSelected(false);
            if (TextUtil.isEmpty(key)) {
                ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
                return;
            }
            getSystemTimeStartDownload();
        });
        toolbarView.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbarView;
    }

    /**
     * Chooses the time string sent with a sync. With Parameter.isNetFlag off, the phone clock is
     * used at once. With it on, the server time is fetched when a network is available. When no
     * network is available or the fetch fails, the phone clock is used only if
     * Parameter.netFailedIsContinueFlag is set; otherwise a message is shown and no sync starts.
     */
    private void getSystemTimeStartDownload() {
        if (Parameter.isNetFlag) {
            boolean flag = checkNetworkIsAvailable(context);
            if (flag) {
                ApiService.getSystemTime(context, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(Throwable e) {
                        if (Parameter.netFailedIsContinueFlag) {
                            // Same fallback as the no-network branch below: the current phone time
                            // passed through DateUtil.date2BCD.
                            String rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
                            startDownload(rtcTime);
                        } else {
                            ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                        }

                    }

                    @Override
                    public void onNext(String rtcTime) {
                        startDownload(rtcTime);
                    }
                }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    startDownload(DateUtil.date2BCD(System.currentTimeMillis()));
                } else {
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }

            }
        } else {
            startDownload(DateUtil.date2BCD(System.currentTimeMillis()));
        }
    }

    /**
     * Starts the communication screen in sync mode with request code 1, so its result is handled
     * by the requestCode == 1 branch of onActivityResult. The wake-up tip toast is shown right
     * after the launch.
     */
    private void startDownload(String rtcTime) {
        Intent intent = new Intent();
        intent.setClass(LockFingerMangerActivity.this, LocalComunicationActivity.class);
        intent.putExtra(BLE_MAC_ADDR,macAddr);
        // The key goes under commucation_key rather than BLE_KEY; the delete launch uses the same
        // name.
        intent.putExtra("commucation_key", key);
        intent.putExtra("function_tag", "tongbuzhiwen");
        intent.putExtra("rtc_time", rtcTime);
        startActivityForResult(intent, 1);
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);
    }

    //the data is sorted oderd by bh.
    private void updateDataDisplayOrderbybh() {
        // Reload used after a successful sync. It orders by bh descending like getLockId and
        // clears selectPostion, so no earlier choice carries over to the new rows.
        list.clear();
        selectPostion = -1;
        SQLiteDatabase db = dbh.getReadableDatabase();
        String sqlfinger = "select * from fingertable where stid = " + lockid + " order by bh DESC";
        Cursor cusorfinger = db.rawQuery(sqlfinger, null);
        while (cusorfinger.moveToNext()) {
            FingerModel model = new FingerModel();
            model.setUserNumber(cusorfinger.getString(cusorfinger.getColumnIndex("bh")));//get user number;
            model.setEnable(cusorfinger.getInt(cusorfinger.getColumnIndex("sfyx")));//user is enable or not,0 and 1
            model.setStartTime(cusorfinger.getString(cusorfinger.getColumnIndex("tjsj")));
            model.setStid(cusorfinger.getInt(cusorfinger.getColumnIndex("stid")));//lock id
            model.setUserName(cusorfinger.getString(cusorfinger.getColumnIndex("mc")));
            list.add(model);
        }
        cusorfinger.close();
        db.close();
        if (list.size() <= 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // An empty result after a sync shows a different message from the other loaders.
            ShowTipMessage.show_toast(R.string.read_local_finger_null, context);
        } else {
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Request codes match the launches: 0 delete, 1 sync, 2 add, 3 rename. Any result without an
     * Intent is ignored entirely, including one from the add screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        // A delete counts only with resultCode 1. The row is removed from list in memory without
        // rereading the database, and both the activity's and the adapter's selection are cleared
        // so no row stays highlighted.
        if (requestCode == 0 && resultCode == 1) {
            list.remove(selectPostion);
            selectPostion = -1;
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.setSelectItem(-1);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1) {
            // A missing isSuccess extra counts as success, which rereads the database. An explicit
            // false empties the shown list without touching the database.
            boolean isSuccess = data.getBooleanExtra("isSuccess", true);//沟通是否成功
            if (isSuccess) {
                updateDataDisplayOrderbybh();
                ShowTipMessage.show_toast(R.string.read_local_finger_success, context);
            } else {
                list.clear();
                if (adapter == null) {
                    adapter = new MyAdapter();
                    lisvManger.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 2) {
            // Any add result with data, whatever its resultCode, triggers a full reload ordered by
            // id.
            updateDataDisplay();
        } else if (requestCode == 3 && resultCode == 1) {
            // A rename counts only with resultCode 1. The new name is written in memory into the
            // row at selectPostion, and the database is not reread here.
            String userName = data.getStringExtra("user_name");
            list.get(selectPostion).setUserName(userName);
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the add screen with request code 2, passing the MAC, key and lockid. No selected row
     * is needed.
     */
    @OnClick(R.id.one_point)
    public void addFinger() {
        Intent intent = new Intent();
        intent.setClass(LockFingerMangerActivity.this, LockFingerAddActivity.class);
        intent.putExtra(BLE_MAC_ADDR, macAddr);
        intent.putExtra(BLE_KEY, key);
        intent.putExtra("lock_id", lockid);
        startActivityForResult(intent, 2);
    }

    /**
     * Needs a non-empty list and a chosen row. For example, with three rows and selectPostion 1,
     * the second row's number and name go to ChangeNameActivity with request code 3, and index 1
     * later receives the new name.
     */
    @OnClick(R.id.two_point)
    public void modifyFingerName() {
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.current_list_null_tip, context);
            return;
        }
        if (selectPostion < 0) {
            ShowTipMessage.show_toast(R.string.select_user_tip, context);
            return;
        }
        selectId = list.get(selectPostion).getUserNumber();
        Intent intent = new Intent();
        intent.setClass(LockFingerMangerActivity.this, ChangeNameActivity.class);
        intent.putExtra("user_name", list.get(selectPostion).getUserName());
        intent.putExtra("lock_id", lockid);
        intent.putExtra("user_number", selectId);
        ChangeNameActivity.functionFlag = 1;//flag the change name function of finger is called
        startActivityForResult(intent, 3);
    }

    /**
     * the method to delete fingerprint
     */
    @OnClick(R.id.three_point)
    public void deleteFinger() {
        // Delete obtains a time string first; the list and selection checks happen afterwards in
        // startDeleteFinger.
        getSystemTimeDeleteFinger();
    }

    /**
     * Same time-source decision as getSystemTimeStartDownload, ending in startDeleteFinger instead
     * of startDownload.
     */
    private void getSystemTimeDeleteFinger() {
        if (Parameter.isNetFlag) {
            boolean flag = checkNetworkIsAvailable(context);
            if (flag) {
                ApiService.getSystemTime(context, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(Throwable e) {
                        if (Parameter.netFailedIsContinueFlag) {
                            String rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
                            startDeleteFinger(rtcTime);
                        } else {
                            ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                        }
                    }

                    @Override
                    public void onNext(String rtcTime) {
                        startDeleteFinger(rtcTime);

                    }
                }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    startDeleteFinger(DateUtil.date2BCD(System.currentTimeMillis()));
                } else {
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }
            }
        } else {
            startDeleteFinger(DateUtil.date2BCD(System.currentTimeMillis()));
        }
    }

    /**
     * Checks list and selection only after the time string arrives, so a server time request can
     * happen when nothing is chosen. It starts the communication screen in delete mode with
     * request code 0, whose success branch removes the row at selectPostion, so that index must
     * still name the same row when the result comes back.
     */
    private void startDeleteFinger(String rtcTime) {
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.current_list_null_tip, context);
            return;
        }
        if (selectPostion < 0) {
            ShowTipMessage.show_toast(R.string.select_user_tip, context);
            return;
        }
        selectId = list.get(selectPostion).getUserNumber();
        Intent intent = new Intent(LockFingerMangerActivity.this, LocalComunicationActivity.class);
        intent.putExtra("select_id", selectId);
        intent.putExtra("rtc_time", rtcTime);
        intent.putExtra("function_tag", "shanchuzhiwen");
        intent.putExtra("commucation_key", key);
        intent.putExtra(BLE_MAC_ADDR, macAddr);
        startActivityForResult(intent, 0);
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);
    }

    /**
     * Adapter over the outer list field. On a tap or long press it writes the activity's
     * selectPostion and selectId, and it keeps its own selectItem for the highlight.
     */
    public class MyAdapter extends BaseAdapter {
        public MyAdapter() {
        }


        /**
         * One holder field shared by every getView call. It only carries views from the lookup to
         * the setText calls within a single call.
         */
        Holder holder = null;
        /**
         * Row index to highlight, or -1 for none. It is set on a tap and reset by the delete
         * result.
         */
        private int selectItem = -1;

        public class Holder {
            private TextView name;
            private TextView password;
            private RelativeLayout root;

        }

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
            // Ids are positions, so they change whenever rows are removed or reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated, and its three views cached in a Holder tag, only when the
            // ListView supplies no recycled view.
            if (convertView == null) {
                holder = new Holder();
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.activity_lock_localpassword_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.password = (TextView) convertView.findViewById(R.id.password);
                holder.root = (RelativeLayout) convertView.findViewById(R.id.groupmanage_root);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Shows the user number in angle brackets, then the name; for example, bh 3 with name
            // X shows as <3>  X. The second text is a fixed mask.
            holder.name.setText("<" + list.get(position).getUserNumber() + ">" + "  " + list.get(position).getUserName());
            holder.password.setText("【********】");
            //点击
            RxView.clicks(holder.root).subscribe(new Action1<Void>() {
                // Tap handler: records the row in both selectPostion and the adapter.
                // notifyDataSetInvalidated then redraws every row, so the old highlight clears and
                // this row turns blue.
                @Override
                public void call(Void aVoid) {
                    selectId = list.get(position).getUserNumber();
                    selectPostion = position;
                    adapter.setSelectItem(position);
                    adapter.notifyDataSetInvalidated();
                }
            });
            //长按msg
            RxView.longClicks(holder.root).subscribe(new Action1<Void>() {
                // A long press opens a dialog for this row with delete, rename and add actions.
                @Override
                public void call(Void aVoid) {
                    View popu_low = LayoutInflater.from(context).inflate(R.layout.key_group_dialog_low, null);
                    final Dialog dialog = new Dialog(context, R.style.PhotoDialog);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(popu_low);
                    //线条
                    TextView lineV = (TextView) popu_low.findViewById(R.id.line_space);
                    lineV.setVisibility(View.VISIBLE);
                    //姓名
                    TextView name = (TextView) popu_low.findViewById(R.id.key_group_txtv_name);
                    name.setText("姓名:"+"【"+list.get(position).getUserName()+"】");
                    //删除
                    View delete = popu_low.findViewById(R.id.key_group_linv_delete);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Setting selectPostion before the time request makes the delete act
                            // on the long-pressed row rather than on an earlier tap.
                            selectPostion = position;
                            getSystemTimeDeleteFinger();
                        }
                    });

                    //修改姓名
                    View changename = popu_low.findViewById(R.id.key_group_linv_change_name);
                    changename.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Same launch as modifyFingerName but for the long-pressed row. Its
                            // empty-list and no-selection checks are not needed because the
                            // position is known.
                            selectId = list.get(position).getUserNumber();
                            selectPostion = position;
                            Intent intent = new Intent();
                            intent.setClass(LockFingerMangerActivity.this, ChangeNameActivity.class);
                            intent.putExtra("user_name", list.get(position).getUserName());
                            intent.putExtra("lock_id", lockid);
                            intent.putExtra("user_number", selectId);
                            ChangeNameActivity.functionFlag = 1;//flag the change name function of finger is called
                            startActivityForResult(intent, 3);
                        }
                    });

                    //添加指纹
                    popu_low.findViewById(R.id.key_add_password_name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same launch as addFinger, with request code 2.
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(LockFingerMangerActivity.this, LockFingerAddActivity.class);
                            intent.putExtra(BLE_MAC_ADDR, macAddr);
                            intent.putExtra(BLE_KEY, key);
                            intent.putExtra("lock_id", lockid);
                            startActivityForResult(intent, 2);
                        }
                    });

                    Window dialogWindow = dialog.getWindow();
                    // Bottom gravity, zero decor padding and MATCH_PARENT width make the dialog
                    // span the full screen width along the bottom edge.
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(lp);
                    dialog.show();
                }
            });

            // Both branches must set the background, because a recycled row view keeps the colour
            // of the row it last showed.
            if (position == selectItem) {
                convertView.setBackgroundColor(Color.rgb(30, 144, 255));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }
    }
}
