/*
 * Checks a drawn gesture against the one saved in preferences. On a match it opens the screen
 * named by the tag extra, passing on the lock's MAC and key where that screen needs them. A miss
 * counter is kept both in the num field and in preferences under GESTURE_NUM: it is loaded in
 * onCreate, set to 0 on a match and raised on every miss, and from the fifth miss a dialog is
 * shown whose only button closes the screen. The forgot link opens a second dialog that offers to
 * go to login. Both dialogs are inner classes that read the activity's fields and finish it.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.GesturePassWordView;
import com.dralefen.blisslock.component.daggercomponent.DaggerLockSoftGestureComponent;
import com.dralefen.blisslock.component.daggercomponent.LockSoftGestureModule;
import com.dralefen.blisslock.until.PreferenceUtil;

/**
 * 手势密码验证界面
 */

public class LockSoftGestureActivity extends BaseActivity {

    /**
     * This activity, used as the Context for preferences and both dialogs.
     */
    Context context;

    /**
     * Lock MAC and key from the ble_mac_addr and ble_key extras, forwarded unchanged to the
     * destination screens.
     */
    String macAddr;
    String key;
    /**
     * Consecutive misses, mirrored to GESTURE_NUM; MyDialog reads it to decide whether cancel is
     * offered.
     */
    int num;
    /**
     * Kept in fields so each dialog's onClick can dismiss itself through them.
     */
    MyDialog myDialog;
    @Bind(R.id.lock_soft_gesture_txtv_tip)
    TextView txtv_tip;
    @Bind(R.id.lock_soft_gpvGesture)
    GesturePassWordView gesturePassWordView;
    /**
     * Preference key of the saved gesture. A missing entry reads as an empty string, which the
     * check below never accepts.
     */
    private final String gesturePasswordKey="gesturepassword";
    @Bind(R.id.lock_soft_getsture_txtv_find)
    TextView txtv_find;//忘记密码
    MyDialog1 myDialog1;
    /**
     * Destination selector from the tag extra. It must be set, because a match switches on it and
     * switching on a null String throws NullPointerException.
     */
    String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_soft_gesture);
        DaggerLockSoftGestureComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .lockSoftGestureModule(new LockSoftGestureModule()).build().inject(this);
        context = this;
        tag = getIntent().getStringExtra("tag");
        // From the fifth straight miss (num above 4) no gesture is accepted, on this visit or a
        // later one, until a new gesture is set after logging in again.
        num = PreferenceUtil.instance(context).getNum("GESTURE_NUM", 0);
        macAddr = getIntent().getStringExtra("ble_mac_addr");
        key = getIntent().getStringExtra("ble_key");
        initView();


    }

    private void initView() {
        // The dialog is built with the current miss count; its size comes from the display, not
        // from the two zeros passed.
        txtv_find.setOnClickListener(view -> {
            myDialog1 = new MyDialog1(context, 0, 0, R.layout.key_tip_dialog, R.style.Theme_dialog,
                    Gravity.CENTER, 0, num);
            myDialog1.show();
        });
        comparPassword();
    }

    String openPassword;

    private void comparPassword() {
        Log.e("cslsmm","comparPassword");
        gesturePassWordView.setOnCompleteListener(new GesturePassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                // Read on every completion rather than once, so the check always uses the gesture
                // saved most recently.
                openPassword = PreferenceUtil.instance(context).getString(gesturePasswordKey,
                        "");
                // num < 5 rejects even a correct gesture after five misses. For example, with num
                // at 4 a miss makes it 5 and shows the lockout dialog; from then on the right
                // gesture still lands in the else branch and raises num to 6.
                if (num < 5 && openPassword != null && !openPassword.isEmpty() && password.equals(openPassword)) {
                    PreferenceUtil.instance(context).setInt("GESTURE_NUM",0);
                    Intent intent = new Intent();
                    // Each case finishes this screen so that Back does not return to the gesture
                    // check. TEMP and DELETETEMP pass only the MAC, MAIN_ACTIVITY and SYNCHRONIZE
                    // pass nothing, BLEPASSWORD returns a result, and the other cases pass MAC and
                    // key. A tag matching no case leaves the screen open with the stored counter
                    // reset.
                    switch (tag){
                        case "LOCAL":intent.setClass(LockSoftGestureActivity.this,LocalPasswordManagerActivity.class);
                            //本地密码
                            intent.putExtra("ble_key",key);
                            intent.putExtra("ble_mac_addr", macAddr);
                            startActivity(intent);
                            finish();
                            break;
                        case "TEMP":intent.setClass(LockSoftGestureActivity.this,LockTempPasswordActivity.class);
                            //临时密码
                            intent.putExtra("ble_mac_addr", macAddr);
                            startActivity(intent);
                            finish();
                            break;
                        case "DELETETEMP":intent.setClass(LockSoftGestureActivity.this,LockDeleteTempPasswordActivity.class);
                            //删除临时密码
                            intent.putExtra("ble_mac_addr", macAddr);
                            startActivity(intent);
                            finish();
                            break;
                        // LockResetTempPasswordActivity closes itself at once when ble_key is
                        // empty, so the key must be forwarded here.
                        case "RESETTEMP":intent.setClass(LockSoftGestureActivity.this,LockResetTempPasswordActivity.class);
                            //重置临时密码
                            intent.putExtra("ble_key",key);
                            intent.putExtra("ble_mac_addr", macAddr);
                            startActivity(intent);
                            finish();
                            break;
                        case "TEMPPASSWORD":intent.setClass(LockSoftGestureActivity.this,TempPasswordManageActivity.class);
                            intent.putExtra("ble_key",key);
                            intent.putExtra("ble_mac_addr", macAddr);
                            startActivity(intent);
                            finish();
                            break;
                        case "CARD":intent.setClass(LockSoftGestureActivity.this,LockCardManagerActivity.class);
                            //卡管理
                            intent.putExtra("ble_key",key);
                            intent.putExtra("ble_mac_addr", macAddr);
                            startActivity(intent);
                            finish();
                            break;
                        case "PASSWORDOPENLOCK":intent.setClass(LockSoftGestureActivity.this, LockPasswordOpenLockActivity.class);
                            //密码开门
                            intent.putExtra("ble_key",key);
                            intent.putExtra("ble_mac_addr", macAddr);
                            startActivity(intent);
                            finish();
                            break;
                        case "CALIBRATION":intent.setClass(LockSoftGestureActivity.this,LockResetBleClockActivity.class);
                            intent.putExtra("ble_mac_addr",macAddr);
                            intent.putExtra("ble_key",key);
                            startActivityForResult(intent, 1);
                            finish();
                            //校准时钟
                            break;
                        case "MAIN_ACTIVITY":intent.setClass(LockSoftGestureActivity.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "SYNCHRONIZE":
                            startActivity(new Intent(LockSoftGestureActivity.this, SynchronizeActivity.class));
                            finish();
                            break;
                        case "FINGER":intent.setClass(LockSoftGestureActivity.this,LockFingerMangerActivity.class);
                            intent.putExtra("ble_key",key);
                            intent.putExtra("ble_mac_addr",macAddr);
                            startActivity(intent);
                            finish();
                            break;
                        // Instead of opening a screen, this hands the caller result code 1 with
                        // isSuccess true, the same shape
                        // LockResetTempPasswordActivity.onActivityResult reads from its own
                        // callee.
                        case "BLEPASSWORD":intent.putExtra("isSuccess", true);
                            setResult(1, intent);
                            finish();
                            break;
                    }
                } else {
                    // A miss turns the tip red and stores the raised count at once, so closing and
                    // reopening the screen does not clear it.
                    txtv_tip.setText(R.string.gesture_input_error);
                    txtv_tip.setTextColor(getResources().getColor(R.color.red));
                    num = num + 1;
                    PreferenceUtil.instance(context).setInt("GESTURE_NUM", num);
                    // From the fifth miss on, each further miss builds and shows a new MyDialog.
                    if (num > 4) {
                        myDialog = new MyDialog(context, 0, 0, R.layout.key_tip_dialog, R.style.Theme_dialog, Gravity.CENTER, 0, num);
                        myDialog.show();
                    }
                }
                // Clears the drawn pattern after every attempt, match or miss, so the next one
                // starts empty.
                gesturePassWordView.clearPassword();
            }

            @Override
            public void onError(int num) {
                //显示最少点数提示
                txtv_tip.setText(R.string.gesture_min_password);
            }
        });
    }


    /**
     * 创建Toolbar，左键关闭界面
     */
    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        // The toolbar's left button closes the screen without any check, and the title is set to
        // lock_soft_gesture.
        View view = super.createToolbarView(inflater,parent);
        view.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        TextView tv = (TextView) view.findViewById(R.id.tool_bar_title);
        tv.setText(R.string.lock_soft_gesture);
        return view;
    }

    /**
     * Forgot-password dialog. It offers cancel and a confirm that opens LoginActivity, and either
     * choice then closes the gesture screen.
     */
    public class MyDialog1 extends Dialog implements View.OnClickListener {
        TextView key_cancle;
        TextView key_sure;
        TextView key_tip;
        TextView key_line;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Whatever layout the constructor set, key_tip_dialog replaces it here before
            // initView1 looks up its ids.
            setContentView(R.layout.key_tip_dialog);
            initView1();
        }

        private void initView1() {
            key_tip = (TextView) findViewById(R.id.key_dialog_txtv_tip);
            key_tip.setText(R.string.relogin_tip1);
            key_cancle = (TextView) findViewById(R.id.key_dialog_txtv_cancle);
            key_line = (TextView) findViewById(R.id.key_tip_texv_line);
            // Cancel and its divider line are always shown in this dialog, unlike in MyDialog.
            key_cancle.setVisibility(View.VISIBLE);
            key_line.setVisibility(View.VISIBLE);
            key_sure = (TextView) findViewById(R.id.key_dialog_txtv_sure);
            key_cancle.setOnClickListener(this);
            key_sure.setOnClickListener(this);
        }

        /**
         * Sized to 95% of the display width and 40% of its height; on 1080x1920 that is 1026x768.
         * gravity places it and animations is the window animation, passed 0 here.
         */
        public MyDialog1(Context context, int width, int height, int layout, int style, int gravity, int animations, int error) {
            super(context, style);
            setContentView(layout);
            Window window = getWindow();
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (d.getWidth() * 0.95);
            p.height = (int) (d.getHeight() * 0.4);
            p.gravity = gravity;
            window.setAttributes(p);
            window.setWindowAnimations(animations);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.key_dialog_txtv_cancle:
                    // myDialog1 is the field the activity assigned this dialog to, so this
                    // dismisses the dialog itself.
                    myDialog1.dismiss();
                    break;
                case R.id.key_dialog_txtv_sure:
                    myDialog1.dismiss();
                    Intent intent = new Intent(LockSoftGestureActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
            }
            // Runs after either button, so cancelling also closes the gesture screen.
            finish();
        }
    }

    /**
     * Lockout dialog shown from the fifth miss. Confirming only closes the gesture screen and does
     * not lead to login.
     */
    public class MyDialog extends Dialog implements View.OnClickListener {
        TextView key_cancle;
        TextView key_sure;
        TextView key_tip;
        TextView key_line;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.key_tip_dialog);
            initView1();
        }

        private void initView1() {
            key_tip = (TextView) findViewById(R.id.key_dialog_txtv_tip);
            key_tip.setText(R.string.relogin_tip);
            key_cancle = (TextView) findViewById(R.id.key_dialog_txtv_cancle);
            key_line = (TextView) findViewById(R.id.key_tip_texv_line);
            // The only place that creates this dialog does so when num is above 4, so here cancel
            // and its divider are hidden and confirm is the only button.
            if (num > 4) {    //密码错误5次，不显示取消按钮
                key_cancle.setVisibility(View.GONE);
                key_line.setVisibility(View.GONE);
            } else {
                key_cancle.setVisibility(View.VISIBLE);
                key_line.setVisibility(View.VISIBLE);
            }
            key_sure = (TextView) findViewById(R.id.key_dialog_txtv_sure);
            key_cancle.setOnClickListener(this);
            key_sure.setOnClickListener(this);
        }

        /**
         * Sized the same way as MyDialog1.
         */
        public MyDialog(Context context, int width, int height, int layout, int style, int gravity, int animations, int error) {
            super(context, style);
            setContentView(layout);
            Window window = getWindow();
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (d.getWidth() * 0.95);
            p.height = (int) (d.getHeight() * 0.4);
            p.gravity = gravity;
            window.setAttributes(p);
            window.setWindowAnimations(animations);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.key_dialog_txtv_cancle:
                    myDialog.dismiss();
                    break;
                case R.id.key_dialog_txtv_sure:
                    myDialog.dismiss();
                    finish();
                    break;
            }
            // Either button ends here; after confirm, finish() has already been called once.
            finish();
        }
    }
}
