/*
 * Activity that finds one lock by the MAC address in its intent, connects to it over BLE, resets
 * its clock, sets the session key and then runs one operation picked by the function tag extra.
 * The operations sync open logs, local passwords, fingerprints or cards into SQLite, add or delete
 * an entry, send an opening password, calibrate time with fresh seeds, or replace the
 * temporary-password data. Each BleFuncs command reports through a BleFuncCallback, and the next
 * command is started from the previous one's endFuncSuccess, so every operation is a fixed chain
 * of calls on the same connection. Most operations end with setResult(1, ...), often carrying an
 * isSuccess boolean, and then finish. Failures go through communicationFailedTip, which
 * disconnects and shows a single dialog. Fields carry state between callbacks: logList and
 * tempList gather parsed entries, connected and connectionTimes drive connection retries, and
 * isFirstCommFailed limits error dialogs to one.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.androidble.BleCrypt;
import com.dralefen.blisslock.androidble.BleDefine;
import com.dralefen.blisslock.androidble.BleFuncCallback;
import com.dralefen.blisslock.androidble.BleFuncs;
import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.androidble.BleScanUtil;
import com.dralefen.blisslock.component.GifView;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.TimerClock;
import com.dralefen.blisslock.component.daggercomponent.DaggerLocalPasswordSetPromptComponent;
import com.dralefen.blisslock.component.daggercomponent.LocalPasswordSetPromptModule;
import com.dralefen.blisslock.model.CardModel;
import com.dralefen.blisslock.model.FingerModel;
import com.dralefen.blisslock.model.KeysModel;
import com.dralefen.blisslock.model.LocalPasswordModel;
import com.dralefen.blisslock.model.LockOpenLogModel;
import com.dralefen.blisslock.model.TempPasswordModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.GetRandomUtils;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.until.Setting;
import com.jakewharton.rxbinding.view.RxView;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * bindUntilEvent, used on the BLE observables, comes through BaseActivity and ends a subscription
 * when the given lifecycle event arrives.
 */
public class LocalComunicationActivity extends BaseActivity {



    /**
     * Bound by the generated view binder; its clicks are routed to onTxtvQuitClick, which just
     * finishes the activity.
     */
    @Bind(R.id.passwordsetprompt_txtv_quit)
    TextView txtvQuit;
    /**
     * Shows the ceshi animation while scanning and switches to the progress animation once a
     * connection is made. communicationFailedTip hides it.
     */
    @Bind(R.id.passwordsetprompt_imgv_prompt)
    GifView imgvPrompt;

    /**
     * The client and scan result from the last scan callback are kept so a connection retry can
     * call initConnectionStateListen again without scanning anew.
     */
    RxBleClient rxBleClient;
    RxBleScanResult bleScanResult;
    Context context;
    /**
     * Stays null until the first scan result arrives; isConnected reports false in that case, so
     * onDestroy and failure paths can call it before any scan.
     */
    private RxBleDevice bleDevice;
    /**
     * Non-null only while an establishConnection subscription is live; triggerDisconnect and the
     * doOnUnsubscribe hook both reset it to null.
     */
    private Subscription connectionSubscription;
    /**
     * Created in onCreate before the MAC check, so onDestroy can close it even when the activity
     * finishes at once.
     */
    private DataBaseHelper dbh;

    /**
     * BCD form of the current time, built in setSeedB, sent to the lock and saved with the key
     * model.
     */
    String seedB;
    /**
     * 200 random numbers from initData. They are hex-encoded into hex for the lock and stored by
     * saveNewTempPassword.
     */
    int[] num200;
    String hex;
    /**
     * position comes from GetRandomUtils, hexPostion is its encoded form, rotated by two
     * characters in initData and appended after hex in the payload.
     */
    String position;
    String hexPostion;
    /**
     * Starts true. Once communicationFailedTip has shown its dialog the flag is false and later
     * calls return at once. startSetNativePassword also clears it and sets it again.
     */
    private boolean isFirstCommFailed = true;
    /**
     * Reassigned in onCreate. The success paths for deleting a card or a fingerprint post to it;
     * other paths use uiHandler.
     */
    Handler handler = new Handler();
    /**
     * Retry budget for connection attempts. It is reset to 5 for each scan result, and
     * onConnectionFailure retries only while it is above zero and no connection has yet succeeded,
     * taking one from it for each retry.
     */
    int connectionTimes =5;
    boolean connected = false;
    /**
     * Main-thread handler. BLE callbacks post retries and database work to it so they run after
     * the callback returns.
     */
    Handler uiHandler = new Handler();
    /**
     * Intent extra keys read in onCreate. Callers put the MAC address, selected entry id,
     * password, names and clock time under these.
     */
    public final static String COMMUCATION_KEY = "commucation_key";
    public final static String FUNCTION_TAG = "function_tag";
    public final static String BLE_MAC_ADDR = "ble_mac_addr";
    public final static String SELECT_ID = "select_id";
    public final static String PWD = "pwd";
    public final static String PWD_NAME = "pwd_name";
    public final static String FINGER_NAME = "finger_name";
    public final static String RTCTIME = "rtc_time";
    String macAddr;
    /**
     * Filled from COMMUCATION_KEY in onCreate, but resetRTC replaces it with a key derived from
     * the stored key model before setSKEY uses it.
     */
    String key;
    String selectId;
    /**
     * Chooses the operation in startLogind. "tianjiazhiwen" and "tianjiacard" are answered in the
     * scan listener and never reach a connection.
     */
    String tag;
    String pwd ;
    String pwd_name ;
    String finger_name ;
    String rtcTime;
    String localPasswordId;
    /**
     * 28 hex characters read by getSeedC and saved into bleKeyModel by setSeedB.
     */
    String seedC;
    /**
     * One instance is reused: resetRTC and setSeedB fill it and store it in preferences under the
     * lock's MAC address.
     */
    BleKeyModel bleKeyModel = new BleKeyModel();

    /**
     * Raw log frames gathered one per getLog reply. setLog copies and clears the list.
     */
    List<String> logList = new ArrayList<>();
    /**
     * Four-character entry ids parsed from the lock's list reply. It is cleared when a list
     * request starts and again before parsing, so it holds one reply's entries only.
     */
    List<String> tempList = new ArrayList<>();

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup content) {
        // Returns null, so no toolbar view is handed to BaseActivity for this screen.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_password_set_prompt);

        DaggerLocalPasswordSetPromptComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .localPasswordSetPromptModule(new LocalPasswordSetPromptModule())
                .build().inject(this);

        // Kept so anonymous callbacks and dialogs can reach the activity without qualifying this.
        context = this;
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        selectId = getIntent().getStringExtra(SELECT_ID);
        key = getIntent().getStringExtra(COMMUCATION_KEY);
        tag = getIntent().getStringExtra(FUNCTION_TAG);
        pwd  = getIntent().getStringExtra(PWD);
        pwd_name  = getIntent().getStringExtra(PWD_NAME);
        finger_name  = getIntent().getStringExtra(FINGER_NAME);
        rtcTime  = getIntent().getStringExtra(RTCTIME);
        Log.e("cslsmm", "tag= " + tag);
        Log.e("cslsmm", "selectId= " + selectId);
        Log.e("cslsmm testServerTime1", rtcTime );
        dbh = new DataBaseHelper(this);

        // Without a MAC there is nothing to scan for. The early return skips view setup and the
        // scan; onDestroy still runs and closes dbh.
        if (macAddr == null){
            ShowTipMessage.show_toast(R.string.bluetooth_key_null,context);
            finish();
            return;
        }
        // Recreated on the main thread, so the runnables posted to it later run on the UI thread.
        handler = new Handler();
        initView();
        initBindView();

        // Only prompts when location is off; the scan below starts either way.
        CheckGPSStatus();
        startScan();
    }
    private void CheckGPSStatus() {
        if(!Setting.isLocationEnable(context)){
            new AlertDialog.Builder(context).setTitle("GPS定位").setMessage("请先打开GPS定位,并重新进入操作!").setCancelable(false).setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the system location settings. Request code 3 is used for the
                            // returned result.
                            startActivityForResult(intent,3);
                        }
                    }).create().show();
        }
    }
    private void initBindView() {
        // Subscribes to the quit view's clicks through RxBinding.
        RxView.clicks(txtvQuit).subscribe(this::onTxtvQuitClick);
    }
/* 开始扫描*/
    private void startScan() {
        // TimerClock keeps a static context that must be set before its timer starts. The timer
        // runs from here until a scan result arrives or the activity is destroyed.
        TimerClock.mContext = context;
        TimerClock.startTimerCommucation();
        // The listener must be registered before scanBleClient starts, so the first matching
        // result is delivered here.
        BleScanUtil.instance(getContext()).setScanListener(new BleScanUtil.ScanListener() {
            @Override
            public void onScanSuccessListener(RxBleScanResult bleScanResult, RxBleClient rxBleClient,KeysModel keysModel) {
                Log.e("cslsmm","onScanSuccess ");
                TimerClock.mContext = context;
                TimerClock.stopTimer();
                // Both add tags only need the lock's MAC, so the scan result is returned under
                // "macAddress" with result code 1 and no connection is made.
                if ("tianjiazhiwen".equals(tag)){
                    Log.e("cslsmm","添加指纹 ");
                    Intent intent = new Intent();
                    intent.putExtra("macAddress", bleScanResult.getBleDevice().getMacAddress());
                    Log.e("mpa mac = ", bleScanResult.getBleDevice().getMacAddress());
                    setResult(1, intent);
                    finish();
                }else if ("tianjiacard".equals(tag)){
                    Intent intent = new Intent();
                        intent.putExtra("macAddress", bleScanResult.getBleDevice().getMacAddress());
                    setResult(1, intent);
                    finish();
                }else {
                    Log.e("cslsmm","扫描到结果 ");
                    // Each new scan result resets the retry budget and the connected flag. It also
                    // keeps the result and client so onConnectionFailure can reconnect with them.
                    connectionTimes =5;
                    connected =false;
                    LocalComunicationActivity.this.bleScanResult = bleScanResult;
                    LocalComunicationActivity.this.rxBleClient = rxBleClient;
                    initConnectionStateListen(bleScanResult, rxBleClient);
                }

            }
        });
        // Scans for the device whose address equals macAddr; results reach the listener set above.
        BleScanUtil.instance(getContext()).scanBleClient(LocalComunicationActivity.this, macAddr);
        Log.e("dafa", "扫描执行");
    }
/* 设置界面 */
    private void initView() {
        imgvPrompt.setMovieResource(R.raw.ceshi);
    }
/*退出操作*/
    private void onTxtvQuitClick(Void aVoid) {
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.e("cslsmm", "LocalComunicationActivity onDestroy");
        // Stops the timer and the scan first, then drops a live connection, then closes the
        // database before the base class tears down.
        TimerClock.stopTimer();
        BleScanUtil.instance(this).setStopScan();
        if (isConnected()) {
            Log.e("cslsmm", "onDestroy isConnected triggerDisconnect");
            triggerDisconnect();
        }
        dbh.close();
        super.onDestroy();
    }

    /* 启动连接*/
    private void initConnectionStateListen(RxBleScanResult bleScanResult, RxBleClient rxBleClient) {
        // Gets the device object from the client by the scanned MAC; startConnection and
        // isConnected both work on this device.
        bleDevice = rxBleClient.getBleDevice(bleScanResult.getBleDevice().getMacAddress());

        // State changes are only logged. The subscription ends on DESTROY, not PAUSE, so it
        // outlives a single connection.
        bleDevice.observeConnectionStateChanges()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConnectionStateChange);
        // A connection left from an earlier attempt is dropped before a new establishConnection
        // call is made.
        if (isConnected()) {
            Log.e("cslsmm", "首次连接，如果已经连接线断开连接");
            triggerDisconnect();
        }
        startConnection();
    }

    /*  连接状态 */
    private void onConnectionStateChange(RxBleConnection.RxBleConnectionState state) {
        Log.e("fdafacslsmm连接状态1", state.toString() + "");

    }
/*  是否连接 */
    private boolean isConnected() {
        if (bleDevice == null) {
            return false;
        }
        // Asks the device for its current state, so the answer is live and not a cached flag.
        return bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }
/* 取消连接 */
    private void triggerDisconnect() {
        // In RxAndroidBle, unsubscribing from establishConnection closes the connection. Clearing
        // the field lets a later call see there is no connection.
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
            connectionSubscription = null;
        }
    }
/*连接设备*/
    private void startConnection() {
        // Passing false asks for a direct connection, not an auto-connect. Binding to PAUSE drops
        // the connection when the activity leaves the foreground, for example while location
        // settings are open. Results and errors are delivered on the main thread.
        connectionSubscription = bleDevice.establishConnection(false)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(this::clearConnectSubscription)
                .subscribe(this::onConnectionReceived, this::onConnectionFailure);
    }
/* 清除连接订阅 */
    private void clearConnectSubscription() {
        connectionSubscription = null;

    }
/*连接失败*/
    private void onConnectionFailure(Throwable throwable) {
        // A failure can arrive while the device still reports CONNECTED, so the subscription is
        // released first.
        if (isConnected()) {
            triggerDisconnect();
        }
        Log.e("cslsmm连接", "失败");
        // With the initial budget of 5, failures one to five each take one and retry, leaving 4,
        // 3, 2, 1 and 0. The sixth failure falls through to the toast, so at most six attempts are
        // made per scan result.
        if (connectionTimes>0 && !connected){
            Log.e("cslsmm连接", "失败connectionTimes =" + connectionTimes );
            Log.e("cslsmm连接", "失败connected=" + connected);
            connectionTimes--;
            Runnable retryConnection = new Runnable() {
                @Override
                public void run() {
                    initConnectionStateListen(bleScanResult, rxBleClient);
                }

            };
            // Posted to the main looper, so the new connection attempt starts after this error
            // callback has returned.
            uiHandler.post(retryConnection);
        }
        else if (!connected){
            ShowTipMessage.show_toast(R.string.connection_failure_retry,context);
        }
    }

    private void onConnectionReceived(RxBleConnection rxBleConnection) {
        Log.e("cslsmm连接2", "成功");
        imgvPrompt.setMovieResource(R.raw.progress);
        // Set before resetRTC so a later connection error neither retries nor shows the failure
        // toast.
        connected = true;
            resetRTC(rxBleConnection);

    }
/* 重置时钟*/
    private void resetRTC(RxBleConnection rxBleConnection) {
        bleKeyModel.setRtc(rtcTime);
        // Seeds come from the model already stored for this MAC, which must exist because its
        // getters are called on the result directly.
        bleKeyModel.setSeedb(PreferenceUtil.instance(context).getBleKeyModelByMacAdd(macAddr).getSeedb());
        bleKeyModel.setSeedc(PreferenceUtil.instance(context).getBleKeyModelByMacAdd(macAddr).getSeedc());
            bleKeyModel.setMacaddr(macAddr.toUpperCase());
            // Saved before produceKey runs, because produceKey reads the model back from
            // preferences and must see the new clock value.
            PreferenceUtil.instance(context).setBleKeyModelByMacAdd(macAddr,bleKeyModel);
        Log.e("cslsmm", "重置时钟rtcTime =" + rtcTime);
         key = BleCrypt.produceKey(PreferenceUtil.instance(context).getBleKeyModelByMacAdd(macAddr));
        // Sends rtcTime to the lock. Only after the lock confirms does startLogind set the session
        // key, so the key and the lock's clock agree.
        BleFuncs.resetRTC(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                Log.e("cslsmm", "重置时钟后key2=" + key);
                startLogind(rxBleConnection ,key);
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {

            }
        },rtcTime );
    }

/* 设置通讯密钥后按功能标识执行操作 */
    private void startLogind(RxBleConnection rxBleConnection, String key) {
        // setSKEY must succeed before any tag command is sent; its success callback is the single
        // place where the tag decides the next chain.
        BleFuncs.setSKEY(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
            }

            @Override
            public void endFuncSuccess(String hexString) {

                Log.e("cslsmm", "setSKEY 结束 ");
                // Tags are compared with equals on the literal, so a null or unknown tag sends
                // nothing further and the activity stays open.
                if ("tongbusuotijilu".equals(tag)) {
                    startGetLog(rxBleConnection);
                } else if ("tianjiazhiwen".equals(tag)) {

                } else if ("shanchuzhiwen".equals(tag)) {
                    startDelSelectFingerPassword(rxBleConnection);
                } else if ("tianjiabendimima".equals(tag)) {
                    startSetNativePassword(rxBleConnection);
                }else if ("shanchubendimima".equals(tag)) {
                    Log.e("cslsmm", "setSKEY 结束 开始删除密码");
                   startDelSelectNativePassword(rxBleConnection);
                }else if ("tongbubendimima".equals(tag)) {
                    startGetNativePasswordList(rxBleConnection);
                }else if ("tongbuzhiwen".equals(tag)) {
                    getFingerList(rxBleConnection);
                }else if ("jiaozhengshijian".equals(tag)) {
                    userBindDevice(rxBleConnection);
                }else if ("chongzhilinshimima".equals(tag)) {
                    resetTempPassword(rxBleConnection);
                }else if ("tongbucard".equals(tag)) {
                    getCardList(rxBleConnection);
                }else if ("shanchucard".equals(tag)) {
                    startDelSelectCard(rxBleConnection);
                }else if ("mimakaisuo".equals(tag)) {
                    startSendOpenLockPassword(rxBleConnection);
                }
            }

            @Override
            public void endFuncFailed(String errorString) {
                Log.e("cslsmm", "setSKEY endFuncFailed =" + errorString);
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {
            }

            @Override
            public void endFuncDataSuccess(String data) {
                Log.e("startLogind", "4");

            }
        }, key);
    }

/* 获得开锁记录*/
    private void startGetLog(RxBleConnection rxBleConnection) {
        // Each getLog call fetches one record. The success callback asks again until the lock
        // returns an empty body.
        BleFuncs.getLog(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
                Log.e("startLogind", "1");
            }

            @Override
            public void endFuncSuccess(String hexString) {
                Log.e("cslsmm ", "getLog hexString =" + hexString);
                // Characters 8 to 34 are the record body. Twenty-six zero characters mean no
                // records remain; any other body is kept and another record is requested.
                String body = hexString.substring(8, 34);
                if (!body.equals("00000000000000000000000000")) {
                    logList.add(hexString);
                    Log.e("cslsmm ", "还有数据则重发 startGetLog(connection)");
                    // Re-sends on the same connection, so logList grows by one frame per reply
                    // until the terminator arrives.
                    startGetLog(rxBleConnection);
                } else {
                    Runnable goToSuccess = new Runnable() {
                        @Override
                        public void run() {
                            setLog();
                        }

                    };
                    // The terminator reply hands control to setLog on the main thread, where the
                    // database work and finish take place.
                    uiHandler.post(goToSuccess);
                }
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {
                Log.e("startLogind", "4");
            }
        });
    }

/* 保存开锁记录*/
    private void setLog() {
        Log.e("cslsmm", "setLog保存开锁记录");
        // logList is copied and cleared first, so the loop works on a fixed snapshot and a later
        // sync starts empty.
        final List<String> lockRecord = new ArrayList<>();
        lockRecord.addAll(logList);
        Log.e("cslsmm ", "getLog logList =" + logList);
        Log.e("cslsmm ", "getLog lockRecord =" + lockRecord);
        logList.clear();

        SQLiteDatabase db = dbh.getWritableDatabase();
        /* 获得锁体ID*/
        int stid = 0;
        // Finds the lock row by its address. When none matches, stid stays 0 and records are saved
        // under 0.
        Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            stid = cursor.getInt(cursor.getColumnIndex("id"));
            Log.e("cslsmm", "锁体ID=" + stid);
        } else {
            Log.e("cslsmm", "锁体ID为空");
        }
        cursor.close();
        List<LockOpenLogModel> lockOpenLogModels = new ArrayList<>();
        Log.e("cslsmm ", "lockRecord.size() =" + lockRecord.size());

        for (int i = 0; i < lockRecord.size(); i++) {
            Log.e("cslsmm ", "lockRecord i =" + i);
            String record = lockRecord.get(i).toString();
            Log.e("cslsmm ", "lockRecord log =" + record);
            LockOpenLogModel lockOpenLogModel = new LockOpenLogModel();
            /*解析开锁结果*/
            lockOpenLogModel.setOpenRet(Integer.parseInt(record.substring(8, 9)));
            /*解析开锁方式*/
            int openType = Integer.parseInt(record.substring(9, 10));

            // Twelve characters identify who opened the lock. Their meaning depends on openType.
            String passwordid = record.substring(10, 22);
            String openUser = "";
            String password = "";
            String number = "";
            // Only types 3 and 4 are resolved. Any other type keeps empty user, password and
            // number strings and is saved as is.
            switch (openType) {
                case 3:
                    /* 指纹密码*/
                    Log.e("cslsmm ", "解析开锁方式：指纹开锁 fingertable");
                    // transID keeps characters 1, 3, 5 and 7 of the id, so the twelve-character id
                    // becomes a four-character fingerprint number matched against bh for this
                    // lock.
                    cursor = db.rawQuery("select * from fingertable where bh = ? and stid =" + stid, new String[]{transID(passwordid)});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        openUser = cursor.getString(cursor.getColumnIndex("mc"));
                        number = transID(passwordid);
                    } else {
                        // A fingerprint unknown to the table is logged under the anonymous user
                        // name, with its number still set from the id.
                        openUser = getString(R.string.user_name_anonymous);
                        number = transID(passwordid);
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String today = format.format(calendar.getTime());
                        ContentValues values = new ContentValues();
                        values.put("bh", number);
                        values.put("mc", openUser);
                        values.put("tjsj", today);
                        values.put("sfyx", 0);
                        values.put("stid", stid);
                    }
                    // For fingerprints, the password column holds a fixed label and not a secret.
                    password = getString(R.string.user_open_lock_finger);
                    openType = 3;
                    break;
                case 4:
                    /* 本地密码*/
                    Log.e("cslsmm ", "解析开锁方式：本地密码 passwordtable");
                    // Removing "F" padding leaves the password followed by a four-character id.
                    // For example "123456FF0005" becomes "1234560005", split into id "0005" and
                    // password "123456".
                    passwordid = passwordid.replace("F", "");
                    String Id = passwordid.substring(passwordid.length() - 4, passwordid.length());
                    number = Id;
                    password = passwordid.substring(0, passwordid.length() - 4);
                    // The first character of the id selects the kind: 1 temporary password, 0
                    // local password, 2 card, 3 a local-password row logged as type 7.
                    if (Id.substring(0, 1).equals("1")) {
                        openType = 5;
                        // Temporary passwords are matched on their value, not on a number, and the
                        // number column gets a fixed label.
                        cursor = db.rawQuery("select * from passwordtable where mmlx = 5 and mm = ? and stid =" + stid, new String[]{password});
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            openUser = cursor.getString(cursor.getColumnIndex("mc"));
                            number = getString(R.string.temp_password_no_number);
                        } else {
                            openUser = getString(R.string.user_name_anonymous);
                            number = getString(R.string.temp_password_no_number);
                        }
                    } else if (Id.substring(0, 1).equals("0")) {
                        // A known local password gets its stored value refreshed from the log. An
                        // unknown one is inserted as anonymous and disabled, with that password.
                        number = Id;
                        openType = 4;
                        cursor = db.rawQuery("select * from passwordtable where mmlx = 4 and bh = ? and stid =" + stid, new String[]{number});
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            openUser = cursor.getString(cursor.getColumnIndex("mc"));
                            // openUser comes from the row read just above, so the update only
                            // changes the stored password value.
                            db.execSQL("update passwordtable set mm = ? where mmlx = 4 and bh = ? and stid =" + stid, new Object[]{password, number});
                        } else {
                            openUser = getString(R.string.user_name_anonymous);
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            String today = format.format(calendar.getTime());
                            ContentValues values = new ContentValues();
                            values.put("bh", number);
                            values.put("mc", openUser);
                            values.put("mm", password);
                            values.put("tjsj", today);
                            values.put("sfyx", 0);
                            values.put("mmlx", 4);
                            values.put("stid", stid);
                            db.insert("passwordtable", null, values);
                        }
                    } else if (Id.substring(0, 1).equals("2")) {
                        // The kind digit is replaced with 0. For example id "2007" becomes "0007",
                        // which is then looked up in cardtable.
                        Id = "0" + passwordid.substring(passwordid.length() - 3, passwordid.length());
                        number = Id;
                        cursor = db.rawQuery("select * from cardtable where bh = ? and stid =" + stid, new String[]{number});
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            openUser = cursor.getString(cursor.getColumnIndex("mc"));
                        } else {
                            openUser = getString(R.string.user_name_anonymous);
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            String today = format.format(calendar.getTime());
                            ContentValues values = new ContentValues();
                            values.put("bh", number);
                            values.put("mc", openUser);
                            values.put("tjsj", today);
                            values.put("sfyx", 0);
                            values.put("stid", stid);
                            // An unknown card is added as an anonymous, disabled row, so the card
                            // list shows it after the sync.
                            db.insert("cardtable", null, values);
                        }
                        password = getString(R.string.user_open_lock_card);
                        openType = 6;
                    } else if (Id.substring(0, 1).equals("3")) {
                        // Mapped the same way as a card id, but looked up and stored as a type 4
                        // row in passwordtable, while the log entry gets type 7.
                        Id = "0" + passwordid.substring(passwordid.length() - 3, passwordid.length());
                        number = Id;
                        openType = 7;
                        cursor = db.rawQuery("select * from passwordtable where mmlx = 4 and bh = ? and stid =" + stid, new String[]{number});
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            openUser = cursor.getString(cursor.getColumnIndex("mc"));
                            db.execSQL("update passwordtable set mm = ? where mmlx = 4 and bh = ? and stid =" + stid, new Object[]{password, number});
                        } else {
                            openUser = getString(R.string.user_name_anonymous);
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            String today = format.format(calendar.getTime());
                            ContentValues values = new ContentValues();
                            values.put("bh", number);
                            values.put("mc", openUser);
                            values.put("mm", password);
                            values.put("tjsj", today);
                            values.put("sfyx", 0);
                            values.put("mmlx", 4);
                            values.put("stid", stid);
                            db.insert("passwordtable", null, values);
                        }
                    }
                    break;

            }
            lockOpenLogModel.setOpenUser(openUser);
            lockOpenLogModel.setPassword(password);
            lockOpenLogModel.setUserNumber(number);
            lockOpenLogModel.setOpenType(openType);
            // Characters 22 to 34 hold six two-digit fields in the order seconds, minutes, hour,
            // day, month, year. They are reversed into "YY-MM-DD hh:mm:ss".
            String date = record.substring(32, 34) + "-" + record.substring(30, 32) + "-" + record.substring(28, 30) + " " + record.substring(26, 28) + ":" + record.substring(24, 26) + ":" + record.substring(22, 24);
            Log.e("cslsmm ", "解析日期 date" + date);
            // The two-digit year gets "20" put in front, giving a full four-digit year.
            lockOpenLogModel.setLogDate("20"+date);


            // One row per record. stid ties it to the lock found above, and ksfs holds the
            // resolved openType.
            String sql = "insert into  openlockrecordtable(kssj,ksyh,ksfs," +
                    "ksjg,yhbh,yhmm,stid)values(?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{lockOpenLogModel.getLogDate(), lockOpenLogModel.getOpenUser(),
                    lockOpenLogModel.getOpenType(), lockOpenLogModel.getOpenRet(),
                    lockOpenLogModel.getUserNumber(), lockOpenLogModel.getPassword(), stid});
            lockOpenLogModels.add(lockOpenLogModel);
            cursor.close();
        }

        cursor.close();
        db.close();
        // An empty snapshot reports isSuccess false with a "no report" toast; otherwise isSuccess
        // is true. Both paths return result code 1 and finish.
        if (lockOpenLogModels.size() <= 0){
            ShowTipMessage.show_toast(R.string.open_lock_no_report,context);
            Intent intentEdit = new Intent();
            intentEdit.putExtra("isSuccess", false);
            setResult(1, intentEdit);
            finish();
        }else {
            ShowTipMessage.show_toast(R.string.report_sync_success,context);
            Intent intentEdit = new Intent();
            intentEdit.putExtra("isSuccess", true);
            setResult(1, intentEdit);
            finish();
        }
    }

/*  同步本地密码*/
    private void startGetNativePasswordList(RxBleConnection rxBleConnection) {
        BleFuncs.getLocalPasswordList(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
                // Cleared at the start of the request, so the empty-list check below reflects only
                // this request's data.
                tempList.clear();
            }

            @Override
            public void endFuncSuccess(String hexString) {
                // The all-zero body marks the end of the list. Entry data arrives separately
                // through endFuncDataSuccess.
                String body = hexString.substring(8, 34);
                if (body.equals("00000000000000000000000000")) {
                    Runnable goToSuccess = new Runnable() {
                        @Override
                        public void run() {
                            // The check runs when the posted task executes. If
                            // analysisLocalPassword has filled tempList by then, it has already
                            // synced and finished, and the table is left alone.
                            if (tempList.size() <= 0) {
                                SQLiteDatabase db = dbh.getWritableDatabase();
                                Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                                cursor.moveToFirst();
                                int id = cursor.getInt(cursor.getColumnIndex("id"));
                                cursor.close();
                                // The lock holds no local passwords, so every type 4 row for this
                                // lock is removed.
                                db.execSQL("delete from passwordtable where mmlx = 4 and stid = " + id);
                                db.close();
                                ShowTipMessage.show_toast(R.string.read_local_password_null,context);
                                Intent intentEdit = new Intent();
                                intentEdit.putExtra("isSuccess", false);
                                setResult(1, intentEdit);
                                finish();
                            }
                        }
                    };
                    uiHandler.post(goToSuccess);

                }
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {
                analysisLocalPassword(data);
            }
        });
    }

/* 解析本地密码*/
    private void analysisLocalPassword(String data) {
        // The first five characters are a decimal length. For a count text of "00016", 32
        // characters follow, read as 16 / 4 = 4 entries of 8 characters each.
        String countText = data.substring(0, 5);
        int len = Integer.parseInt(countText);
        String entries = data.substring(5, 5 + len + len);
        tempList.clear();
        // Each 8-character entry is cut to 4 characters by transID, such as "31323334" to "1234".
        for (int i = 0; i < len / 4; i++) {
            String pwdId = entries.substring(0 + i * 8, 8 * (i + 1));
            pwdId = transID(pwdId);
            tempList.add(pwdId);
        }
        // When fewer than 4 is given as the length, no entries are parsed and nothing happens
        // here; the terminator path handles the empty case.
        if (tempList.size() > 0) {
            SQLiteDatabase db = dbh.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            cursor = db.rawQuery("select * from passwordtable where mmlx = 4 and stid = " + id, null);
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so one moveToNext per iteration visits
                // each row once.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    String bh = cursor.getString(cursor.getColumnIndex("bh"));
                    boolean notOnLock = true;
                    for (int j = 0; j < tempList.size(); j++) {
                        if (tempList.get(j).toString().equals(bh)) {
                            notOnLock = false;
                            break;
                        }
                    }
                    // A stored local password whose number the lock no longer lists is deleted.
                    if (notOnLock) {
                        db.execSQL("delete from passwordtable where mmlx = 4 and bh = ? and stid = " + id, new Object[]{bh});
                    }
                }
            }
            // Each number the lock lists but the table lacks is added as an anonymous, disabled
            // row with today's date.
            for (int j = 0; j < tempList.size(); j++) {
                cursor = db.rawQuery("select * from passwordtable where mmlx = 4 and stid = " + id + " and bh = ?", new String[]{tempList.get(j).toString()});
                if (cursor.getCount() <= 0) {
                    LocalPasswordModel lpm = new LocalPasswordModel();
                    lpm.setStid(id);
                    lpm.setUserNumber(tempList.get(j).toString());
                    lpm.setUserName(LocalComunicationActivity.this.getString(R.string.user_name_anonymous));
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String today = format.format(calendar.getTime());
                    lpm.setStartTime(today);
                    // The list reply carries only numbers, so new rows get an empty password.
                    lpm.setUserPassword("");
                    lpm.setEnable(0);
                    lpm.setType(4);
                    ContentValues values = new ContentValues();
                    values.put("bh", lpm.getUserNumber());
                    values.put("mc", lpm.getUserName());
                    values.put("mm", lpm.getUserPassword());
                    values.put("tjsj", lpm.getStartTime());
                    values.put("sfyx", lpm.getEnable());
                    values.put("mmlx", lpm.getType());
                    values.put("stid", lpm.getStid());
                    db.insert("passwordtable", null, values);
                }
            }
            cursor.close();
            db.close();
            // Reaching here means the lock listed at least one entry, so success is reported and
            // the activity closes.
            Intent intent = new Intent();
            intent.putExtra("isSuccess", true);
            setResult(1, intent);
            finish();
        }
    }

/* 添加本地密码*/
    private void startSetNativePassword(RxBleConnection rxBleConnection) {

        // The password is sent through transASKII, so "1234" goes out as "31323334".
        BleFuncs.setLocalPassword(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
            }

            @Override
            public void endFuncSuccess(final String hexString) {
                Log.e("cslsmm", "添加本地密码endFuncSuccess:" + hexString);
                Runnable goToSuccess = new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful ACK continues. Characters 8 to 16 of the reply hold
                        // the slot id the lock assigned, which savePassword turns into the row
                        // number.
                        if (BleDefine.isACKSuccessed(hexString, BleDefine.COMMAND_SET_LOCAL_PASSWORD_Done)) {
                            Log.e("cslsmm", "endFuncSuccess:" + hexString);
                            localPasswordId = hexString.substring(8, 16);
                            setMiMa();

                        }
                    }
                };
                uiHandler.post(goToSuccess);

            }

            @Override
            public void endFuncFailed(final String errorString) {
                Log.e("cslsmm", "添加本地密码endFuncFailed:" + errorString);
                 // Only the first failure is handled here. Clearing the flag also stops
                 // communicationFailedTip from showing a second dialog; the general failure
                 // branch below sets it again so that its own call shows the one dialog.
                 if(isFirstCommFailed) {
                      if (isConnected()) {
                          triggerDisconnect();
                      }
                     isFirstCommFailed = false;
                     Runnable showFailure = new Runnable() {
                         @Override
                         public void run() {
                             // The isACKFailed32 case shows its dialog and returns result code 1
                             // with an empty intent.
                             if (BleDefine.isACKFailed32(errorString, BleDefine.COMMAND_SET_LOCAL_PASSWORD_Done)) {
                                 ShowTipMessage.createHitDialogOK(context, "本地密码已满!", new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         Intent intent = new Intent();
                                         setResult(1, intent);
                                         finish();
                                     }
                                 });
                             }  else {
                                 // A plain ACK failure shows a retry dialog and finishes without
                                 // setting a result.
                                 if (BleDefine.isACKFailed(errorString, BleDefine.COMMAND_SET_LOCAL_PASSWORD_Done)) {
                                     ShowTipMessage.createHitDialogOK(context, "添加失败，请重试!", new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                             finish();
                                         }
                                     });
                                 }else {
                                     // Any other failure sets the flag back so
                                     // communicationFailedTip shows its general dialog.
                                     isFirstCommFailed = true;
                                     communicationFailedTip();
                                 }
                             }
                         }

                     };
                     uiHandler.post(showFailure);

                 }

            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {

            }
        }, transASKII(pwd));
    }
/* 设置本地密码*/
    private void setMiMa() {
        // The toast shows the password that was set.
        ShowTipMessage.show_toast(getString(R.string.pwd_set_success_tip) + "【" + pwd + "】",context);
        // The row is written before finishing, so the caller sees it as soon as it resumes.
        savePassword();

        setResult(1, new Intent());
        finish();
    }
/* 存储本地密码*/
    private void savePassword() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(calendar.getTime());
        SQLiteDatabase db = dbh.getWritableDatabase();
        int id;
        Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
        cursor.moveToFirst();
        id = cursor.getInt(cursor.getColumnIndex("id"));
        // An existing row with the same number is deleted first, so the insert below replaces it
        // and the number is not duplicated.
        cursor = db.rawQuery("select * from passwordtable where mmlx = 4 and stid = " + id + " and bh = ?", new String[]{transID(localPasswordId)});
        if (cursor.getCount() > 0) {
            db.execSQL("delete from passwordtable where mmlx = 4 and bh = ? and stid = " + id, new Object[]{transID(localPasswordId)});
        }
        cursor.close();
        ContentValues values = new ContentValues();
        // The assigned id goes through transID, giving the same four-character form the list sync
        // produces, so later syncs match this row.
        values.put("bh", transID(localPasswordId));
        values.put("mc", pwd_name);
        values.put("mm", pwd);
        values.put("tjsj", today);
        values.put("sfyx", 0);
        values.put("mmlx", 4);
        values.put("stid", id);
        db.insert("passwordtable", null, values);
        db.close();
    }
/* 发送开锁密码*/
    private void startSendOpenLockPassword(RxBleConnection rxBleConnection) {
        // Sends the password in transASKII form. Success returns result code 1 with no extras.
        BleFuncs.sendOpenLockPassword(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {

            }
        },transASKII(pwd));
    }

/* 删除本地密码*/
    private void startDelSelectNativePassword(RxBleConnection rxBleConnection) {
        BleFuncs.delSelectNativePassword(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                // The local row is removed only when the ACK reports success. Any other success
                // reply leaves the row and the activity open.
                if (BleDefine.isACKSuccessed(hexString, BleDefine.COMMAND_DEL_SELECT_LOCAL_PASSWORD)) {
                    Log.e("cslsmm", "删除本地密码  endFuncSuccess ");
                    SQLiteDatabase db = dbh.getWritableDatabase();
                    Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                    cursor.moveToFirst();
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    cursor.close();
                    // selectId is used as the row number, so it must be in the same four-character
                    // form the sync stores.
                    db.execSQL("delete from passwordtable where mmlx = 4 and bh = ? and stid = " + id, new Object[]{selectId});
                    db.close();
                    Intent intent = new Intent();
                    setResult(1, intent);
                    Log.e("cslsmm", "setResult(1 , intent) finish();");
                    finish();
                }

            }

            @Override
            public void endFuncFailed(final String errorString) {
                Log.e("cslsmm", "endFuncFailed:" + errorString);
                if (isConnected()) {
                    triggerDisconnect();
                }
               // The dialogs must be built on the UI thread, so the ACK checks run inside
               // runOnUiThread.
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if (BleDefine.isACKFailed(errorString, BleDefine.COMMAND_DEL_SELECT_LOCAL_PASSWORD)){
                           ShowTipMessage.createHitDialogOK(context, "删除本地密码失败，请重试!", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   finish();
                               }
                           });
                       }else if (BleDefine.isACKFailed32(errorString, BleDefine.COMMAND_DEL_SELECT_LOCAL_PASSWORD)) {
                           SQLiteDatabase db = dbh.getWritableDatabase();
                           Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                           cursor.moveToFirst();
                           int id = cursor.getInt(cursor.getColumnIndex("id"));
                           cursor.close();
                           db.execSQL("delete from passwordtable where mmlx = 4 and bh = ? and stid = " + id, new Object[]{selectId});
                           db.close();
                           ShowTipMessage.createHitDialogOK(context, "本地密码不存在", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   Intent intent = new Intent();
                                   setResult(1, intent);
                                   Log.e("cslsmm", "setResult(1 , intent) finish();");
                                   finish();
                               }
                           });
                       }

                   }
               });

            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {

            }
        }, transASKII(selectId) + "00000000000000000000");
    }

    /* 同步卡片*/
    private void getCardList(RxBleConnection rxBleConnection) {
        BleFuncs.getCardList(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
                // Cleared when the request starts, so the empty check below only sees this
                // request's cards.
                tempList.clear();
            }

            @Override
            public void endFuncSuccess(String hexString) {
                // An all-zero body ends the list. The posted check clears the card table only if
                // no card entries were parsed by then.
                String body = hexString.substring(8, 34);
                if (body.equals("00000000000000000000000000")) {
                    Runnable goToSuccess = new Runnable() {
                        @Override
                        public void run() {
                            if (tempList.size() <= 0) {
                                SQLiteDatabase db = dbh.getWritableDatabase();
                                Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                                cursor.moveToFirst();
                                int id = cursor.getInt(cursor.getColumnIndex("id"));
                                cursor.close();
                                // The lock reports no cards, so every card row for this lock is
                                // removed.
                                db.execSQL("delete from cardtable where stid = " + id);
                                db.close();
                                ShowTipMessage.show_toast(R.string.read_local_card_null,context);
                                Intent intentEdit = new Intent();
                                intentEdit.putExtra("isSuccess", false);
                                setResult(1, intentEdit);
                                finish();
                            }
                        }
                    };
                    uiHandler.post(goToSuccess);

                }
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {
                analysisCardData(data);
            }
        });
    }
/* 解析卡片*/
    private void analysisCardData(String data) {

        // Uses the same layout as the local-password list: a five-digit decimal length, then len /
        // 4 entries of 8 characters each.
        String countText = data.substring(0, 5);
        int len = Integer.parseInt(countText);
        String entries = data.substring(5, 5 + len + len);
        tempList.clear();
        String pwdIds =null;
        for (int i = 0; i < len / 4; i++) {
            String pwdid = entries.substring(0 + i * 8, 8 * (i + 1));
            // Any exception in transID records the entry as "0000", so one bad entry does not stop
            // parsing.
            try {
            pwdid = transID(pwdid);

                pwdIds=pwdid;
            } catch (Exception e)
            {
                pwdIds = "0000";
            }
            tempList.add(pwdIds);
        }
        if (tempList.size() > 0) {
            SQLiteDatabase db = dbh.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            // Card rows whose number the lock no longer lists are deleted.
            cursor = db.rawQuery("select * from cardtable where stid = " + id, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    String bh = cursor.getString(cursor.getColumnIndex("bh"));
                    boolean notOnLock = true;
                    for (int j = 0; j < tempList.size(); j++) {
                        if (tempList.get(j).toString().equals(bh)) {
                            notOnLock = false;
                            break;
                        }
                    }
                    if (notOnLock) {
                        db.execSQL("delete from cardtable where bh = ? and stid = " + id, new Object[]{bh});
                    }
                }
            }
            cursor.close();
            // Numbers the lock lists but the table lacks are inserted as anonymous, disabled cards
            // dated today.
            for (int j = 0; j < tempList.size(); j++) {
                cursor = db.rawQuery("select * from cardtable where stid = " + id + " and bh = ?", new String[]{tempList.get(j).toString()});
                cursor.moveToNext();
                // Only the row count decides; the row the cursor moved to is not read.
                if (cursor.getCount() <= 0) {
                    CardModel card = new CardModel();
                    card.setStid(id);
                    card.setUserNumber(tempList.get(j).toString());
                    card.setUserName(context.getString(R.string.user_name_anonymous));
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String today = format.format(calendar.getTime());
                    card.setStartTime(today);
                    card.setEnable(0);
                    ContentValues values = new ContentValues();
                    values.put("bh", card.getUserNumber());
                    values.put("mc", card.getUserName());
                    values.put("tjsj", card.getStartTime());
                    values.put("sfyx", card.getEnable());
                    values.put("stid", card.getStid());
                    db.insert("cardtable", null, values);
                }
                cursor.close();
            }
            db.close();
            // Reached only when at least one card entry was parsed; reports success and finishes.
            Intent intent = new Intent();
            intent.putExtra("isSuccess", true);
            setResult(1, intent);
            finish();
        }
    }
/* 同步指纹*/
    private void getFingerList(RxBleConnection rxBleConnection) {
        BleFuncs.getFingerList(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
                // Cleared when the request starts, so the empty check only sees this request's
                // fingerprints.
                tempList.clear();
            }

            @Override
            public void endFuncSuccess(String hexString) {
                Log.e("cslsmm", "同步指纹列表 endFuncSuccess:" + hexString);
                String body = hexString.substring(8, 34);
                // An all-zero body ends the list. If no fingerprint entries were parsed by the
                // time the posted check runs, all fingerprint rows for the lock are removed.
                if (body.equals("00000000000000000000000000")) {
                    Log.e("cslsmm", "同步指纹列表 数据为0清空数据库 endFuncSuccess222:" + body);
                    Runnable goToSuccess = new Runnable() {
                        @Override
                        public void run() {
                            if (tempList.size() <= 0) {
                                SQLiteDatabase db = dbh.getWritableDatabase();
                                Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                                cursor.moveToFirst();
                                int id = cursor.getInt(cursor.getColumnIndex("id"));
                                cursor.close();
                                db.execSQL("delete from fingertable where stid = " + id);
                                db.close();
                                ShowTipMessage.show_toast(R.string.read_local_finger_null,context);
                                Intent intentEdit = new Intent();
                                intentEdit.putExtra("isSuccess", false);
                                setResult(1, intentEdit);
                                finish();
                            }
                        }
                    };
                    uiHandler.post(goToSuccess);

                }
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {
                Log.e("cslsmm", "同步指纹列表 endFuncDataSuccess:" + data);
                analysisFingerData(data);
            }
        });
    }
/* 解析指纹*/
    private void analysisFingerData(String data) {
        // Same layout as the card list: a five-digit decimal length, then len / 4 eight-character
        // entries, each reduced by transID.
        String countText = data.substring(0, 5);
        int len = Integer.parseInt(countText);
        Log.e("cslsmm", "同步指纹列表 analysisFingerData:len=" + len);
        String entries = data.substring(5, 5 + len + len);
        Log.e("cslsmm", "同步指纹列表 analysisFingerData: date=" + entries);
        tempList.clear();
        for (int i = 0; i < len / 4; i++) {
            String pwdId = entries.substring(0 + i * 8, 8 * (i + 1));
            String pwdids = null;
            // Any exception in transID records the entry as "0000" so parsing carries on.
            try {
            pwdId = transID(pwdId);
                pwdids = pwdId;
            } catch (Exception e)
            {
                pwdids = "0000";
            }

            Log.e("cslsmm", "同步指纹列表 analysisFingerData: pwdid=" + pwdids);
            tempList.add(pwdids);
        }
        Log.e("cslsmm", "同步指纹列表 analysisFingerData: tempList.size()=" + tempList.size());
        if (tempList.size() > 0) {
            SQLiteDatabase db = dbh.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
            // Fingerprint rows whose number the lock does not list are deleted.
            cursor = db.rawQuery("select * from fingertable where stid = " + id, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    String bh = cursor.getString(cursor.getColumnIndex("bh"));
                    Log.e("cslsmm", "同步指纹列表 analysisFingerData: zwbh=" + bh);
                    boolean notOnLock = true;
                    for (int j = 0; j < tempList.size(); j++) {
                        if (tempList.get(j).toString().equals(bh)) {
                            notOnLock = false;
                            break;
                        }
                    }
                    if (notOnLock) {
                        db.execSQL("delete from fingertable where bh = ? and stid = " + id, new Object[]{bh});
                    }
                }
            }
            cursor.close();
            // Numbers the lock lists but the table lacks are inserted as anonymous, disabled
            // fingerprints dated today.
            for (int j = 0; j < tempList.size(); j++) {
                cursor = db.rawQuery("select * from fingertable where stid = " + id + " and bh = ?", new String[]{tempList.get(j).toString()});
                cursor.moveToNext();
                if (cursor.getCount() <= 0) {
                    FingerModel finger = new FingerModel();
                    finger.setStid(id);
                    finger.setUserNumber(tempList.get(j).toString());
                    finger.setUserName(getString(R.string.user_name_anonymous));
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String today = format.format(calendar.getTime());
                    finger.setStartTime(today);
                    finger.setEnable(0);
                    ContentValues values = new ContentValues();
                    values.put("bh", finger.getUserNumber());
                    values.put("mc", finger.getUserName());
                    values.put("tjsj", finger.getStartTime());
                    values.put("sfyx", finger.getEnable());
                    values.put("stid", finger.getStid());
                    Log.e("cslsmm", "同步指纹列表 analysisFingerData: lpm.getUserNumber()=" + finger.getUserNumber());
                    db.insert("fingertable", null, values);
                }
                cursor.close();
            }
            // Reached only when at least one fingerprint was parsed; reports success and finishes.
            db.close();
            Intent intent = new Intent();
            intent.putExtra("isSuccess", true);
            setResult(1, intent);
            finish();
        }
    }
/* 删除选定卡片*/
    private void startDelSelectCard(RxBleConnection rxBleConnection) {
        BleFuncs.delSelectCard(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
            }

            @Override
            public void endFuncSuccess(String hexString) {
                // This path checks no ACK; any endFuncSuccess removes the selected card row and
                // returns result code 1.
                Runnable goToSuccess = new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDatabase db = dbh.getWritableDatabase();
                        Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                        cursor.moveToFirst();
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        cursor.close();
                        db.execSQL("delete from cardtable where bh = ? and stid = " + id, new Object[]{selectId});
                        db.close();
                        Intent intent = new Intent();
                        setResult(1, intent);
                        finish();
                    }

                };
                // Posted to handler, which onCreate created on the main thread, so the database
                // work and finish run on the UI thread.
                handler.post(goToSuccess);


            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {

            }
        }, transASKII(selectId)  + "00000000000000000000");
    }

/*  删除选定的指纹密码 */
    private void startDelSelectFingerPassword(RxBleConnection rxBleConnection) {
        BleFuncs.delSelectFingerPassword(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
            }

            @Override
            public void endFuncSuccess(final String hexString) {

                // The local row is removed only when the lock confirms the delete with a
                // successful ACK.
                if (BleDefine.isACKSuccessed(hexString, BleDefine.COMMAND_DEL_SELECT_FINGER_PASSWORD)) {
                    Log.e("cslsmm", "isACKSuccessed:"+hexString);
                    Runnable goToSuccess = new Runnable() {
                        @Override
                        public void run() {
                            SQLiteDatabase db = dbh.getWritableDatabase();
                            Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                            cursor.moveToFirst();
                            int id = cursor.getInt(cursor.getColumnIndex("id"));
                            cursor.close();
                            db.execSQL("delete from fingertable where bh = ? and stid = " + id, new Object[]{selectId});
                            db.close();
                            Intent intent = new Intent();
                            setResult(1, intent);
                            Log.e("cslsmm", "setResult: 1");
                            finish();
                        }
                    };
                    handler.post(goToSuccess);

                }
            }

            @Override
            public void endFuncFailed(final String errorString) {
                Log.e("cslsmm", "endFuncFailed:" + errorString);
                if (isConnected()) {
                    triggerDisconnect();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A plain ACK failure shows a retry dialog and finishes without setting a
                        // result.
                        if (BleDefine.isACKFailed(errorString, BleDefine.COMMAND_DEL_SELECT_FINGER_PASSWORD)){
                            ShowTipMessage.createHitDialogOK(context, "删除指纹失败，请重试!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        }else if (BleDefine.isACKFailed32(errorString, BleDefine.COMMAND_DEL_SELECT_FINGER_PASSWORD)) {
                            Log.e("cslsmm", "删除指纹失败: sql删除指纹,列表中删除");
                            SQLiteDatabase db = dbh.getWritableDatabase();
                            Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{macAddr});
                            cursor.moveToFirst();
                            int id = cursor.getInt(cursor.getColumnIndex("id"));
                            cursor.close();
                            db.execSQL("delete from fingertable where bh = ? and stid = " + id, new Object[]{selectId});
                            db.close();
                            Log.e("cslsmm", "删除指纹失败: sql删除指纹,列表中删除 end");
                            ShowTipMessage.createHitDialogOK(context, "指纹不存在！", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    setResult(1, intent);
                                    Log.e("cslsmm", "setResult: 1");
                                    finish();
                                }
                            });
                        }

                    }
                });

            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {

            }
        }, transASKII(selectId) + "00000000000000000000");
    }

    /**
     * 校准时间
     */
    private void userBindDevice(RxBleConnection rxBleConnection) {
        Log.e("bangding", "7");
        // Starts the calibration chain: lockLogin, then setRTC, getSeedC, getMacAddr and setSeedB.
        // Each step starts from the previous step's success, and any failure goes to
        // communicationFailedTip.
        BleFuncs.lockLogin(rxBleConnection, new BleFuncCallback() {

            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                setRTC(rxBleConnection);
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {

            }

            @Override
            public void endFuncDataSuccess(String data) {
            }
        });
    }

    /**
     * 设置当前时间
     */
    private void setRTC(RxBleConnection rxBleConnection) {
        Log.e("bangding", "8");
        Log.e("testServerTime3", rtcTime );
        // Sends the same rtcTime that resetRTC used, then reads seed C.
        BleFuncs.setRTC(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
            }

            @Override
            public void endFuncSuccess(String hexString) {
                getSeedC(rxBleConnection);
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {
            }

            @Override
            public void endFuncDataSuccess(String data) {
            }
        }, rtcTime);
    }
    /**
     * 重置临时密码
     *
     * @param rxBleConnection
     */
    private void resetTempPassword(RxBleConnection rxBleConnection) {
        // initData must run first, since the package payload is built from the hex and hexPostion
        // it fills.
        initData();
        // The payload is the 200-number hex string followed by the rotated position string.
        BleFuncs.setPasswordPackage(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
            }

            @Override
            public void endFuncSuccess(String hexString) {
                // resetDone only sends its command. This method carries on without waiting for it,
                // saves the new data and finishes.
                resetDone(rxBleConnection);
                saveNewTempPassword();
                Intent intent = new Intent();
                intent.putExtra("isSuccess", true);
                setResult(1, intent);
                finish();
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {
            }

            @Override
            public void endFuncDataSuccess(String data) {
            }
        }, hex + hexPostion);
    }

/* 重置完毕*/
    private void resetDone(RxBleConnection rxBleConnection) {
        // Its success callback does nothing; only a failure is reported.
        BleFuncs.resetDone(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {
            }

            @Override
            public void endFuncSuccess(String hexString) {
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {
            }

            @Override
            public void endFuncDataSuccess(String data) {
            }
        });
    }

    /**
     * 获得随机数C
     *
     * @param rxBleConnection
     */
    private void getSeedC(RxBleConnection rxBleConnection) {
        Log.e("bangding", "9");
        BleFuncs.getSeedC(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                // Characters 8 to 36 of the reply, 28 hex characters, are kept as seed C.
                seedC = hexString.substring(8, 36);
                Log.e("cslsmm", "getSeedC =" + seedC);
                getMacAddr(rxBleConnection);
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {
            }

            @Override
            public void endFuncDataSuccess(String data) {
            }
        });
    }

    /* 读取Mac地址*/
    private void getMacAddr(RxBleConnection rxBleConnection) {
        Log.e("bangding", "10");
        BleFuncs.getMacAddr(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                // macAddr is replaced by the 12 hex characters the lock reports. setSeedB uses
                // this value as the preferences key.
                macAddr = hexString.substring(8, 20);
                Log.e("cslsmm", "save macAddr:" + macAddr);
                setSeedB(rxBleConnection);
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {
            }

            @Override
            public void endFuncDataSuccess(String data) {
            }
        });

    }

    /**
     * 设置随机数B
     *
     * @param rxBleConnection
     */
    private void setSeedB(RxBleConnection rxBleConnection) {
        Log.e("cslsmm bangding", "11");
        // DateUtil.date2BCD turns the current time into BCD digits, so seed B changes with every
        // calibration.
        seedB = DateUtil.date2BCD(System.currentTimeMillis());
        Log.e("cslsmm", "getSeedB =" + seedB);
        BleFuncs.setSeedB(rxBleConnection, new BleFuncCallback() {
            @Override
            public void startFunc() {

            }

            @Override
            public void endFuncSuccess(String hexString) {
                // Once seed B is accepted, the new clock, seeds and MAC are stored in bleKeyModel.
                // A later resetRTC rebuilds the session key from this stored model.
                resetDone(rxBleConnection);
                bleKeyModel.setMacaddr(macAddr.toUpperCase());
                bleKeyModel.setRtc(rtcTime);
                bleKeyModel.setSeedc(seedC);
                bleKeyModel.setSeedb(seedB);
                PreferenceUtil.instance(context).setBleKeyModelByMacAdd(macAddr,bleKeyModel);
                Intent intentMain = new Intent();
                intentMain.putExtra("isSuccess", true);
                setResult(1, intentMain);
                finish();
            }

            @Override
            public void endFuncFailed(String errorString) {
                communicationFailedTip();
            }

            @Override
            public void data2cmdError() {
            }

            @Override
            public void endFuncDataSuccess(String data) {
            }
        }, seedB);
    }
    /**
     * 在设置随机数 之前 产生新的密码组合
     */
    private void initData()
    {
        // Fills the 200 random numbers and a random position, then hex-encodes both for the lock.
        num200 = GetRandomUtils.shengcheng(200);
        hex = GetRandomUtils.getHexString(num200);
        position = GetRandomUtils.shengcheng();
        hexPostion = GetRandomUtils.getPosition(position);
        String firstTwo = hexPostion.substring(0, 2);
        // The first two characters move to the end. For example "ABCDEF" becomes "CDEFAB".
        hexPostion = hexPostion.substring(2) + firstTwo;
    }
    /**
     * 保存新的临时密码数据组合
     */
    private void saveNewTempPassword()
    {
        TempPasswordModel tempPasswordModel = new TempPasswordModel();
        // Stores the same position and numbers that were sent, so they match what the lock now
        // holds.
        tempPasswordModel.setPosition(position);
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < num200.length; i++) {
            list.add(num200[i]);
        }
        tempPasswordModel.setTempPswdArray(list);
        // Stored under the MAC plus "temp", and an int of 1 under the MAC plus "DeleteTemp".
        PreferenceUtil.instance(context).setTempPswd(macAddr+"temp",tempPasswordModel);
        PreferenceUtil.instance(context).setInt(macAddr+"DeleteTemp",1);
    }

    //每个字符前加"3"，转成其ASCII码的十六进制形式
    private String transASKII(String s) {
        // For each decimal digit, "3" plus the digit is that digit's ASCII code in hex: "123"
        // becomes "313233". A null input throws.
        String askii = "";
        for (int i = 0; i < s.length(); i++) {
            askii = askii + "3" + s.substring(i, i + 1);
        }
        return askii;
    }

    //转换ID除去无效的字节
    private String transID(String s) {

        // Keeps characters 1, 3, 5 and 7, reversing transASKII for digits: "31323334" becomes
        // "1234". Input shorter than 8 characters throws.
        return s.substring(1, 2) + s.substring(3, 4) + s.substring(5, 6) + s.substring(7, 8);
    }

    /**
     * 蓝牙通讯失败报错,且finish事件,只报错一次.
     */
    private void communicationFailedTip() {
        Log.e("cslsmm", "communicationFailedTip isFirstCommFailed =" + isFirstCommFailed);
        // Returns once the dialog has already been triggered or the activity is closing, so a
        // burst of failures gives a single dialog.
        if (!isFirstCommFailed || isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    triggerDisconnect();
                }
                // The flag is cleared inside the UI runnable, just before the dialog is built.
                isFirstCommFailed = false;
                // The animation is hidden so the dialog is the only feedback. Dismissing the
                // dialog finishes the activity.
                imgvPrompt.setVisibility(View.GONE);
                ShowTipMessage.createHitDialogOK(context, getString(R.string.bluetooth_communication_falied), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                });
            }
        });
    }
}
