/*
 * Shows and manages the card entries stored locally for one lock. onCreate reads the lock's MAC
 * address and key from the launching intent, finds the lock's row id in locktable, and fills the
 * shared list from cardtable for that id; MyAdapter renders that list. Add, rename, delete and
 * sync each launch another activity with startActivityForResult and a request code (0 delete, 1
 * sync, 2 add, 3 rename), and onActivityResult updates list and adapter by code. Delete and sync
 * first get a time string from ApiService or the local clock, depending on Parameter flags.
 * selectPostion, set by tapping a row, is the index that delete and rename act on.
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
import com.dralefen.blisslock.model.CardModel;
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

public class LockCardManagerActivity extends BaseActivity {

    @Bind(R.id.lock_fingermanager_lily_prompt)
    LinearLayout lilyPrompt;
    @Bind(R.id.lock_finger_lisv_manger)
    ListView lisvManger;
    @Bind(R.id.lock_finger_txtv_tip)
    TextView txtvTip;
    Context context;
    private DataBaseHelper dbh;

    /**
     * User number of the row last selected; sent to the rename and delete activities.
     */
    String selectId;
    String macAddr;
    /**
     * Used as the intent extra name both for reading the address here and for passing it on to the
     * child activities.
     */
    public static final String BLE_MAC_ADDR = "ble_mac_addr";

    public static final String BLE_KEY = "ble_key";
    String key;
    /**
     * -1 means no row selected; modifyCardName and startDeleteCard refuse to go on while it is
     * negative.
     */
    int selectPostion = -1;
    /**
     * Stays 0 when no locktable row matches macAddr, so the card queries then filter on stid = 0.
     */
    int lockid = 0;
    /**
     * Backs the adapter; each reload clears and refills this same instance, so the adapter sees
     * the new rows after a notify.
     */
    List<CardModel> list = new ArrayList<>();
    ImageButton right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_card_manager);
        context = this;
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        key = getIntent().getStringExtra(BLE_KEY);
        // Without a key no lock operation can be sent, so a toast is shown and the activity is
        // asked to finish.
        if (TextUtil.isEmpty(key)) {
            ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            finish();
        }
        lilyPrompt.setVisibility(View.GONE);
        lisvManger.setVisibility(View.VISIBLE);
        // Single choice mode allows one row to be marked at a time.
        lisvManger.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The helper lives as long as the activity and is closed in onDestroy; each query opens
        // and closes its own database handle from it.
        dbh = new DataBaseHelper(context);
        getLockId();
    }

    /**
     * Resolves lockid from the MAC address, then loads that lock's cards ordered by bh descending.
     * Each row becomes a CardModel with bh as user number, sfyx as enable flag, tjsj as start
     * time, plus stid and mc as user name. When no card is found only a toast is shown and no
     * adapter is created.
     */
    private void getLockId() {
        SQLiteDatabase db = dbh.getReadableDatabase();
        // String.valueOf turns a missing MAC extra into the text "null", which then matches no row
        // and leaves lockid at 0.
        Cursor cursor = db.rawQuery("select * from locktable where lydz = ?",
                new String[]{String.valueOf(macAddr)});
        // If several rows share the address, only the first one is used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            lockid = cursor.getInt(cursor
                    .getColumnIndex("id"));// id映射到locktable表
        }
        cursor.close();
        list.clear();
        Cursor cardCursor = db.rawQuery("select * from cardtable where stid = " + lockid + " order by bh DESC",
                null);
        while (cardCursor.moveToNext()) {
            CardModel model = new CardModel();
            model.setUserNumber(cardCursor.getString(cardCursor
                    .getColumnIndex("bh")));
            model.setEnable(cardCursor.getInt(cardCursor
                    .getColumnIndex("sfyx")));
            model.setStartTime(cardCursor.getString(cardCursor
                    .getColumnIndex("tjsj")));
            model.setStid(cardCursor.getInt(cardCursor
                    .getColumnIndex("stid")));
            model.setUserName(cardCursor.getString(cardCursor
                    .getColumnIndex("mc")));
            list.add(model);

        }
        Log.e("stid", "锁体id" + lockid);
        cardCursor.close();
        db.close();

        if (list.size() > 0) {

            // The adapter is made on the first non-empty load; later loads only notify it, since
            // it reads list directly.
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            ShowTipMessage.show_toast(R.string.local_card_load_null_tip, context);
        }
    }

    /**
     * Reload used after an add result, ordered by id descending instead of bh, so the row with the
     * highest id comes first. Unlike getLockId it also notifies an existing adapter when the
     * result is empty, so rows that are gone stop showing.
     */
    private void updateDataDisplay() {
        list.clear();
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cardCursor = db.rawQuery("select * from cardtable where stid = " + lockid + " order by id DESC",
                null);

        while (cardCursor.moveToNext()) {
            CardModel model = new CardModel();
            model.setUserNumber(cardCursor.getString(cardCursor
                    .getColumnIndex("bh")));
            model.setEnable(cardCursor.getInt(cardCursor
                    .getColumnIndex("sfyx")));
            model.setStartTime(cardCursor.getString(cardCursor
                    .getColumnIndex("tjsj")));
            model.setStid(cardCursor.getInt(cardCursor
                    .getColumnIndex("stid")));
            model.setUserName(cardCursor.getString(cardCursor
                    .getColumnIndex("mc")));
            list.add(model);
        }
        Log.e("stid", "锁体id" + lockid);
        cardCursor.close();
        db.close();

        if (list.size() > 0) {

            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ShowTipMessage.show_toast(R.string.local_card_load_null_tip, context);
        }
    }

    @Override
    protected void onDestroy() {
        dbh.close();
        super.onDestroy();
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createToolbarView(inflater, parent);
        TextView titleView = (TextView) view.findViewById(R.id.tool_bar_title);
        titleView.setText(R.string.title_activity_card_manger);
        right = (ImageButton) view.findViewById(R.id.tool_bar_right_btn);
        right.setImageResource(R.drawable.tongbu);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(view1 -> {
            right.setSelected(false);
            // The key is checked again at tap time because the sync passes it on as the
            // communication key.
            if (TextUtil.isEmpty(key)) {
                ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
                return;
            }
            getSystemTimeStartDownload();
        });
        View leftButton = view.findViewById(R.id.tool_bar_left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return view;
    }

    /**
     * Chooses the time string handed to the sync. With Parameter.isNetFlag off, the local clock
     * formatted by DateUtil.date2BCD is used directly. With it on and a network present, the value
     * from ApiService.getSystemTime is used. On a request error, or with no network, the local
     * clock is used only when Parameter.netFailedIsContinueFlag is set; otherwise an error message
     * is shown and nothing starts.
     */
    private void getSystemTimeStartDownload() {
        if (Parameter.isNetFlag) {
            if (checkNetworkIsAvailable(context)) {
                ApiService.getSystemTime(context, new ProgressSubscriber<String>(
                        new SubscriberOnNextListener<String>() {

                            @Override
                            public void onError(Throwable e) {
                                if (Parameter.netFailedIsContinueFlag) {
                                    long time = System.currentTimeMillis();
                                    String rtc = DateUtil.date2BCD(time);
                                    startDownload(rtc);
                                } else {
                                    ShowTipMessage.show_msg(
                                            R.string.connect_net_fail_tip, context);
                                }
                            }

                            @Override
                            public void onNext(String rtc) {
                                startDownload(rtc);
                            }
                        }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    long time = System.currentTimeMillis();
                    String rtc = DateUtil.date2BCD(time);
                    startDownload(rtc);
                } else {
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip,
                            context);
                }
            }
        } else {
            long time = System.currentTimeMillis();
            String rtc = DateUtil.date2BCD(time);
            startDownload(rtc);
        }
    }

    /**
     * Launches LocalComunicationActivity with function tag tongbucard under request code 1, whose
     * result is handled in onActivityResult. The key travels under "commucation_key", not under
     * BLE_KEY.
     */
    private void startDownload(String rtcTime) {
        Intent intent = new Intent();
        intent.setClass(LockCardManagerActivity.this, LocalComunicationActivity.class);
        intent.putExtra(BLE_MAC_ADDR, macAddr);
        intent.putExtra("commucation_key", key);
        intent.putExtra("function_tag", "tongbucard");
        intent.putExtra("rtc_time", rtcTime);
        startActivityForResult(intent, 1);
        // The wake-up tip is shown right after the launch, while the communication activity is
        // starting.
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);
    }

    /**
     * Reload used after a successful sync: the same query as getLockId's card load, but it also
     * resets selectPostion to -1 so no old index points into the new rows, and it shows a
     * different message when empty.
     */
    private void updateDataDisplayOrderbybh() {
        list.clear();
        selectPostion = -1;
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cardCursor = db.rawQuery("select * from cardtable where stid = " + lockid + " order by bh DESC",
                null);
        while (cardCursor.moveToNext()) {
            CardModel model = new CardModel();
            model.setUserNumber(cardCursor.getString(cardCursor
                    .getColumnIndex("bh")));
            model.setEnable(cardCursor.getInt(cardCursor
                    .getColumnIndex("sfyx")));
            model.setStartTime(cardCursor.getString(cardCursor
                    .getColumnIndex("tjsj")));
            model.setStid(cardCursor.getInt(cardCursor
                    .getColumnIndex("stid")));
            model.setUserName(cardCursor.getString(cardCursor
                    .getColumnIndex("mc")));
            list.add(model);
        }
        cardCursor.close();
        db.close();

        if (list.size() > 0) {

            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ShowTipMessage.show_toast(R.string.read_local_card_null, context);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent data is ignored completely, whatever its request code.
        if (data == null) {
            return;
        }
        // Delete reports success with resultCode 1; the removed entry is the one at selectPostion,
        // the index the delete was started for, and the highlight is cleared. Example: rows [A, B,
        // C] with B selected (index 1) leave [A, C] and no selection.
        if (requestCode == 0 && resultCode == 1) {//删除用户返回
            list.remove(selectPostion);
            selectPostion = -1;
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.setSelectItem(-1);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1) {//同步用户成功返回
            // A missing isSuccess extra counts as success. On success the rows are reloaded from
            // the database; on failure the displayed list is emptied.
            boolean isSuccess = data.getBooleanExtra("isSuccess", true);
            if (isSuccess) {
                updateDataDisplayOrderbybh();
                ShowTipMessage.show_toast(R.string.read_local_card_success, context);
            } else {
                list.clear();
                if (adapter == null) {
                    adapter = new MyAdapter();
                    lisvManger.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 2) {//添加用户成功返回
            // An add result reloads from the database whatever its result code.
            updateDataDisplay();
        } else if (requestCode == 3 && resultCode == 1) {//修改用户名称
            String userName = data.getStringExtra("user_name");
            // Only the in-memory name is changed in this branch; the list entry at selectPostion
            // is the one the rename was opened for.
            list.get(selectPostion).setUserName(userName);
            if (adapter == null) {
                adapter = new MyAdapter();
                lisvManger.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick(R.id.one_point)
    public void addCard() {
        Intent intent = new Intent();
        intent.setClass(LockCardManagerActivity.this, LockCardAddActivity.class);
        intent.putExtra(BLE_MAC_ADDR, macAddr);
        intent.putExtra(BLE_KEY, key);
        intent.putExtra("lock_id", lockid);
        startActivityForResult(intent, 2);
    }

    @OnClick(R.id.two_point)
    public void modifyCardName() {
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
        intent.setClass(LockCardManagerActivity.this, ChangeNameActivity.class);
        intent.putExtra("user_name", list.get(selectPostion).getUserName());
        intent.putExtra("lock_id", lockid);
        intent.putExtra("user_number", selectId);
        // The mode is handed over through a static field on ChangeNameActivity, set just before
        // the launch, rather than as an intent extra.
        ChangeNameActivity.functionFlag = 2;
        startActivityForResult(intent, 3);
    }

    @OnClick(R.id.three_point)
    public void deleteCard() {
        getSystemTimeDeleteCard();
    }

    /**
     * Same time selection as getSystemTimeStartDownload, ending in startDeleteCard instead of
     * startDownload.
     */
    private void getSystemTimeDeleteCard() {
        if (Parameter.isNetFlag) {
            if (checkNetworkIsAvailable(context)) {
                ApiService.getSystemTime(context, new ProgressSubscriber<String>(
                        new SubscriberOnNextListener<String>() {

                            @Override
                            public void onError(Throwable e) {
                                if (Parameter.netFailedIsContinueFlag) {
                                    long time = System.currentTimeMillis();
                                    String rtc = DateUtil.date2BCD(time);
                                    startDeleteCard(rtc);
                                } else {
                                    ShowTipMessage.show_msg(
                                            R.string.connect_net_fail_tip, context);
                                }
                            }

                            @Override
                            public void onNext(String rtc) {
                                startDeleteCard(rtc);
                            }
                        }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    long time = System.currentTimeMillis();
                    String rtc = DateUtil.date2BCD(time);
                    startDeleteCard(rtc);
                } else {
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip,
                            context);
                }
            }
        } else {
            long time = System.currentTimeMillis();
            String rtc = DateUtil.date2BCD(time);
            startDeleteCard(rtc);
        }
    }

    /**
     * Sends the selected card's user number as select_id with tag shanchucard under request code
     * 0. onActivityResult later removes the entry at selectPostion, so the selection has to stay
     * the same while the child activity runs.
     */
    private void startDeleteCard(String rtcTime) {
        if (list.size() <= 0) {
            ShowTipMessage.show_toast(R.string.current_list_null_tip, context);
            return;
        }
        if (selectPostion < 0) {
            ShowTipMessage.show_toast(R.string.select_user_tip, context);
            return;
        }
        selectId = list.get(selectPostion).getUserNumber();
        Intent intent = new Intent(LockCardManagerActivity.this, LocalComunicationActivity.class);
        intent.putExtra("select_id", selectId);
        intent.putExtra("rtc_time", rtcTime);
        intent.putExtra("function_tag", "shanchucard");
        intent.putExtra("commucation_key", key);
        intent.putExtra(BLE_MAC_ADDR, macAddr);
        startActivityForResult(intent, 0);
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);
    }

    /**
     * Null until the first non-empty load or the first result that needs it.
     */
    MyAdapter adapter;

    /**
     * Renders list directly, so every change to list must be followed by a notify call to show up.
     * getItemId returns the position itself.
     */
    public class MyAdapter extends BaseAdapter {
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
            return position;
        }

        /**
         * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
         */
        public class Holder {
            private RelativeLayout root;
            private TextView name;
            private TextView password;
        }

        /**
         * One holder field shared by all getView calls; each call reassigns it before use.
         */
        Holder holder = null;

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            if (convertView == null) {
                holder = new Holder();
                LayoutInflater inflater = (LayoutInflater) LockCardManagerActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_lock_localpassword_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.password = (TextView) convertView
                        .findViewById(R.id.password);
                holder.root = (RelativeLayout) convertView
                        .findViewById(R.id.groupmanage_root);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Row text is the user number in angle brackets, two spaces, then the name; number
            // 0003 with name Tom shows "<0003>  Tom". The second line is always the same fixed
            // mask.
            holder.name.setText("<" + list.get(position).getUserNumber()
                    + ">" + "  " + list.get(position).getUserName());
            holder.password.setText("【********】");

            // A tap stores the row's number and index and sets the highlight;
            // notifyDataSetInvalidated redraws every row so only this row keeps the highlight
            // color.
            RxView.clicks(holder.root).subscribe(new Action1<Void>() {

                @Override
                public void call(Void aVoid) {
                    selectId = list.get(position).getUserNumber();
                    selectPostion = position;
                    adapter.setSelectItem(position);
                    adapter.notifyDataSetInvalidated();
                }
            });

            // A long press opens a dialog for this row offering delete, rename and add; each
            // action dismisses the dialog first.
            RxView.longClicks(holder.root).subscribe(new Action1<Void>() {

                @Override
                public void call(Void aVoid) {
                    View viewDialog = LayoutInflater.from(context).inflate(
                            R.layout.key_group_dialog_low_card, null);
                    final Dialog dialog = new Dialog(context,
                            R.style.PhotoDialog);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(viewDialog);
                    TextView lineSpace = (TextView) viewDialog
                            .findViewById(R.id.line_space);
                    lineSpace.setVisibility(View.VISIBLE);
                    TextView txtvName = (TextView) viewDialog
                            .findViewById(R.id.key_group_txtv_name);
                    txtvName.setText("姓名:【" + list.get(position).getUserName()
                            + "】");
                    viewDialog.findViewById(R.id.key_group_linv_delete)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Setting selectPostion before the time fetch makes
                                    // startDeleteCard delete this row rather than the one tapped
                                    // earlier.
                                    selectPostion = position;
                                    getSystemTimeDeleteCard();
                                }
                            });
                    viewDialog.findViewById(R.id.key_group_linv_change_name)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Same launch as modifyCardName but for this row, skipping its
                                    // empty-list and selection checks.
                                    selectId = list.get(position)
                                            .getUserNumber();
                                    selectPostion = position;
                                    Intent intent = new Intent();
                                    intent.setClass(LockCardManagerActivity.this, ChangeNameActivity.class);
                                    intent.putExtra("user_name", list.get(position)
                                            .getUserName());
                                    intent.putExtra("lock_id", lockid);
                                    intent.putExtra("user_number", selectId);
                                    ChangeNameActivity.functionFlag = 2;
                                    startActivityForResult(intent, 3);
                                }
                            });
                    // Same launch as addCard, under request code 2.
                    viewDialog.findViewById(R.id.key_add_password_name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setClass(LockCardManagerActivity.this, LockCardAddActivity.class);
                            intent.putExtra(BLE_MAC_ADDR, macAddr);
                            intent.putExtra(BLE_KEY, key);
                            intent.putExtra("lock_id", lockid);
                            startActivityForResult(intent, 2);
                        }
                    });
                    // Pins the dialog to the bottom of the screen, removes the decor padding and
                    // makes it full width with height set by its content.
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = dialogWindow
                            .getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(lp);
                    dialog.show();
                }
            });

            // The highlight follows selectItem, which is set through setSelectItem and kept apart
            // from the activity's selectPostion.
            if (position == selectItem) {
                convertView.setBackgroundColor(Color.rgb(0X1E, 0X90, 0XFF));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        /**
         * -1 highlights no row, since positions start at 0.
         */
        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }
}
