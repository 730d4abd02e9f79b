/*
 * Screen that takes a lock's Bluetooth address and key from its Intent, lets the user type a 6 to
 * 8 character password, and hands it with a clock value to LocalComunicationActivity to open the
 * lock. A click on the send button runs validation, then the time lookup, which picks server time
 * or local BCD time by the Parameter flags, then launches the communication screen for a result.
 * When that screen returns data, this one reports result code 1 and closes after the user confirms
 * a dialog. Touches outside a focused EditText also hide the soft keyboard.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.jakewharton.rxbinding.view.RxView;

//   类功能描述：通过密码开锁
public class LockPasswordOpenLockActivity extends BaseActivity {
    //通过蓝牙mac地址建立连接
    public static final String BLE_MAC_ADDR = "ble_mac_addr";
    //通信密钥
    public static final String BLE_KEY = "ble_key";
    /**
     * Holds this activity so toasts and the callbacks inside the network subscriber can use it.
     */
    Context context;
    /**
     * Set once in onCreate from the incoming extras and forwarded unchanged in startSendPassword.
     */
    String macAddr, key;
    //对象声明
    private DataBaseHelper dbh;
    //控件声明
    @Bind(R.id.lock_nativepasswordset_edtv_password)
    EditText txtvPassword;
    @Bind(R.id.lock_nativepasswordset_btn_savenativepassword)
    Button btnSaveNativePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_password_open_lock);
        context = this;
        //获取MAC地址,通信密钥
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        key = getIntent().getStringExtra(BLE_KEY);
        // A missing or empty key means no command can be sent, so the screen shows a tip and
        // closes.
        if (TextUtil.isEmpty(key)) {
            ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            finish();
        }
        initBindView();
        //创建数据库帮助类对象
        dbh = new DataBaseHelper(this);
    }

    /***
     * @param inflater
     * @param vg
     * @desc 工具栏加载
     * @return
     */
    @Override
    protected View createToolbarView(LayoutInflater inflater, final ViewGroup vg) {
        // Starts from the base toolbar, then sets the title and makes the left button close this
        // screen.
        View toolbar = super.createToolbarView(inflater, vg);
        ((TextView) (toolbar.findViewById(R.id.tool_bar_title))).setText(R.string.tiltle_activity_send_password_openlock);
        toolbar.findViewById(R.id.tool_bar_left_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        return toolbar;
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its rectangle in the
     * window; a null or non-EditText view gives false. The comparisons are strict, so edges count
     * as outside. Example: a field at left 40, top 200, 300 wide and 50 high keeps the keyboard
     * for a touch at (100, 220) but hides it for (100, 260), since its bottom is 250.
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture decides whether to hide the keyboard, and the event is
        // still passed on so the touched view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for an
                    // EditText.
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

    /**
     * 界面按键事件绑定
     */
    private void initBindView() {
        //发送密码按键
        RxView.clicks(btnSaveNativePassword)
                .subscribe(this::onBtnSaveNativePasswordClick);
    }

    /**
     * Empty input gets the empty-password tip; otherwise the length must be 6 to 8 inclusive, so
     * "12345" or "123456789" get the length tip while "123456" goes on to the time lookup.
     */
    private void onBtnSaveNativePasswordClick(Void aVoid) {
        if (TextUtil.isEmpty(txtvPassword.getText().toString())) {
            //密码不能为空
            ShowTipMessage.show_toast(R.string.localpassword_set_tip2, context);
        } else {
            String pwd = txtvPassword.getText().toString();
            if (pwd.length() >= 6 && pwd.length() <= 8) {
                //启动发送密码
                getSystemTimeStartAddPassword();
            } else
                ShowTipMessage.show_toast(R.string.password_length_tip, context);
        }
    }

    //获取网络时间
    private void getSystemTimeStartAddPassword() {
        // Three paths reach startSendPassword: server time when network use is on and the network
        // is available, or local time from DateUtil.date2BCD when network use is off, or when it
        // fails and netFailedIsContinueFlag allows going on. In any other case only a failure
        // message is shown and nothing is sent.
        if (Parameter.isNetFlag) {
            if (checkNetworkIsAvailable(context)) {
                ApiService.getSystemTime(context, new ProgressSubscriber<String>(new SubscriberOnNextListener<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // Same fallback as the no-network branch below, applied when the request
                        // itself fails.
                        if (Parameter.netFailedIsContinueFlag) {
                            //使用本地时间
                            String time = DateUtil.date2BCD(System.currentTimeMillis());
                            startSendPassword(time);
                        } else {
                            //网络获取失败提醒
                            ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                        }
                    }

                    @Override
                    public void onNext(String time) {
                        startSendPassword(time);
                    }
                }, context, true));
            } else {
                if (Parameter.netFailedIsContinueFlag) {
                    //使用本地时间
                    String time = DateUtil.date2BCD(System.currentTimeMillis());
                    startSendPassword(time);
                } else {
                    //网络获取失败提醒
                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                }
            }
        } else {
            //使用本地时间
            String time = DateUtil.date2BCD(System.currentTimeMillis());
            startSendPassword(time);
        }
    }

    //启动发送密码
    private void startSendPassword(String time) {
        // Opens the communication screen with request code 0, which onActivityResult checks.
        Intent intent = new Intent(this, LocalComunicationActivity.class);
        intent.putExtra("ble_mac_addr", macAddr);
        intent.putExtra("commucation_key", key);
        intent.putExtra("rtc_time", time);
        // The clock reset screen sends the same address, key and time extras but with a different
        // tag and no pwd extra.
        intent.putExtra("function_tag", "mimakaisuo");
        // A "0" is put in front of the typed text, so "123456" is sent as "0123456".
        intent.putExtra("pwd", "0" + txtvPassword.getText().toString());
        startActivityForResult(intent, 0);
        //显示唤醒门锁提示信息
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);
    }

    private String transASKII(String content) {
        String password = "";
        for (int i = 0; i < content.length(); i++) {
            //每个字符前拼接一个数字3
            password +="3"+ content.substring(i,i+1);
        }
        return password;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as when the user backs out, is ignored.
        if (data == null)
            return;
        // Only the request code is checked, not resultCode, so any returned data is treated as the
        // lock having opened.
        if (requestCode==0){//门锁打开状态返回
            // Reports result code 1 to whoever started this screen, before the dialog closes it.
            setResult(1,new Intent());
            //显示门锁已打开提示信息
            ShowTipMessage.createHitDialogOK(context, "门锁已打开！您请进！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This screen closes only once the user taps OK.
                    finish();
                }
            });
        }

    }
}
