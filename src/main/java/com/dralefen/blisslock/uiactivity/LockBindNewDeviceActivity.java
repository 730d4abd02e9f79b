/*
 * Binds a newly scanned Bluetooth lock. It reads the device details passed in the launching intent
 * and connects with RxAndroidBle, making at most five attempts. It then runs a fixed chain of lock
 * commands in which each success callback starts the next step: login, set clock, read seedC, read
 * MAC address, write seedB, read battery, store keys locally, set the administrator password, set
 * a temporary bind code and confirm the bind. The shared fields progressValue, connected, isFail
 * and isJiaoHuFinished record how far the chain has got, and each step starts a UIThread that
 * redraws the status from them. A failed command sets isFail and shows the failure state; the
 * final confirmation saves the lock in the local SQLite table and lets the button move on to
 * naming the lock.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.androidble.BleFuncCallback;
import com.dralefen.blisslock.androidble.BleFuncs;
import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.component.BindNewDeviceDialog;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerLockBindNewDeviceComponent;
import com.dralefen.blisslock.component.daggercomponent.LockBindNewDeviceModule;
import com.dralefen.blisslock.model.TempPasswordModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.GetRandomUtils;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 新账户绑定设备
 */
public class LockBindNewDeviceActivity extends BaseActivity {
    private final static String TAG = LockBindNewDeviceActivity.class.getSimpleName();
    /**
     * 新设备名称 intent key
     */
    public static final String BLE_NAME = "ble_name";//蓝牙名称
    /**
     * 新设备mac地址 intent key
     */
    public static final String BLE_MAC_ADDR = "ble_mac_addr";//蓝牙mac地址
    /**
     * 新设备信号强度 intent key
     */
    public static final String BLE_RSSI = "ble_rssi";//蓝牙信号强度
    /**
     * 新设备广播内容 intent key
     */
    public static final String BLE_SCAN_RECORD = "ble_scan_record";//蓝牙广播内容
    /**
     * 管理员密码 intent key
     */
    public static final  String BLE_ADMINISTRATOR_PASSWORD ="ble_administrator_password";//设备的管理员密码
    /**
     * 日历时间 intent key
     */
    public static final String RTCTIME = "rtc_time";
    /**
     * These fields are package-private so the generated ViewBinder in the same package can assign
     * them during binding.
     */
    @Bind(R.id.loginbind_txtv_name)
    TextView txtvName;
    @Bind(R.id.lockbinddevice_txtv_bindflag)
    TextView txtvBindFlag;
    @Bind(R.id.loginbind_txtv_bindstatus)
    TextView txtvBindStatus;
    @Bind(R.id.loginbing_btn_bind)
    Button btnBind;

    /**
     * Set to this activity in onCreate and used as the Context for the alert dialog builder and
     * for preference access.
     */
    Context context;
    private BindNewDeviceDialog mProgressDialog;

    /**
     * The order of steps matters. Injection and the intent reads come first, the dialog must exist
     * before initView attaches its cancel listener, and startToBind runs last because it shows
     * that dialog and reads bleMacAddr.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_bind_new_device);
        DaggerLockBindNewDeviceComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .lockBindNewDeviceModule(new LockBindNewDeviceModule())
                .build()
                .inject(this);
        context=this;
        //首先获取从上个页面传过来的数据
        Intent intent = getIntent();
        // bleMacAddr only selects the device to connect to. The address later stored and passed on
        // is macAddr, which is read back from the lock itself.
        bleName = intent.getStringExtra(BLE_NAME);
        bleMacAddr = intent.getStringExtra(BLE_MAC_ADDR);
        // Falls back to 0 when the extra is absent.
        bleRssi = intent.getIntExtra(BLE_RSSI,0);
        bleScanRecord = intent.getByteArrayExtra(BLE_SCAN_RECORD);
        // bleAdminPwd must not be null here, because transASKII walks its characters. The raw
        // value is also what ends up in the glymm database column.
        bleAdminPwd=intent.getStringExtra(BLE_ADMINISTRATOR_PASSWORD);//获取从扫描界面传过来的密码
        // Passed to BleFuncs.setRTC unchanged and later stored in bleKeyModel.
        rtcTime=intent.getStringExtra(RTCTIME);
        //扫描界面获取到的管理员密码储存
        ble_administrator_password=transASKII(bleAdminPwd);
        //创建数据库
        dbh=new DataBaseHelper(this);

        // Until the chain finishes, a click offers the retry dialog. After that, a click moves on
        // to LockChangeLockNameActivity.
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isJiaoHuFinished){
                    Intent intent=new Intent(LockBindNewDeviceActivity.this,LockChangeLockNameActivity.class);
                    //下一步绑定成功跳转时将mac地址和名字发送到下一个页面
                    intent.putExtra("ble_name",bleName);//默认给锁的名字
                    // Uses macAddr as reported by the lock in getMacAddr, not the intent extra.
                    intent.putExtra("ble_mac_addr",macAddr);//绑定锁的地址
                    // firstAddFlag was decided by UIThread when it chose between inserting a new
                    // database row and updating an existing one.
                    intent.putExtra("first_add_flag",firstAddFlag);
                    startActivity(intent);
                    finish();
                }else {
                    showNoticeDialog();

                }

            }
        });
        //绑定页面圆圈
        mProgressDialog = new BindNewDeviceDialog(this,R.style.ProgressDialog);
        //扫描的设备状态
        initView();
        //开始绑定设备，并开连接
       startToBind();
    }

    /**
     * Confirming opens SearchLockTipActivity with request code 3, and cancelling only closes the
     * dialog. Both choices finish this activity.
     */
    private void showNoticeDialog(){
        /**
         * 弹出对话框提示绑定失败，询问是否再次绑定
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("绑定失败提示");
        builder.setMessage("绑定设备失败，是否再次绑定？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent=new Intent();
                        intent.setClass(LockBindNewDeviceActivity.this,SearchLockTipActivity.class);
                        startActivityForResult(intent,3);
                        finish();
                    }
                });


        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * The administrator password in transASKII form. It is computed once in onCreate and sent by
     * setBleAdministratorPassword.
     */
    String ble_administrator_password;
    /**
     * Puts "3" before every character, so the result is twice as long as the input. For decimal
     * digits this gives their ASCII codes in hex, e.g. "1234" becomes "31323334". A null argument
     * throws NullPointerException at para.length().
     */
    private  String transASKII(String para)
    {
        String str="";
        for(int i=0;i<para.length();i++)
        {
            str+="3"+para.substring(i,i+1);
        }
        return str;
    }


    /**
     * The dialog can only be cancelled before a connection arrives, because onConnectionReceived
     * makes it non-cancelable. Cancelling marks the status as failed and tears down the pending
     * attempt.
     */
    private void initView() {
        mProgressDialog.setOnCancelListener(di -> {
            txtvBindStatus.setText("绑定失败 ");
            // A negative count fails the connectionTimes > 0 check in onConnectionFailure, so no
            // retry is posted. The attempt still pending is dropped too, so a late connection does
            // not bind.
            connectionTimes = -1;
            triggerDisconnect();
        });

        txtvName.setText(bleName);

    }

    /**
     * Leaving the screen blocks further retries by making connectionTimes negative and closes any
     * open link.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissMyProgressDialog();
        // When isFail is already true, UIThread has already drawn the failure state, so the status
        // is not overwritten.
        if (!(isFail)) {
            txtvBindStatus.setText(R.string.bind_device_failur);
        }
        connectionTimes = -1;
        if (isConnected()) {
            triggerDisconnect();
        }
    }

    /**
     * Touches outside the dialog do not dismiss it, but the back key still cancels it until a
     * connection is received.
     */
    private void showMyProgressDialog() {
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void dismissMyProgressDialog(){
        mProgressDialog.dismiss();
    }

    /**
     * Disconnects before dbh is closed, and calls super.onDestroy last.
     */
    @Override
    protected void onDestroy() {
        dismissMyProgressDialog();
        if (isConnected()) {
            triggerDisconnect();
        }
        dbh.close();
        super.onDestroy();

    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View view = super.createToolbarView(inflater, container);
        // left button does nothing on this page
        View leftButton = view.findViewById(R.id.tool_bar_left_btn);
        // Setting a new listener replaces any click handler that the superclass attached to this
        // button.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView title = (TextView) view.findViewById(R.id.tool_bar_title);
        title.setText(R.string.common_text_add_new_ble_device);
        return view;
    }

    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    //以下是业务处理内容----------------------------------------------------

    String bleName, bleMacAddr, bleAdminPwd,rtcTime;//设备名称,设备物理地址,管理员密码，以及日历时间
    int bleRssi;
    byte[] bleScanRecord;
    private DataBaseHelper dbh;

    /**
     * Becomes true only when UIThread found no row for macAddr and inserted one. It is passed on
     * as first_add_flag.
     */
    private boolean firstAddFlag = false;
    /**
     * Created again on every startToBind from bleMacAddr. It stays null until the first call,
     * which isConnected checks for.
     */
    private RxBleDevice bleDevice;
    /**
     * The live establishConnection subscription. doOnUnsubscribe resets it to null, and
     * triggerDisconnect checks for that.
     */
    private Subscription connectionSubscription;
    /**
     * startToBind decrements this before connecting, and onConnectionFailure retries only while it
     * is above 0. Starting from 5 that means at most five attempts: the fifth attempt leaves 0, so
     * its failure is final.
     */
    int connectionTimes = 5;//连接尝试次数
    /**
     * Set to true on the first received connection and not cleared in this class, so failures
     * after that take the connected branch.
     */
    boolean connected = false;//是否连接成功标志
    /**
     * Set to true only by the success callback of bindDone, and reset to false by every
     * startToBind.
     */
    boolean isJiaoHuFinished = false;//是否交互完成标志
    /**
     * Step number from 1 to 11 read by UIThread. Values with no case in its switch, such as 11,
     * leave the status text as it was.
     */
    int progressValue = 0;      //进度条显示值
    /**
     * Set by any failing command callback. Once it is true, UIThread always draws the failure
     * state and skips the database write.
     */
    boolean isFail = false;     //是否绑定失败标志
    /**
     * Created while the activity is constructed on the main thread, so posted retries run on the
     * main thread.
     */
    Handler uiHandler=new Handler();

    /**
     * hexPostion, num200, position and hex are filled by initData, which setPassword calls.
     */
    String  hexPostion;

    //存放200个随机数
    int[] num200;
    String position;
    String  hex;

    /**
     * 开始绑定设备，并开连接
     */
    private void startToBind() {
        showMyProgressDialog();
        // Step 1. UIThread shows the binding text only when connected is true; on a first attempt
        // it shows the connecting text instead.
        progressValue = 1;
        new UIThread().start();
        // Reset so that the button offers the retry dialog until this attempt completes the whole
        // chain.
        isJiaoHuFinished = false;
        connectionTimes--;
        // Gets a new RxBleDevice for the intent address on each attempt.
        bleDevice = getAndroidApplication().getRxBleClient(this).getBleDevice(bleMacAddr);
        // State changes are observed until DESTROY. Each retry adds another such subscription, and
        // onConnectionStateChange does nothing with the state it receives.
        bleDevice.observeConnectionStateChanges()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConnectionStateChange);
        Log.e("连接","开始");
        // Drops any link left over from an earlier attempt before a new connection is opened.
        if (isConnected()) {
            triggerDisconnect();
        }
        connectionDevice();
    }

    /**
     * 微线程，用来更新界面
     */
    private class UIThread extends Thread {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Checked in this order: failure first, then no connection yet, then the step
                    // text followed by the completion work.
                    if (!isFail) {
                        if (connected) {
                            switch (progressValue) {
                                case 1:
                                    txtvBindStatus.setText(R.string.bind_device_binding);
                                    break;
                                case 2:
                                    txtvBindStatus.setText(R.string.bind_device_connected);
                                    break;
                                case 3:
                                    txtvBindStatus.setText(R.string.bind_device_login);
                                    break;
                                case 4:
                                    txtvBindStatus.setText(R.string.bind_device_setRtc);
                                    break;
                                case 5:
                                    txtvBindStatus.setText(R.string.bind_device_seedc);
                                    break;
                                case 6:
                                    txtvBindStatus.setText(R.string.bind_device_macAddr);
                                    break;
                                case 7:
                                    txtvBindStatus.setText(R.string.bind_device_seedb);
                                    break;
                                case 8:
                                    txtvBindStatus.setText(R.string.bind_device_battery);
                                    break;
                                case 9:
                                    txtvBindStatus.setText(R.string.bind_device_setpassword);
                                    break;
                                case 10:
                                    txtvBindStatus.setText(R.string.bind_administrator_setpassword);
                                    break;
                            }
                            // On completion the button becomes the next-step button, and its click
                            // handler now sees isJiaoHuFinished as true.
                            if (isJiaoHuFinished) {
                                dismissMyProgressDialog();
                                txtvBindFlag.setEnabled(true);
                                txtvBindStatus.setText(R.string.bind_device_complete);
                                btnBind.setText(R.string.find_device_next_step);

                                Calendar calendar = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String sj = sdf.format(calendar.getTime());
                                SQLiteDatabase db = dbh.getWritableDatabase();
                                // Clears mrdk on every row first, so after the insert or update
                                // below only this lock's row has mrdk = 1.
                                db.execSQL("update locktable set mrdk = 0");
                                // Looks the row up by macAddr as read from the lock. Zero rows
                                // means a first-time add; otherwise the lock is being bound again.
                                Cursor c = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});

                                if (c.getCount() == 0) {
                                    firstAddFlag = true;
                                    //表示用户新添加锁
                                    ContentValues cv = new ContentValues();
                                    cv.put("lydz", macAddr);
                                    cv.put("mrmc", bleName);
                                    cv.put("mrdk", 1);
                                    cv.put("xsmc", bleName);
                                    // glymm stores the raw bleAdminPwd, not the transASKII form
                                    // that is sent to the lock.
                                    cv.put("glymm", bleAdminPwd);
                                    cv.put("azsj", sj);
                                    cv.put("sfsc", 0);
                                    cv.put("myd", 1);
                                    db.insert("locktable", null, cv);
                                } else {
                                    // Binding an existing lock again only changes mrdk and glymm;
                                    // the other columns keep their stored values.
                                    firstAddFlag = false;
                                    //表示用户再次绑定锁
                                    db.execSQL("update locktable set mrdk= 1,glymm=? where lydz = ?", new Object[]{bleAdminPwd, macAddr});
                                }

                                c.close();
                                db.close();
                            }
                        } else {
                            txtvBindStatus.setText(R.string.bind_device_connecting);
                        }
                    } else {
                        // The button text changes to the complete string, but a click still opens
                        // the retry dialog because isJiaoHuFinished stays false.
                        dismissMyProgressDialog();
                        txtvBindFlag.setEnabled(true);
                        txtvBindStatus.setText(R.string.bind_device_failur);
                        btnBind.setText(R.string.complete);
                        ShowTipMessage.show_toast(R.string.bind_device_failur, LockBindNewDeviceActivity.this);
                    }
                }
            });

        }
    }

    private void onConnectionStateChange(RxBleConnection.RxBleConnectionState newState) {
    }

    /**
     * autoConnect is false, so this is a direct connection attempt. The subscription ends at
     * onPause, results are delivered on the main thread, and doOnUnsubscribe clears the field.
     */
    private void connectionDevice() {

        connectionSubscription = bleDevice.establishConnection(false)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(this::clearConnSubscription)
                .subscribe(this::onConnectionReceived, this::onConnectionFailure);
    }

    /**
     * Returns false before the first startToBind, while bleDevice is still null.
     */
    private boolean isConnected() {
        if (bleDevice == null) {
            return false;
        }
        return bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    /**
     * Unsubscribing from the establishConnection observable is how RxAndroidBle closes the link.
     */
    private void triggerDisconnect() {
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
        }
    }

    private void clearConnSubscription() {
        connectionSubscription = null;
    }

    /**
     * Either schedules another attempt or shows a final message. The retry is posted to uiHandler,
     * so startToBind runs after this error callback has returned.
     */
    private void onConnectionFailure(Throwable throwable) {
        if (isConnected()) {
            triggerDisconnect();
        }
        if ((connectionTimes > 0) && (!connected)) {
            Runnable runnable = new Runnable(){
                public void run() {
                    startToBind();
                }
            };
            uiHandler.post(runnable);
        } else {
            // There are two final messages: one when no connection was ever made, and one when a
            // connection existed but the chain had not finished. After a finished bind, nothing is
            // shown.
            if (!connected) {
                if (!isJiaoHuFinished) {
                    dismissMyProgressDialog();
                    txtvBindStatus.setText(R.string.bind_device_failur_disconnect_disinteractive);
                }
            } else {
                if (!isJiaoHuFinished) {
                    dismissMyProgressDialog();
                   txtvBindStatus.setText(R.string.bind_device_failur_connect_disinteractive);
                }
            }
        }

    }

    /**
     * Values gathered by the chain. Each one is set by its own step before any later step reads
     * it.
     */
    String seedC,macAddr,seedB,bleTempBindCode;
    int btBattery;

    /**
     * A new model is created for each received connection and filled in setPassword.
     */
    BleKeyModel bleKeyModel;

    private void onConnectionReceived(RxBleConnection connection) {
        // From this point the dialog cannot be cancelled, so its cancel listener can no longer cut
        // the command chain short.
        mProgressDialog.setCancelable(false);
        connected = true;
        progressValue = 2;
        new UIThread().start();
        bleKeyModel=new BleKeyModel();
        userBindDevice(connection);//登录
    }
    //用户绑定
    private void userBindDevice(RxBleConnection connection) {
        progressValue = 3;
        new UIThread().start();
        // Every BleFuncs call reports through a callback of this shape. Only endFuncSuccess moves
        // on and endFuncFailed marks the failure; the other hooks are empty.
        BleFuncs.lockLogin(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }


            @Override
            public void endFuncDataSuccess(String succMsg) {

            }

            @Override
            public void endFuncSuccess(String succMsg) {
                setRTC(connection);//登录设置时间
            }

            @Override
            public void endFuncFailed(String errMsg) {
                isFail = true;
                new UIThread().start();
            }

            @Override
            public void data2cmdError() {

            }
        });
    }

    //登录成功后设置锁端时间
   private void setRTC(RxBleConnection connection){
       progressValue = 4;
       new UIThread().start();
       // Sends rtcTime from the intent, unchanged, as the lock's clock value.
       BleFuncs.setRTC(connection, new BleFuncCallback() {
           @Override
           public void startFunc() {

           }

           @Override
           public void endFuncSuccess(String succMsg) {
               getSeedC(connection);
           }

           @Override
           public void endFuncFailed(String errMsg) {
               isFail = true;
               new UIThread().start();
           }

           @Override
           public void data2cmdError() {

           }

           @Override
           public void endFuncDataSuccess(String succMsg) {

           }
       },rtcTime);
    }

    //获取seedC
    private void getSeedC(RxBleConnection connection){
        progressValue = 5;
        new UIThread().start();

        BleFuncs.getSeedC(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncDataSuccess(String succMsg) {

            }

            @Override
            public void endFuncSuccess(String succMsg) {
                // Takes the 28 characters at indexes 8 to 35 of the reply. A reply shorter than 36
                // characters makes substring throw.
                seedC = succMsg.substring(8, 36);
                getMacAddr(connection);
            }

            @Override
            public void endFuncFailed(String errMsg) {
                isFail = true;
                new UIThread().start();
            }

            @Override
            public void data2cmdError() {

            }
        });
    }

    private void getMacAddr(RxBleConnection connection) {
        progressValue = 6;
        new UIThread().start();

        BleFuncs.getMacAddr(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncDataSuccess(String succMsg) {

            }

            @Override
            public void endFuncSuccess(String succMsg) {
                // Takes the 12 characters at indexes 8 to 19: a MAC address written without
                // separators. This value becomes the key for the database row and the preference
                // entries.
                macAddr = succMsg.substring(8, 20);
                setSeedB(connection);
            }

            @Override
            public void endFuncFailed(String errMsg) {
                isFail = true;
                new UIThread().start();
            }

            @Override
            public void data2cmdError() {

            }
        });
    }

    private void setSeedB(RxBleConnection connection) {
        progressValue = 7;
        new UIThread().start();
        // Derived from the current time, sent to the lock, and later stored unchanged in
        // bleKeyModel.
        seedB = DateUtil.date2BCD(System.currentTimeMillis());

        BleFuncs.setSeedB(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncDataSuccess(String succMsg) {

            }

            @Override
            public void endFuncSuccess(String succMsg) {
                getBtBattery(connection);
            }

            @Override
            public void endFuncFailed(String errMsg) {
                isFail = true;
                new UIThread().start();
            }

            @Override
            public void data2cmdError() {

            }
        }, seedB);
    }

    private void getBtBattery(RxBleConnection connection) {
        progressValue = 8;
        new UIThread().start();

        BleFuncs.getBtBattery(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncDataSuccess(String succMsg) {

            }

            @Override
            public void endFuncSuccess(String succMsg) {
                // The four characters at indexes 8 to 11 are reordered as character 3, character
                // 0, character 1, and read as hex; character 2 is dropped. For example, "6401"
                // gives "164", which is 356.
                String batteryHex = succMsg.substring(8, 12);
                String first = batteryHex.substring(0, 1);
                String second = batteryHex.substring(1, 2);
                //重排十六进制位后解析电量
                String reordered = batteryHex.substring(3, 4) + first + second;
                btBattery = Integer.parseInt(reordered, 16);
                Log.e("fdaf",batteryHex+"btBattery");
                setPassword(connection);
            }

            @Override
            public void endFuncFailed(String errMsg) {
                isFail = true;
                new UIThread().start();
            }

            @Override
            public void data2cmdError() {

            }
        });
    }

    /**
     * The last command of the chain, reached only from the success callback of setTempBindCode.
     */
    private void bindDone(RxBleConnection connection) {
        BleFuncs.bindDone(connection, new BleFuncCallback() {


            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncDataSuccess(String succMsg) {

            }

            @Override
            public void endFuncSuccess(String succMsg) {
                // The bind counts as finished only once the lock confirms it.
                isJiaoHuFinished = true;
                new UIThread().start();
            }

            @Override
            public void endFuncFailed(String errMsg) {
                isFail = true;
                new UIThread().start();
            }

            @Override
            public void data2cmdError() {

            }
        });
    }

    /**
     * Sends nothing to the lock. It builds the local key data, stores it in preferences keyed by
     * macAddr, and then continues with the administrator password. initData must run first because
     * num200 and position come from it.
     */
    private void setPassword(RxBleConnection connection) {
        progressValue = 9;
        new UIThread().start();
        initData();
        bleKeyModel.setMacaddr(macAddr.toUpperCase());//macAddr为0-9,a-f大小写;
        bleKeyModel.setRtc(rtcTime);
        bleKeyModel.setSeedc(seedC);
        bleKeyModel.setSeedb(seedB);
        bleKeyModel.setBtBattery(btBattery);
        // Set right after 9 without starting another UIThread, so a runnable still pending from
        // step 9 may show the step 10 text instead.
        progressValue = 10;
        // Stored under macAddr as the lock reported it, while the model itself holds the
        // upper-cased form.
        PreferenceUtil.instance(this).setBleKeyModelByMacAdd(macAddr, bleKeyModel);
        //储存临时密码
        TempPasswordModel tempPasswordModel=new TempPasswordModel();
        tempPasswordModel.setPosition(position);
        ArrayList<Integer> tempLsit=new ArrayList<Integer>();
        // Boxes the 200 random values into the list that TempPasswordModel keeps.
        for(int i=0;i<num200.length;i++){
                tempLsit.add(num200[i]);
        }
        tempPasswordModel.setTempPswdArray(tempLsit);
         // Each preference key appends a suffix to macAddr, so every lock gets its own entries.
         PreferenceUtil.instance(this).setTempPswd(macAddr+"temp",tempPasswordModel);
        //设置第一次删除状态
        PreferenceUtil.instance(this).setInt(macAddr+"DeleteTemp",1);

        setBleAdministratorPassword(connection);
    }

    /**
     * 生成随机数和地址编号
     */
    private void initData(){
        //存放200个随机数
        num200= GetRandomUtils.shengcheng(200);
        hex= GetRandomUtils.getHexString(num200);
        position= GetRandomUtils.shengcheng();
        //地址
        hexPostion= GetRandomUtils.getPosition(position);

        // Moves the first two characters to the end, e.g. "0A1B2C" becomes "1B2C0A". hexPostion
        // needs at least two characters, or substring throws.
        String firstTwo=hexPostion.substring(0,2);
        hexPostion=(hexPostion.substring(2))+firstTwo;
    }

    /**
     * 设置锁的管理员密码
     */
    private void setBleAdministratorPassword(RxBleConnection connection){
        // Step 11 has no case in the UIThread switch and no UIThread is started here, so the
        // status keeps the previous step's text.
        progressValue = 11;
        Log.e("fda","进入到管理员密码设置1\n");
         BleFuncs.setAdministratorPassword(connection, new BleFuncCallback() {
             @Override
             public void startFunc() {

             }

             @Override
             public void endFuncDataSuccess(String succMsg) {

             }

             @Override
             public void endFuncSuccess(String succMsg) {

                 setTempBindCode(connection);//设置设备8位绑定码
             }

             @Override
             public void endFuncFailed(String errMsg) {
                 isFail = true;
                 new UIThread().start();
             }

             @Override
             public void data2cmdError() {

             }

         },ble_administrator_password);
    }

    //设置设备8位绑定码
    private void setTempBindCode(RxBleConnection connection){
        // The bind code is saved to preferences before it is sent, so the entry remains even if
        // sending fails. The lock receives it in transASKII form.
        bleTempBindCode = GetRandomUtils.getRandomBindCode();
        PreferenceUtil.instance(context).setString("tempbindcode"+macAddr, bleTempBindCode);
        BleFuncs.setTempBindCode(connection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncDataSuccess(String succMsg) {

            }

            @Override
            public void endFuncSuccess(String succMsg) {
                bindDone(connection);
            }

            @Override
            public void endFuncFailed(String errMsg) {
                isFail = true;
                new UIThread().start();
            }

            @Override
            public void data2cmdError() {

            }
        },transASKII(bleTempBindCode));
    }

    //以上是业务处理内容---------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the superclass handler is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false reports the back key as not handled by this method.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
