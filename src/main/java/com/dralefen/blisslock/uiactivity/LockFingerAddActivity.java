/*
 * Adds a fingerprint to a Bluetooth lock under a name the user types. Tapping save first gets a
 * clock value (rtcTime), from the server or from the local clock, then checks the name. It then
 * starts LocalComunicationActivity with request code 1 to reach the lock. When that activity
 * returns result 1 with an address, onResume connects over RxAndroidBle, with up to five attempts.
 * A connected lock then receives three commands in a chain: resetRTC, then setSKEY, then
 * setFinger. Each step starts only from the previous step's success callback. On success the
 * finger number is saved to the SQLite fingertable under the matching locktable row, and the
 * activity finishes with result 1. Shared state: rtcTime, key, connectionTimes, connected and
 * isFirstCommFailed.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.androidble.BleCrypt;
import com.dralefen.blisslock.androidble.BleDefine;
import com.dralefen.blisslock.androidble.BleFuncCallback;
import com.dralefen.blisslock.androidble.BleFuncs;
import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.androidble.BleScanUtil;
import com.dralefen.blisslock.component.BindNewDeviceDialog;
import com.dralefen.blisslock.component.GifView;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerLockFingerAddComponent;
import com.dralefen.blisslock.component.daggercomponent.LockFingerAddModule;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;
import com.jakewharton.rxbinding.view.RxView;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LockFingerAddActivity extends BaseActivity {

    @Bind(R.id.lock_imgv_finger)
    GifView imgv_finger;
    @Bind(R.id.lock_rellv_name)
    RelativeLayout rellv_name;
    @Bind(R.id.lock_finger_edtv_name)
    EditText edtv_name;
    @Bind(R.id.lock_btn_save)
    Button btnSave;

    /**
     * bleDevice is looked up again on every connection attempt. connectionSubscription holds the
     * live establishConnection subscription and is set back to null on disconnect or unsubscribe.
     */
    private RxBleDevice bleDevice;
    private Subscription connectionSubscription;


    Context context;
    AnimationDrawable finger;
    /**
     * macAddr comes from the launching intent and keys both the stored BleKeyModel and the
     * locktable lookup. macAddress comes from LocalComunicationActivity's result and is the
     * address actually connected to.
     */
    String macAddr, macAddress;
    /**
     * key starts as the intent extra and is replaced in resetRTC by a key derived from the updated
     * BleKeyModel.
     */
    String key;
    BleKeyModel bleKeyModel = new BleKeyModel();
    String rtcTime;
    String fingerId, fpwid;
    private DataBaseHelper dbh;
    /**
     * While true, the next communication failure shows its message and clears the flag. Later
     * failures are then ignored, so at most one dialog appears.
     */
    private boolean isFirstCommFailed = true;
    private BindNewDeviceDialog mProgressDialog;
    /**
     * Set by onActivityResult and consumed once by onResume, which starts the connection.
     */
    boolean isFromPrompt = false;
    /**
     * Attempt budget. startToConnectLock decrements it before each attempt. From 5 this gives five
     * attempts: the first, plus four retries made while the value is still above 0 after a
     * failure.
     */
    int connectionTimes = 5;
    /**
     * Becomes true on the first successful connection and is reset only in onResume.
     * onConnectionFailure uses it to tell a lost connection from a failed attempt.
     */
    boolean connected = false;
    /**
     * The Handler is created with the activity, so it is tied to the main thread's looper;
     * connection retries are posted through it.
     */
    Handler uiHandler = new Handler();
    /**
     * Extra names shared with callers; BLE_MAC_ADDR is also passed on to
     * LocalComunicationActivity.
     */
    public final static String BLE_MAC_ADDR = "ble_mac_addr";
    public final static String BLE_KEY = "ble_key";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_finger_add);

        DaggerLockFingerAddComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .lockFingerAddModule(new LockFingerAddModule())
                .build()
                .inject(this);
        context = this;

        // Without a key, a toast is shown and finish() is requested. finish() does not end
        // onCreate, so the views and database helper below are still set up.
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        key = getIntent().getStringExtra(BLE_KEY);
        if (TextUtil.isEmpty(key)) {
            ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            finish();
        }

        // Closed again in onDestroy.
        dbh = new DataBaseHelper(this);
        initViews();
        initBindView();
    }

    /**
     * 点击EditText意外区域隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 点击EditText意外区域隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. A press outside the focused EditText hides the soft
        // keyboard, and the event is still passed to super so the tap itself takes effect.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private void initViews() {
        // The animation stays hidden until setFinger's startFunc shows it.
        imgv_finger.setMovieResource(R.raw.finger);
        // Shown while connecting. It is dismissed when setFinger starts or when all connection
        // attempts are used up.
        mProgressDialog = new BindNewDeviceDialog(this,
                R.style.ProgressDialog);
    }

    private void initBindView() {
        // Each tap on save runs the whole flow again: clock value, name check and helper activity.
        RxView.clicks(btnSave).subscribe(ret -> {
            onBtnSaveClick(ret);
        });
    }

    /**
     * 保存
     */
    private void onBtnSaveClick(Void ret) {

        Log.e("fdacslsmm", "onBtnSaveClick getSystemTimeStartAddFinger");

        //执行添加点击处理
        getSystemTimeStartAddFinger();
    }

    /**
     * Sets rtcTime before every call to startAddFinger. If Parameter.isNetFlag is off, the local
     * clock is always used, converted by DateUtil.date2BCD. If it is on and the network is up, the
     * server's time string is used. A network that is down, or a request that fails, falls back to
     * the local clock only when netFailedIsContinueFlag is set; otherwise a tip is shown and
     * nothing starts.
     */
    private void getSystemTimeStartAddFinger(){
        if (Parameter.isNetFlag == true) {
            //联网获取系统时间
            if (checkNetworkIsAvailable(context)) {
                ApiService.getSystemTime(context, new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(Throwable e) {
                        if (Parameter.netFailedIsContinueFlag == true) {
                            rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
                            startAddFinger();
                        } else {
                            ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                        }
                    }

                    @Override
                    public void onNext(String rtcTimeStr) {
                        // The server's string is stored unchanged as rtcTime.
                        rtcTime = rtcTimeStr;
                        startAddFinger();
                    }
                }, context, true));
            } else {
                //连网失败
                if (Parameter.netFailedIsContinueFlag == true) {
                    rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
                    startAddFinger();
                } else {
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }
            }
        } else {
            rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
            startAddFinger();
        }

    }

    /**
     * The name is only checked after rtcTime is obtained. An empty name or one containing emoji
     * stops the flow here, and rtcTime keeps its new value.
     */
    private void startAddFinger() {


        //输入名称不能为空且不能含有表情符号

        if (TextUtil.isEmpty(edtv_name.getText().toString())) {
            ShowTipMessage.show_toast(R.string.please_input_finger_name, context);
            return;
        }

        if (Validator.containsEmoji(edtv_name.getText().toString())) {
            ShowTipMessage.show_toast(R.string.emoji_tip, context);
            return;
        }


        Log.e("fdacslsmm", "startAddFinger");
        // Request code 1 must match the check in onActivityResult. The helper gets the lock
        // address, the function tag and rtcTime.
        Intent intent = new Intent(LockFingerAddActivity.this, LocalComunicationActivity.class);
        intent.putExtra(BLE_MAC_ADDR, macAddr);

        intent.putExtra("function_tag", "tianjiazhiwen");
        intent.putExtra("rtc_time", rtcTime);
        startActivityForResult(intent, 1);

        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A helper that returns without a result intent, for example after back is pressed, leaves
        // the screen unchanged.
        if (data == null) {
            return;
        }
        // Only request 1 with result 1 and a non-empty macAddress extra goes on. The connection
        // itself is deferred to onResume through isFromPrompt, because onResume runs after
        // onActivityResult when this activity comes back.
        if ((requestCode == 1) && (resultCode == 1)) {

            String macStr = data.getStringExtra("macAddress");

            Log.e("cslsmm", "LocalComunicationActivity onScanSuccess onActivityResult 在OnResume里开始连接");
            if (!TextUtil.isEmpty(macStr)) {
                // The save button is hidden and the dialog cannot be dismissed by touching outside
                // it, so the flow cannot restart until a final failure brings the button back.
                btnSave.setVisibility(View.GONE);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();

                macAddress = macStr;
                isFromPrompt = true;

            }
        }
    }


    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        // Sets the toolbar title; the left button finishes the activity.
        View view = super.createToolbarView(inflater, parent);
        TextView toolbarTitle = (TextView) view.findViewById(R.id.tool_bar_title);
        toolbarTitle.setText(R.string.finger_password_manage);

        View backView = view.findViewById(R.id.tool_bar_left_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting the budget and the connected flag gives each returned address a fresh set of
        // five attempts.
        if (isFromPrompt) {
            isFromPrompt = false;
            connectionTimes = 5;
            connected = false;
            Log.e("fdacslsmm", "onResume gotoConnectlock");
            gotoConnectBlock(macAddress);
        }
    }

    @Override
    protected void onDestroy() {

        // Scanning stops and any connection is dropped before the database helper is closed.
        BleScanUtil.instance(LockFingerAddActivity.this).setStopScan();
        if (this.isConnected()) {
            this.triggerDisconnect();
        }
        dbh.close();
        super.onDestroy();
    }

    private void gotoConnectBlock(String macStr) {
        startToConnectLock(macStr);

    }

    private void startToConnectLock(String macStr) {
        // Decremented before the attempt, so the count logged is the number of retries still left.
        connectionTimes -= 1;
        Log.e("fdacslsmm", "startToConnectLock connectionTimes=" + connectionTimes);
        this.bleDevice = getAndroidApplication().getRxBleClient(this).getBleDevice(macStr);
        // A new state observer is added on each attempt and lasts until DESTROY. It only logs.
        this.bleDevice.observeConnectionStateChanges().compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onConnectionStateChange);

        // Drops any earlier connection before opening a new one.
        if (this.isConnected()) {
            this.triggerDisconnect();
        }

        this.connectionDevice();

    }

    private void onConnectionStateChange(RxBleConnection.RxBleConnectionState newState) {
        Log.e("fdacslsmm", "连接状态=" + newState.toString());
    }

    /**
     * False before the first attempt, while bleDevice is still null.
     */
    private boolean isConnected() {
        if (this.bleDevice == null) {
            return false;
        } else  return this.bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    /**
     * Unsubscribing from establishConnection is what closes the RxAndroidBle connection.
     */
    private void triggerDisconnect() {
        if (this.connectionSubscription != null) {
            this.connectionSubscription.unsubscribe();
            this.connectionSubscription = null;
        }
    }

    private void connectionDevice() {

        // autoConnect is false, so this is a direct connection attempt. bindUntilEvent(PAUSE) ends
        // the connection when the activity pauses, and doOnUnsubscribe clears the field. Results
        // and errors are delivered on the main thread.
        this.connectionSubscription = this.bleDevice.establishConnection(false).compose(bindUntilEvent(ActivityEvent.PAUSE)).observeOn(AndroidSchedulers.mainThread()).doOnUnsubscribe(this::clearConnectSubscription).subscribe(this::onConnectionReceived, this::onConnectionFailure);
    }

    private void clearConnectSubscription() {
        this.connectionSubscription = null;
    }

    /**
     * There are three outcomes. If the lock was never connected and the budget is above 0, a new
     * attempt is posted. If it was never connected and the budget is spent, a toast appears, the
     * dialog is dismissed and the save button returns. If a connection had been made, a
     * communication-failure toast appears and the button returns without touching the dialog.
     */
    private void onConnectionFailure(Throwable throwable) {
        if (this.isConnected()) {
            this.triggerDisconnect();
        }
        Log.e("fdacslsmm", "finger add onConnectionFailure connected=" + connected);
        Log.e("fdacslsmm", "finger add onConnectionFailure connectionTimes=" + connectionTimes);

        if ((connectionTimes > 0) && (!connected)) {

            // Posting the retry starts the next attempt after this error callback has returned,
            // not inside it.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.e("fdacslsmm", "re gotoConnectBlock");
                    gotoConnectBlock(macAddress);
                }
            };
            uiHandler.post(runnable);
        } else if (!connected) {
            Log.e("fdacslsmm", "re ShowTipMessage show_toast");

            ShowTipMessage.show_toast(R.string.connection_failure_retry, context);
            mProgressDialog.dismiss();
            imgv_finger.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        } else {
            Log.e("fdacslsmm", "多次连接失败");
            ShowTipMessage.show_toast(R.string.bluetooth_communication_falied, context);
            imgv_finger.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    private void onConnectionReceived(RxBleConnection connection) {

        Log.e("fdacslsmm", "finger add onConnectionReceived");

        // From here on, failures are not retried.
        connected = true;

        resetRTC(connection);
    }

    /**
     * Updates the stored BleKeyModel for macAddr with the new rtc, keeps the stored seedb and
     * seedc, sets the upper-cased address and saves it. The key is then derived from the saved
     * model. The model must be saved first because produceKey reads it back. On success the chain
     * goes on to login; on failure it goes to communicationFailedTip.
     */
    private void resetRTC(RxBleConnection connection) {

        bleKeyModel.setRtc(rtcTime);
        bleKeyModel.setSeedb(PreferenceUtil.instance(context).getBleKeyModelByMacAdd(macAddr).getSeedb());
        bleKeyModel.setSeedc(PreferenceUtil.instance(context).getBleKeyModelByMacAdd(macAddr).getSeedc());
        bleKeyModel.setMacaddr(macAddr.toUpperCase());
        PreferenceUtil.instance(context).setBleKeyModelByMacAdd(macAddr, bleKeyModel);

        Log.e("cslsmm", "重置时钟rtcTime =" + rtcTime);
        key = BleCrypt.produceKey(PreferenceUtil.instance(context).getBleKeyModelByMacAdd(macAddr));
        BleFuncs.resetRTC(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                Log.e("cslsmm", "LockFingerAddActivity resetRTC endFuncSuccess=" + hexString);
                //执行登录操作
                startLogind(connection, key);
            }

            @Override
            public void endFuncDataSuccess(String hexString) {

            }

            @Override
            public void endFuncFailed(String hexString) {
                communicationFailedTip();
            }

        }, rtcTime);

    }




    /**
     * 蓝牙登录
     *
     * @param connection 连接对象
     * @param skey       登录密钥
     */
    private void startLogind(RxBleConnection connection, final String skey) {
        Log.e("logind", "startLogind");
        // Sends skey. On success the chain moves on to setFinger. On failure
        // communicationFailedTip runs. endFuncDataSuccess only logs.
        BleFuncs.setSKEY(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {
                Log.e("startLogind", "1");

            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                Log.e("cslsmm", "setSKEY endFuncSuccess =" + hexString);

                setFinger(connection);
            }

            @Override
            public void endFuncDataSuccess(String hexString) {
                Log.e("startLogind", "4");
            }

            @Override
            public void endFuncFailed(String hexString) {
                communicationFailedTip();
            }

        }, skey);
    }



    /**
     * 设置指纹
     *
     * @param connection 连接对象
     */
    private void setFinger(RxBleConnection connection) {
        BleFuncs.setFinger(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {
                Log.e("cslsmm", "setFinger startFunc ");
                // The dialog is dismissed and the animation shown through runOnUiThread, so this
                // works whatever thread the callback runs on.
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      mProgressDialog.dismiss();
                                      imgv_finger.setVisibility(View.VISIBLE);
                                  }
                              });
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                Log.e("cslsmm", "setFinger endFuncSuccess:" + hexString);
                // Only an ACK for COMMAND_SET_FINGER_DONE counts as success; any other success
                // message is ignored.
                if (BleDefine.isACKSuccessed(hexString, BleDefine.COMMAND_SET_FINGER_DONE)) {
                    Log.e("cslsmm", "setFinger isACKSuccessed:" + hexString);


                    // Example: if characters 8..15 are "30303132", the pairs 0x30, 0x30, 0x31 and
                    // 0x32 minus 48 give the digits 0, 0, 1 and 2, so fingerId is "0012". A pair
                    // that is not valid hex falls back to "0000".
                    String ascii_str16 = hexString.substring(8, 16);
                    Log.e("cslsmm", "ascii_str16:" + ascii_str16);

                    // 四个ASCII数字字符转换为指纹编号
                    try {
                        fingerId = "" + (Integer.parseInt(ascii_str16.substring(0, 2), 16) - 48)
                                + (Integer.parseInt(ascii_str16.substring(2, 4), 16) - 48)
                                + (Integer.parseInt(ascii_str16.substring(4, 6), 16) - 48)
                                + (Integer.parseInt(ascii_str16.substring(6, 8), 16) - 48);

                    } catch (Exception e) {
                        fingerId = "0000";
                    }
                    //保存指纹并更新界面UI
                    UIThread uiThread = new UIThread();
                    uiThread.start();
                }
            }


            @Override
            public void endFuncFailed(String hexString) {
                Log.e("cslsmm", "setFinger endFuncFailed =" + hexString);

                // The first failure disconnects and clears the flag. Every later failure returns
                // here, so only one message is shown.
                if (isFirstCommFailed) {
                    if (LockFingerAddActivity.this.isConnected()) {
                        LockFingerAddActivity.this.triggerDisconnect();
                    }
                    isFirstCommFailed = false;
                } else {
                    //已经消息提醒 不做处理
                    return;
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // There are three cases. A plain failed ACK shows a retry dialog that
                        // finishes the activity. isACKFailed32 shows a "full" dialog. Anything
                        // else goes to the generic failure tip.
                        if (BleDefine.isACKFailed(hexString, BleDefine.COMMAND_SET_FINGER_DONE)) {
                            Log.e("cslsmm", "添加指纹失败 ");
                            ShowTipMessage.createHitDialogOK(context, "添加失败，请重试!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });


                        } else if (BleDefine.isACKFailed32(hexString, BleDefine.COMMAND_SET_FINGER_DONE)) {
                            Log.e("cslsmm", "添加指纹已满 ");

                            ShowTipMessage.createHitDialogOK(context, "指纹已满!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    Intent intent = new Intent();
                                    // Result code 1 as on success, but the intent has no fingerId
                                    // extra.
                                    setResult(1, intent);


                                    finish();
                                }
                            });
                        } else {
                            Log.e("cslsmm", "添加指纹33333 ");
                            // The flag was cleared above; set it back so communicationFailedTip
                            // shows its dialog.
                            isFirstCommFailed = true;
                            communicationFailedTip();
                        }
                    }
                });


            }

            @Override
            public void endFuncDataSuccess(String hexString) {


            }
        });
    }




    /**
     * All of its work runs on the main thread, including the database writes.
     */
    private class UIThread extends Thread {
        @Override
        public void run() {
            LockFingerAddActivity.this.runOnUiThread(() -> {
                Log.e("cslsmm", "添加指纹成功 将指纹ID保存到数据库中");
                ShowTipMessage.show_toast(getString(R.string.finger_number) + fingerId, context);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String tjsj = sdf.format(Calendar.getInstance().getTime());
                SQLiteDatabase db = dbh.getWritableDatabase();
                // Looks up the lock row whose lydz equals macAddr and uses its id as stid, so such
                // a row must already exist.
                Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                cursor.moveToFirst();
                int stid = cursor.getInt(cursor.getColumnIndex("id"));
                cursor.close();

                // An existing row with the same bh under this stid is deleted before the insert,
                // which keeps a single row per lock and finger number.
                Cursor cursor_judge = db.rawQuery("select * from fingertable where stid=" + stid + " and bh=?", new String[]{fingerId});
                if (cursor_judge.getCount() > 0) {
                    //有重复新增数据 删除
                    db.execSQL("delete from fingertable where bh = ? and stid = " + stid, new Object[]{fingerId});
                }
                cursor_judge.close();
                // The new row stores the finger number, the typed name, today's date as
                // yyyy-MM-dd, sfyx set to 0, and the lock's stid.
                ContentValues cv = new ContentValues();
                cv.put("bh", fingerId);
                cv.put("mc", edtv_name.getText().toString());
                cv.put("tjsj", tjsj);
                cv.put("sfyx", 0);
                cv.put("stid", stid);
                db.insert("fingertable", null, cv);
                // Only the database handle is closed here; the helper itself is closed in
                // onDestroy.
                db.close();
                // Returns result 1 with the finger number to the caller.
                Intent intent = new Intent();
                intent.putExtra("fingerId", fingerId);
                setResult(1, intent);

                finish();
            });
        }
    }


    /**
     * Shows the failure dialog at most once: only while isFirstCommFailed is true and the activity
     * is not finishing. On the UI thread it disconnects and clears the flag before showing the
     * dialog; its OK button finishes the activity. It is reached from resetRTC and setSKEY
     * failures, and from setFinger's generic failure case after the flag is set back.
     */
    private void communicationFailedTip() {
        Log.e("cslsmm", "communicationFailedTip isFirstCommFailed =" + isFirstCommFailed);
        if (isFirstCommFailed) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isConnected()) {
                            triggerDisconnect();
                        }
                        isFirstCommFailed = false;

                        ShowTipMessage.createHitDialogOK(context,getString(R.string.bluetooth_communication_falied), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }

}
