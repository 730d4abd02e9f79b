/*
 * Runs the reset of a lock's temporary password over a local link to the lock. onCreate reads the
 * lock's MAC and key from the intent and closes the screen when the key is empty. A tap on the
 * reset view gets a time string, either from the server or from the phone's clock, and hands it
 * with the MAC and key to LocalComunicationActivity under request code 0. onActivityResult then
 * shows success or failure. After a success, the reset view's label makes the next tap close the
 * screen.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.BindNewDeviceDialog;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerLockResetTempPasswordComponent;
import com.dralefen.blisslock.component.daggercomponent.LockResetTempPasswordModule;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.jakewharton.rxbinding.view.RxView;

public class LockResetTempPasswordActivity extends BaseActivity {

    @Bind(R.id.lockreset_txtv_reset)
    TextView txtvReset;
    @Bind(R.id.lockreset_txtv_icon)
    TextView txtvIcon;
    @Bind(R.id.lockreset_txtv_finish)
    TextView  txtvFinish;

    /**
     * Holds this activity, passed wherever the network, toast and API helpers need a Context.
     */
    Context context;
    String macAddress;

    String macAddr;
    String key;

    /**
     * Extra names read in onCreate; BLE_MAC_ADDR is also reused when the MAC is forwarded to
     * LocalComunicationActivity.
     */
    public static final String BLE_MAC_ADDR = "ble_mac_addr";
    public static final String BLE_KEY = "ble_key";

    boolean isFromPrompt = false;
    private BindNewDeviceDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_reset_temp_password);
        DaggerLockResetTempPasswordComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .lockResetTempPasswordModule(new LockResetTempPasswordModule()).build().inject(this);
        context = this;
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        key = getIntent().getStringExtra(BLE_KEY);
        // finish() only schedules the close, so initView below still runs and the screen briefly
        // exists without a key.
        if(TextUtil.isEmpty(key)){
            ShowTipMessage.show_toast(R.string.bluetooth_key_null,context);
            finish();
        }
        initView();
    }

    /**
     * 事件监听
     */
    private void initView() {
        // Every click on the reset view is emitted and handed to onTxtvResetClick.
        RxView.clicks(txtvReset)
                .subscribe(this::onTxtvResetClick);
    }

    /**
     * 创建Toolbar，左键关闭界面
     */
    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createToolbarView(inflater,parent);
        view.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        TextView tv = (TextView) view.findViewById(R.id.tool_bar_title);
        tv.setText(R.string.title_activity_reset_temp_password);
        return view;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 重置临时密码
     */
    private void onTxtvResetClick(Void aVoid) {
        // The label is the only state kept here: displaySuccess sets it to reset_complete, so
        // after a successful reset a tap closes the screen instead of starting another reset.
        if (getString(R.string.reset_complete).equals(txtvReset.getText().toString())) {
            finish();
        } else {
            getSystemTime();
        }
    }

    /**
     * 获取时间戳 并跳转重置临时密码Activity
     */
    private void getSystemTime() {
        // Picks the source of the time. With the net flag off it is the phone's clock in
        // DateUtil.date2BCD form, and with a network it is the server's. Without a network the
        // phone's clock is used only if netFailedIsContinueFlag allows it; otherwise a failure
        // message is shown and nothing starts.
        if (Parameter.isNetFlag) {
            if (checkNetworkIsAvailable(context)) {
                //请求时间戳
                ApiService.getSystemTime(context,
                        new ProgressSubscriber<String>(new SubscriberOnNextListener<String>() {
                            @Override
                            public void onError(Throwable e) {
                                // A failed request falls back the same way as having no network.
                                if (Parameter.netFailedIsContinueFlag) {
                                    String time = DateUtil.date2BCD(System.currentTimeMillis());
                                    start_clear_lock_temp_password(time);
                                } else {
                                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip,context);
                                }
                            }

                            @Override
                            public void onNext(String time) {
                                start_clear_lock_temp_password(time);
                            }
                        }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    String time = DateUtil.date2BCD(System.currentTimeMillis());
                    start_clear_lock_temp_password(time);
                } else {
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip,context);
                }
            }
        } else {
            String time = DateUtil.date2BCD(System.currentTimeMillis());
            start_clear_lock_temp_password(time);
        }
    }

    /**
     * 跳转重置临时密码Activity
     */
    private void start_clear_lock_temp_password(String time) {

        // Tells the user to wake the lock and shows temp_tip below while LocalComunicationActivity
        // works.
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip,context);
        txtvFinish.setVisibility(View.VISIBLE);
        txtvFinish.setText(R.string.temp_tip);
        Intent intent = new Intent(LockResetTempPasswordActivity.this, LocalComunicationActivity.class);
        intent.putExtra(BLE_MAC_ADDR, macAddr);
        // The key goes under commucation_key and the time under rtc_time, not under the names this
        // screen reads. The fixed function_tag value tells LocalComunicationActivity which
        // operation to run.
        intent.putExtra("commucation_key", key);
        intent.putExtra("rtc_time", time);
        intent.putExtra("function_tag","chongzhilinshimima");
        // Request code 0 is the only one onActivityResult acts on.
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result Intent, for example when the other screen closes without setting a
        // result, the labels stay as they are.
        if (data == null) {
            return;
        }
        // Only result code 1 counts. A missing isSuccess extra defaults to true, so a result of 1
        // without it is shown as success.
        if (requestCode == 0 && resultCode == 1) {
            if(data.getBooleanExtra("isSuccess",true)){
                displaySuccess();
            }else {
                txtvFinish.setText(R.string.reset_failure);
                txtvFinish.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 展示重置成功ui
     */
    private void displaySuccess() {
        // Besides the success texts, this sets the reset_complete label that onTxtvResetClick
        // compares against, and enables txtvIcon.
        txtvReset.setBackground(getResources().getDrawable(R.drawable.bluebg));
        txtvReset.setText(R.string.reset_complete);
        ShowTipMessage.show_toast(R.string.reset_success,context);
        txtvFinish.setVisibility(View.VISIBLE);
        txtvFinish.setText(R.string.reset_success);
        txtvIcon.setEnabled(true);
    }
}
