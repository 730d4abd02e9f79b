/*
 * Resets a lock's Bluetooth key over BLE. A click on the reset button opens
 * LocalComunicationActivity for a result, and a returned MAC address sets a flag that onResume
 * reads to start connecting. bindBle counts down the retry budget and opens the connection. When
 * the connection arrives, the BleFuncs callbacks chain the commands, and the collected RTC, seeds
 * and MAC are stored in a BleKeyModel saved by MAC address. isJiaoHuFinished is set true only
 * after that save and decides whether UIThread shows success or failure. connectionTimes set to -1
 * by cancel or onStop stops further retries.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.androidble.BleFuncCallback;
import com.dralefen.blisslock.androidble.BleFuncs;
import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.component.BindNewDeviceDialog;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerLockResetBleSecretKeyComponent;
import com.dralefen.blisslock.component.daggercomponent.LockResetBleSecretKeyModule;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.security.SecureRandom;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LockResetBleSecretKeyActivity extends BaseActivity {

/**
 * Intent extra keys read in onCreate: BLE_MAC_ADDR fills macAddr, and BLE_KEY fills the key sent
 * by setSKEY.
 */
public static final String BLE_MAC_ADDR = "ble_mac_addr";
public static final String BLE_KEY = "ble_key";

@Bind(R.id.lockreset_txtv_reset)
TextView txtvReset;
@Bind(R.id.lockreset_txtv_icon)
TextView txtvIcon;

@Bind(R.id.lockreset_txtv_finish)
TextView txtvFinfish;


BleKeyModel bleKeyModel;
String key;
/**
 * BCD time string sent by setRTC and later saved in the model.
 */
String rtcTime;
/**
 * Starts as the intent extra passed to LocalComunicationActivity. getMacAddr overwrites it with 12
 * characters of the lock's reply, which in upper case become the storage key.
 */
String macAddr;
String seedC;
String seedB;

Context context;

/**
 * Remaining connection attempts, decremented by each bindBle. Failures retry only while this is
 * above 0, so from 5 the attempts run at 4, 3, 2, 1 and 0, which makes five in all, and the last
 * is not retried.
 */
int connectionTimes = 5;
/**
 * Becomes true on the first received connection, and only onResume resets it. A failure after a
 * connection takes the last branch of onConnectionFailure instead of retrying.
 */
boolean connected = false;
/**
 * Set by onActivityResult and consumed by onResume, which starts the connection.
 */
boolean isFromPrompt = false;
boolean isJiaoHuFinished = false;

/**
 * Address returned by the prompt activity. Used for bindBle and every retry, separate from
 * macAddr.
 */
String macAddress;



private RxBleDevice bleDevice;
/**
 * Kept so triggerDisconnect can unsubscribe. doOnUnsubscribe sets it back to null.
 */
private Subscription connectionSubscription;

private BindNewDeviceDialog mProgressDialog;

/**
 * Retries are posted here, so bindBle runs after the failing callback has returned rather than
 * inside it.
 */
Handler uiHandler = new Handler();

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_lock_reset_ble_secret_key);


DaggerLockResetBleSecretKeyComponent.builder().
        applicationComponent(getApplicationComponent()).
        activityModule(getActivityModule()).
        lockResetBleSecretKeyModule(new LockResetBleSecretKeyModule()).
        build().
        inject(this);

context = this;

macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);

key = getIntent().getStringExtra(BLE_KEY);

// With no key, setSKEY would have nothing to send, so a toast is shown and the activity finishes.
if (TextUtil.isEmpty(key)) {
        ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
        finish();
        }

// Must exist before initView, which attaches the cancel listener to it.
mProgressDialog = new BindNewDeviceDialog(this, R.style.ProgressDialog);
initView();
        }

private void showMyProgressDialog() {
        // Touches outside do not dismiss it. A cancel still reaches the listener set in initView.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        }

private void dismissMyProgressDialog() {
        mProgressDialog.dismiss();
        }

@Override
protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View view = super.createToolbarView(inflater, container);
        view.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        finish();
        }
        });

        TextView textView = (TextView) view.findViewById(R.id.tool_bar_title);
        textView.setText(R.string.reset_bt_key);
        return view;
        }



private void initView() {

        // -1 blocks retries because onConnectionFailure retries only while the count is above 0.
        // The failure text appears only if the exchange had not finished, and any open connection
        // is dropped.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
public void onCancel(DialogInterface dialog) {
        connectionTimes = -1;
        if(!isJiaoHuFinished) {
        dismissMyProgressDialog();
        txtvFinfish.setText(R.string.set_time_failure);
        txtvFinfish.setVisibility(View.VISIBLE);
        }
        if (isConnected()) {
        triggerDisconnect();
        }

        }
        });

        RxView.clicks(txtvReset).subscribe(this::onTxtvResetClick);

        }


/**
 * Same teardown as a dialog cancel, but shows the reseting_tip text.
 */
@Override
protected void onStop() {
        super.onStop();
        connectionTimes = -1;
        if(!isJiaoHuFinished) {
        dismissMyProgressDialog();
        txtvFinfish.setText(R.string.reseting_tip);
        txtvFinfish.setVisibility(View.VISIBLE);
        }
        if (isConnected()) {
        triggerDisconnect();
        }

        }

private void onTxtvResetClick(Void v) {
        // The button doubles as the close button: after success UIThread sets its text to
        // complete, so a matching text closes the screen instead of starting another round.
        if(getResources().getString(R.string.complete).equals(txtvReset.getText().toString())) {
        finish();
        }
        else {
        isJiaoHuFinished = false;
        txtvFinfish.setVisibility(View.INVISIBLE);
        // Request code 0. The result comes back through onActivityResult.
        Intent intent = new Intent(this, LocalComunicationActivity.class);
        intent.putExtra("ble_mac_addr", macAddr);
        intent.putExtra("function_tag", "tianjiazhiwen");
        startActivityForResult(intent, 0);
        }
        }

@Override
protected void onResume() {
        super.onResume();
        if (isFromPrompt) {
        isFromPrompt = false;
        connectionTimes = 5;
        connected = false;
        bindBle(macAddress);
        }
        }


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data starts nothing.
        if (data == null) return;
        switch (requestCode) {

        case 0:
        // Only result code 1 with a non-empty macAddress arms the connection. onResume runs after
        // this callback on return and calls bindBle.
        if (resultCode == 1) {
        String mac = data.getStringExtra("macAddress");
        if (TextUtil.isEmpty(mac)) return;
        showMyProgressDialog();
        macAddress = mac;
        isFromPrompt = true;
        }
        break;


        }
        }

private String trans(String mac) {
        String macAdd = "";
        for (int i = 0; i < 6; i++) {
        macAdd = macAdd + mac.substring(2 * i, 2 * (i + 1));
        if (i != 5) macAdd += ":";
        }
        return macAdd;
        }

/**
 * Each call uses one attempt and builds the device from the client. The state observer lives until
 * DESTROY and only logs.
 */
private void bindBle(String macStr) {
        Log.e("连接次数", "" + connectionTimes);
        connectionTimes --;
        Log.e("bangding", "" +1);
        isJiaoHuFinished = false;
        showMyProgressDialog();
        bleDevice = getAndroidApplication().
        getRxBleClient(this).
        getBleDevice(macStr);
        bleDevice.observeConnectionStateChanges().
        compose(bindUntilEvent(ActivityEvent.DESTROY)).
        observeOn(AndroidSchedulers.mainThread()).
        subscribe(this::onConnectionStateChange);
        connBle();

        }

private void connBle() {
        Log.e("bangding", "" +2);
        // Drops any existing connection first, so only one connection subscription is active.
        if (isConnected()) {
        triggerDisconnect();
        }
        connectionDevice();
        }

private void connectionDevice() {
        // autoConnect false asks for a direct connection. Binding until PAUSE ends the connection
        // when the activity pauses, and results are delivered on the main thread.
        connectionSubscription = bleDevice.establishConnection(false)
        .compose(bindUntilEvent(ActivityEvent.PAUSE))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnUnsubscribe(this::clearConnSubscription)
        .subscribe(this::onConnectionReceived,
        this::onConnectionFailure);
        }

private boolean isConnected() {
        // bleDevice is null until the first bindBle.
        if (bleDevice == null) return false;
        return bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
        }

private void triggerDisconnect() {
        if (connectionSubscription != null) {
        // Unsubscribing from establishConnection closes the BLE connection.
        connectionSubscription.unsubscribe();
        }
        }

private void onConnectionStateChange(RxBleConnection.RxBleConnectionState connectionState) {
        Log.e("连接状态", "" + connectionState.toString());
        }

private void onConnectionReceived(RxBleConnection connection) {
        connected = true;
        Log.e("bangding", "" +4);
        // A fresh model for each connection, filled only at the end of the chain.
        bleKeyModel = new BleKeyModel();
        // Start of the exchange chain: setSKEY, lockLogin, setRTC, getSeedC, getMacAddr, setSeedB,
        // resetDone. Each step runs only from the previous step's endFuncSuccess. A step's failure
        // ends the chain and shows the failure.
        startLogind(connection, key);
        }

/**
 * Sends the key through setSKEY. Success moves on to lockLogin. Failure runs UIThread, which shows
 * the failure text because isJiaoHuFinished is still false.
 */
private void startLogind(final RxBleConnection connection, String keyStr ) {
        BleFuncs.setSKEY(connection, new BleFuncCallback() {
@Override
public void startFunc() {

        }

@Override
public void endFuncSuccess(String data) {
        userBindDevice(connection);
        }

@Override
public void endFuncDataSuccess(String data) {

        }

@Override
public void endFuncFailed(String error) {
        new UIThread().start();
        }

@Override
public void data2cmdError() {

        }
        }, keyStr);

        }

private void onConnectionFailure(Throwable throwable) {
        if (isConnected()) {
        triggerDisconnect();
        }
        Log.e("连接", "失败");

        // Retry only if attempts remain and no connection was ever made. The retry uses
        // macAddress, not macAddr.
        if(connectionTimes > 0 && !connected) {
        Runnable runnable = new Runnable() {
@Override
public void run() {
        bindBle(macAddress);
        }
        };
        uiHandler.post(runnable);
        }

        else if(!connected){
        if(!isJiaoHuFinished) {
        dismissMyProgressDialog();
        txtvFinfish.setText(R.string.reset_failure);
        txtvFinfish.setVisibility(View.VISIBLE);
        }
        }
        else
        {
        Log.e("连接失败", "失败");
        if(!isJiaoHuFinished) {
        dismissMyProgressDialog();
        txtvFinfish.setText(R.string.reset_failure);
        txtvFinfish.setVisibility(View.VISIBLE);
        }
        }

        }


private void clearConnSubscription() {
        connectionSubscription = null;
        }

/**
 * Logs in to the lock. Success moves on to setRTC, and failure shows the failure text.
 */
private void userBindDevice(final RxBleConnection connection) {
        Log.e("bangding", "" +7);
        BleFuncs.lockLogin(connection, new BleFuncCallback() {
@Override
public void startFunc() {

        }

@Override
public void endFuncSuccess(String data) {
        setRTC(connection);
        }

@Override
public void endFuncDataSuccess(String data) {

        }

@Override
public void endFuncFailed(String error) {
        new UIThread().start();
        }

@Override
public void data2cmdError() {

        }
        });
        }

private void setRTC(final RxBleConnection connection) {
        Log.e("bangding", "" +8);
        // Current time as a BCD string, kept in the field for the model.
        rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
        BleFuncs.setRTC(connection, new BleFuncCallback() {
@Override
public void startFunc() {

        }

@Override
public void endFuncSuccess(String data) {
        getSeedC(connection);
        }

@Override
public void endFuncDataSuccess(String data) {

        }

@Override
public void endFuncFailed(String error) {
        new UIThread().start();
        }

@Override
public void data2cmdError() {

        }
        }, rtcTime);
        }

private void getSeedC(final RxBleConnection connection) {
        Log.e("bangding", "" +9);
        BleFuncs.getSeedC(connection, new BleFuncCallback() {
@Override
public void startFunc() {

        }

@Override
public void endFuncSuccess(String data) {
        // Takes characters 8 to 35, 28 in all. A reply shorter than 36 characters makes substring
        // throw.
        seedC = data.substring(8, 36);
        getMacAddr(connection);
        }

@Override
public void endFuncDataSuccess(String data) {

        }

@Override
public void endFuncFailed(String error) {
        new UIThread().start();
        }

@Override
public void data2cmdError() {

        }
        });
        }

private void getMacAddr(final RxBleConnection connection) {
        Log.e("bangding", "" +10);
        BleFuncs.getMacAddr(connection, new BleFuncCallback() {
@Override
public void startFunc() {

        }

@Override
public void endFuncSuccess(String data) {
        // Characters 8 to 19 of the reply, 12 in all, replace the intent's address.
        macAddr =  data.substring(8, 20);
        setSeedB(connection);
        }

@Override
public void endFuncDataSuccess(String data) {

        }

@Override
public void endFuncFailed(String error) {
        new UIThread().start();
        }

@Override
public void data2cmdError() {

        }
        });
        }

private void resetDone(final RxBleConnection connection) {
        // Sent after setSeedB succeeds. All its callbacks are empty, so its result does not change
        // what is shown.
        BleFuncs.resetDone(connection, new BleFuncCallback() {
@Override
public void startFunc() {

        }

@Override
public void endFuncSuccess(String data) {

        }

@Override
public void endFuncDataSuccess(String data) {

        }

@Override
public void endFuncFailed(String error) {

        }

@Override
public void data2cmdError() {

        }
        });
        }

private void setSeedB(final RxBleConnection connection) {
        Log.e("bangding", "" +11);
        // As many random decimal digits as the BCD time string has characters: if date2BCD returns
        // n characters, seedB has n digits.
        seedB = randomDigits(DateUtil.date2BCD(System.currentTimeMillis()).length());
        BleFuncs.setSeedB(connection, new BleFuncCallback() {
@Override
public void startFunc() {

        }

@Override
public void endFuncSuccess(String data) {
        // Saves the model under the upper-case MAC. The flag must be set before UIThread starts,
        // because UIThread reads it to choose the success branch.
        resetDone(connection);
        bleKeyModel.setMacaddr(macAddr);
        bleKeyModel.setRtc(rtcTime);
        bleKeyModel.setSeedc(seedC);
        bleKeyModel.setSeedb(seedB);
        PreferenceUtil.instance(context).setBleKeyModelByMacAdd(macAddr.toUpperCase(), bleKeyModel);
        isJiaoHuFinished = true;
        new UIThread().start();
        }

@Override
public void endFuncDataSuccess(String data) {

        }

@Override
public void endFuncFailed(String error) {
        new UIThread().start();
        }

@Override
public void data2cmdError() {

        }
        }, seedB);
        }

/**
 * Each character is '0' plus nextInt(10), so it is a digit from 0 to 9. A length of 0 gives an
 * empty string.
 */
private static String randomDigits(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
        sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
        }

/**
 * A background thread that only posts to the UI thread. isJiaoHuFinished is read there when the
 * posted runnable runs.
 */
private class UIThread extends Thread {
public void run() {
        runOnUiThread(new Runnable() {
@Override
public void run() {
        if(isJiaoHuFinished) {
        ShowTipMessage.show_toast(R.string.reset_bt_key_success, context);
        dismissMyProgressDialog();
        // Switches the screen to its finished state. The complete text is what onTxtvResetClick
        // checks to close the activity.
        txtvIcon.setEnabled(true);
        txtvReset.setBackground(getResources().getDrawable(R.drawable.bluebg));
        txtvReset.setText(R.string.complete);
        txtvFinfish.setText(R.string.reset_complete);
        txtvFinfish.setVisibility(View.VISIBLE);
        }
        else {
        dismissMyProgressDialog();
        txtvFinfish.setText(R.string.reset_failure);
        txtvFinfish.setVisibility(View.VISIBLE);
        }
        }
        });

        }
        }


        }
