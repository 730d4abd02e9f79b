/*
 * Screen that resets a lock's clock over Bluetooth: it reads the lock's address and key from its
 * Intent, and a click on the reset text view fetches a time value and launches
 * LocalComunicationActivity with it. The time comes from the server or from local time formatted
 * as BCD, chosen by the Parameter flags. The returned result updates the same text view, which
 * then doubles as a finish button, and shows a success or failure line.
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
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.jakewharton.rxbinding.view.RxView;

//   类功能描述：蓝牙重置时钟页面
public class LockResetBleClockActivity extends BaseActivity {
    /**
     * Extra names for the Intent that starts this screen.
     */
    public static final String BLE_MAC_ADDR = "ble_mac_addr";
    //通信密钥
    public static final String BLE_KEY = "ble_key";
    Context context;
    String macAddr, key;
    //控件声明
    @Bind(R.id.lockreset_txtv_reset)TextView txtvReset;
    @Bind(R.id.lockreset_txtv_icon)TextView txtvIcon;
    @Bind(R.id.lockreset_txtv_finish)TextView  txtvFinfish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_reset_ble_clock);
        context = this;
        //获取MAC地址及通信密钥
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        key = getIntent().getStringExtra(BLE_KEY);
        // Without a key no command can be sent, so the screen shows a tip and closes.
        if (TextUtil.isEmpty(key)) {
            ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            finish();
        }
        initView();
    }

    /***
     * @param inflater
     * @param vg
     * @desc 工具栏加载
     * @return
     */
    @Override
    protected View createToolbarView(LayoutInflater inflater, final ViewGroup vg) {
        View toolbar = super.createToolbarView(inflater, vg);
        toolbar.findViewById(R.id.tool_bar_left_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) (toolbar.findViewById(R.id.tool_bar_title))).setText(R.string.reset_bt_key);
        return toolbar;
    }

    /**
     * 界面初始化
     */
    private void initView() {
        // The same view both starts a reset and, after a successful one, closes the screen.
        RxView.clicks(txtvReset).subscribe(this::onTxtvResetClick);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //重新设置蓝牙按钮点击事件处理
    private void onTxtvResetClick(Void aVoid) {
        // A successful reset sets the button's text to the complete string, so its current text
        // decides: equal to it closes the screen, anything else starts another reset.
        if (getResources().getString(R.string.complete).equals(txtvReset.getText().toString())) {
            finish();
        } else
            getSystemTime();
    }

    private void getSystemTime() {
        // Same time choice as the password screen: server time when enabled and reachable, local
        // BCD time when network use is off or fails and netFailedIsContinueFlag is set, otherwise
        // only a failure message.
        if (Parameter.isNetFlag) {
            if (checkNetworkIsAvailable(context)) {
                ApiService.getSystemTime(context, new ProgressSubscriber<String>(new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(Throwable e) {
                        if (Parameter.netFailedIsContinueFlag) {
                            //发送设置时间
                            String time = DateUtil.date2BCD(System.currentTimeMillis());
                            startSetClock(time);
                        } else {
                            //网络获取失败提醒
                            ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                        }
                    }

                    @Override
                    public void onNext(String time) {
                        startSetClock(time);
                    }
                }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    //发送设置时间
                    String time = DateUtil.date2BCD(System.currentTimeMillis());
                    startSetClock(time);
                } else {
                    //网络获取失败提醒
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }
            }
        } else {
            //发送设置时间
            String time = DateUtil.date2BCD(System.currentTimeMillis());
            startSetClock(time);
        }
    }

    //重新启动设置时钟
    private void startSetClock(String time) {
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);
        // Hides any result line left from an earlier attempt before the new one starts.
        txtvFinfish.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, LocalComunicationActivity.class);
        intent.putExtra("ble_mac_addr", macAddr);
        intent.putExtra("commucation_key", key);
        intent.putExtra("rtc_time", time);
        intent.putExtra("function_tag", "jiaozhengshijian");
        // Request code 0 is what onActivityResult matches.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        // Needs both request code 0 and result code 1; any other result leaves the screen
        // unchanged.
        if (requestCode == 0 && resultCode == 1) {
            // A missing isSuccess extra counts as success, because the default is true.
            boolean isSuccess = data.getBooleanExtra("isSuccess", true);
            if (isSuccess) {
                // Success enables the icon, gives the button a blue background and relabels it so
                // the next click finishes.
                txtvIcon.setEnabled(true);
                txtvReset.setBackground(getResources().getDrawable(R.drawable.bluebg));
                txtvReset.setText(R.string.complete);
                txtvFinfish.setText(R.string.reset_complete);
                txtvFinfish.setVisibility(View.VISIBLE);
            } else {
                // On failure the button keeps its text, so clicking it again retries.
                txtvFinfish.setText(R.string.reset_failure);
                txtvFinfish.setVisibility(View.VISIBLE);
            }
        }
    }

}
