/*
 * Scans for nearby BLE devices and lists only those whose advertised name starts with "Blisslock".
 * Tapping a listed device gets a clock value, hands the device details to
 * LockBindNewDeviceActivity and closes this screen. onCreate injects dependencies, reads the admin
 * password, starts the search timer and first scan in initView, then attaches the list adapter. A
 * scan counts as running only while scanSubscription is non-null. Unsubscribing runs
 * clearSubscription, which nulls that field and empties the list, and the pause, resume and
 * destroy callbacks stop and restart scans around this.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.adapter.ScanResultsAdapter;
import com.dralefen.blisslock.component.DividerItemDecoration;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.TimerClock;
import com.dralefen.blisslock.component.daggercomponent.DaggerLockFindNewDeviceComponent;
import com.dralefen.blisslock.component.daggercomponent.LockFindNewDeviceModule;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.ToastUtil;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.exceptions.BleScanException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 发现新设备活动页(用户添加新设备)
 */
public class LockFindNewDeviceActivity extends BaseActivity {
    /**
     * Holds this activity itself, set in onCreate and handed to TimerClock, tip messages and
     * ApiService.
     */
    Context context;

    /**
     * 刷新按钮
     */
    ImageView imgvSearchBTDevices;

    /**
     * 搜索到的设备列表
     */
    @Bind(R.id.scan_results)
    RecyclerView recyclerView;

    /**
     * 初始界面的触摸区域
     */
    @Bind(R.id.relv_touch)
    RelativeLayout relvTouch;

    /**
     * 触摸区域提示上的Text
     */
    @Bind(R.id.txtv_startScan)
    TextView txtvStartScan;

    /**
     * Created in configureResultList; tapped rows are mapped back to their scan result through
     * this adapter's positions.
     */
    private ScanResultsAdapter resultsAdapter;
    /**
     * ble客户端
     */
    private RxBleClient rxBleClient;
    /**
     * Non-null exactly while a scan is running; only clearSubscription sets it back to null.
     */
    private Subscription scanSubscription;

    /**
     * Read from the "ble_admin_password" extra and forwarded unchanged to the bind screen as
     * "ble_administrator_password".
     */
    public String bleAdminPasspword;
    /**
     * Starts empty and is filled by getSystemTime just before startBindIntent forwards it as
     * "rtc_time".
     */
    String rtcTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_find_new_device);
        DaggerLockFindNewDeviceComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .lockFindNewDeviceModule(new LockFindNewDeviceModule())
                .build().inject(this);
        context = LockFindNewDeviceActivity.this;
        //获取传过来的锁管理密码
        bleAdminPasspword = getIntent().getStringExtra("ble_admin_password");
        // An empty extra is replaced by a fixed default password so the bind screen always
        // receives a non-empty value.
        if(bleAdminPasspword.equals("")){
            //默认密码
            bleAdminPasspword = "123456";
        }

        //获取蓝牙客户端
        rxBleClient = getAndroidApplication().getRxBleClient(getContext());

        // The scan starts here before the adapter exists, but results are delivered through the
        // main thread, so onScanSuccess runs only after onCreate returns and resultsAdapter is
        // set.
        initView();

        //配置扫描结果列表
        configureResultList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //用户未打开蓝牙
        if (requestCode == 8 && resultCode == RESULT_CANCELED) {
            // Only request code 8 returned as cancelled is handled; the user is told and the
            // screen closes, and any other result is ignored.
            ShowTipMessage.show_toast(R.string.not_open_bluetooth_tip, context);
            finish();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The screen opens straight into the list state, with the touch prompt area hidden.
        recyclerView.setVisibility(View.VISIBLE);
        relvTouch.setVisibility(View.GONE);
        // TimerClock works through its static mContext, so that field is set before every start or
        // stop call.
        TimerClock.mContext = context;
        TimerClock.startTimerSearchLock();
        cleanAndSearchBTDevices();
    }

    /**
     * 创建自定义ToolBar View
     */
    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup root){
        View view = super.createToolbarView(inflater, root);
        TextView toolbarTitle = (TextView)view.findViewById(R.id.tool_bar_title);
        toolbarTitle.setText(R.string.common_text_search_new_bt_device);
        imgvSearchBTDevices = (ImageView)view.findViewById(R.id.tool_bar_right_btn);
        imgvSearchBTDevices.setImageResource(R.mipmap.devicemanager_newdevice_refresh);
        // The refresh button is given its icon but kept invisible, and no click handler is
        // attached to it here.
        imgvSearchBTDevices.setVisibility(View.INVISIBLE);
        ImageButton toolBarLeftBtn = (ImageButton)view.findViewById(R.id.tool_bar_left_btn);
        toolBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return view;
    }

    private void configureResultList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultsAdapter = new ScanResultsAdapter();
        recyclerView.setAdapter(resultsAdapter);
        //设置条目间的分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        resultsAdapter.setOnAdapterItemClickListener(new ScanResultsAdapter.OnAdapterItemClickListener() {
            @Override
            public void onAdapterViewClick(View view) {
                // The clicked row view is turned into its adapter position, which selects the
                // matching scan result.
                int itemPosition = recyclerView.getChildAdapterPosition(view);
                RxBleScanResult itemScanResult = resultsAdapter.getItemAtPosition(itemPosition);
                onAdapterItemClick(itemScanResult);
            }
        });
    }

    /**
     * 点击绑定新设备需先获取系统时间
     */
    private void onAdapterItemClick(final RxBleScanResult scanResult) {
        //获取系统时间
        getSystemTime(scanResult);
    }

    /**
     * 获取系统时间
     */
    private void getSystemTime(final RxBleScanResult scanResult) {
        // Three paths: with bandingisNetFlag off the local clock is used; with it on and a network
        // available the server time is requested; with no network the local clock is used only if
        // netFailedIsContinueFlag is set, otherwise a message is shown and the user stays on this
        // screen.
        if (Parameter.bandingisNetFlag) {
            //有网络连接
            if (checkNetworkIsAvailable(context)) {
                ApiService.getSystemTime(context, new ProgressSubscriber<>(
                        new SubscriberOnNextListener<String>() {
                            @Override
                            public void onError(Throwable e) {
                                // A failed request follows the same rule as having no network:
                                // fall back to the local clock only when netFailedIsContinueFlag
                                // allows it.
                                if (Parameter.netFailedIsContinueFlag) {
                                    //即使连接网络失败也继续操作
                                    rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
                                    startBindIntent(scanResult);
                                } else {
                                    //连接网络失败
                                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                                }
                            }

                            @Override
                            public void onNext(String systemTime) {
                                //成功获取系统时间
                                rtcTime = systemTime;
                                // The server's string is used as rtcTime as received, without
                                // conversion.
                                startBindIntent(scanResult);
                            }
                        }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    //即使连接网络失败也继续操作
                    rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
                    startBindIntent(scanResult);
                } else {
                    //连接网络失败
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }
            }
        }else{
            rtcTime = DateUtil.date2BCD(System.currentTimeMillis());
            startBindIntent(scanResult);
        }
    }

    /**
     * 进行绑定操作的界面跳转
     */
    private void startBindIntent(final RxBleScanResult scanResult) {

        TimerClock.mContext = context;
        // The search timer is stopped before leaving, because this screen is finished right after
        // the bind screen starts.
        TimerClock.stopTimer();

        Intent bindIntent = new Intent(getContext(), LockBindNewDeviceActivity.class);
        // Name, MAC address, RSSI, raw scan record, admin password and clock value together give
        // the bind screen everything about the chosen device.
        bindIntent.putExtra("ble_name", scanResult.getBleDevice().getName());
        bindIntent.putExtra("ble_mac_addr", scanResult.getBleDevice().getMacAddress());
        bindIntent.putExtra("ble_rssi", scanResult.getRssi());
        bindIntent.putExtra("ble_scan_record", scanResult.getScanRecord());
        bindIntent.putExtra("ble_administrator_password", bleAdminPasspword);
        bindIntent.putExtra("rtc_time", rtcTime);
        startActivity(bindIntent);
        // Finishing here means going back from the bind screen does not return to this scan list.
        finish();
    }

    /**
     * 更新UI状态
     */
    private void updateButtonUIState() {
        isScanning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribing triggers clearSubscription, which empties the list and marks scanning as
        // stopped. onResume starts the scan again.
        if (isScanning()) {
            /*
             * Stop scanning in onPause callback.
             */
            scanSubscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate a scan is already running and is left alone; after a
        // pause the subscription is null, so a fresh scan starts with an empty list.
        if (!isScanning()) {
            cleanAndSearchBTDevices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing also runs clearSubscription, which touches the adapter, before the timer
        // is stopped.
        if (isScanning()) {
            scanSubscription.unsubscribe();
        }
        TimerClock.mContext = context;
        TimerClock.stopTimer();
    }

    private boolean isScanning() {
        // Tracking the scan only by a non-null subscription works because doOnUnsubscribe always
        // resets the field.
        return scanSubscription != null;
    }

    private void cleanAndSearchBTDevices() {
        // Unsubscribing the old scan runs its clearSubscription right away, which nulls the field
        // and empties the list, so the new subscription assigned below is not wiped out
        // afterwards.
        if (isScanning()) {
            /*
             * Stop currently running scanning
             */
            scanSubscription.unsubscribe();
        }

        // observeOn moves results onto the main thread so the adapter is changed only there, and
        // doOnUnsubscribe ties clearing the state to every way the scan can stop.
        scanSubscription = rxBleClient.scanBleDevices()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(this::clearSubscription)
                .subscribe(this::onScanSuccess, this::onScanFailure);
        /*
         * Keep reference to scanSubscription to track the scanning state
         * and to stop scanning when the activity is paused or destroyed
         */
        updateButtonUIState();
    }

    private void onScanSuccess(RxBleScanResult bleScanResult) {
        //只保留名称以Blisslock开头的设备
        if (TextUtil.isEmpty(bleScanResult.getBleDevice().getName())) {
            return;
        }
        // startsWith is case-sensitive: "Blisslock-01" is kept, while "blisslock-01" or
        // "MyBlisslock" are skipped.
        if (!bleScanResult.getBleDevice().getName().startsWith("Blisslock")) {
            return;
        }
        resultsAdapter.addScanResult(bleScanResult);
    }

    private void clearSubscription() {
        scanSubscription = null;
        // The list is emptied whenever a scan stops, so stale devices never stay shown across
        // scans.
        resultsAdapter.clearScanResults();
        updateButtonUIState();
    }

    /**
     * A BleScanException gets the message for its reason. Any other error gets the generic
     * failure text.
     */
    private void onScanFailure(Throwable throwable) {
        if (throwable instanceof BleScanException) {
            handleBleScanException((BleScanException) throwable);
        } else {
            ToastUtil.toastShort(getContext(), "Unable to start scanning");
        }
    }

    /**
     * 对扫描时发生错误的处理
     */
    private void handleBleScanException(BleScanException bleScanException) {
        // Each known reason code gets its own toast; any other reason falls back to the same
        // generic text used for exceptions that are not BleScanException.
        switch (bleScanException.getReason()) {
            case BleScanException.BLUETOOTH_DISABLED:
                ToastUtil.toastShort(getContext(), "蓝牙未打开，请打开蓝牙，再进行操作");
                break;
            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                ToastUtil.toastShort(getContext(), "Bluetooth is not available");
                break;
            case BleScanException.LOCATION_PERMISSION_MISSING:
                ToastUtil.toastShort(this,
                        "On Android 6.0 location permission is required. Implement Runtime Permissions");
                break;
            case BleScanException.LOCATION_SERVICES_DISABLED:
                ToastUtil.toastShort(getContext(), "Location services needs to be enabled on Android 6.0");
                break;
            default:
                ToastUtil.toastShort(getContext(), "Unable to start scanning");
                break;
        }
    }
}
