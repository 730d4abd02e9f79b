/*
 * Registration screen that collects a phone number and a password entered twice, checks them,
 * saves them to preferences and then opens LoginGestureActivity. Register clicks arrive through
 * RxView, run checkContent and either save the account or show a tip keyed by the returned code.
 * Touch dispatch hides the soft keyboard when a press lands outside the focused text field. The
 * runtime permissions to request, each with its explanation text, are handed to the
 * permission-checking base class. Back must be pressed twice within two seconds to exit the
 * process.
 */
package com.dralefen.blisslock.uiactivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.dralefen.blisslock.component.BaseActivityCheckPermissions;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.until.Validator;
import com.jakewharton.rxbinding.view.RxView;

public class NewRegisterActivity extends BaseActivityCheckPermissions {
    @Bind(R.id.new_register_edtv_phone)
    EditText edtv_phone;
    @Bind(R.id.new_register_edtv_password)
    EditText edtv_password;
    @Bind(R.id.new_register_edtv_password1)
    EditText edtv_password1;
    @Bind(R.id.new_register_txtv_tip)
    TextView txtv_tip;
    @Bind(R.id.new_register_btnv_into)
    Button btnv_register;
    Context context;
    String phone, password, password1;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        context = this;
        initViews();

        // 需要检查的运行时权限及对应的提示文字
        setNeedPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new int[]{R.string.common_text_permission_location, R.string.common_text_permission_location, R.string.common_text_permission_storage, R.string.common_text_permission_storage, R.string.common_text_permission_call}
        );
    }

    private void initViews() {
        txtv_tip.setText(R.string.newAccountTip);
        // Every click emission is forwarded to onRegisterClick, which runs the full validation and
        // save.
        RxView.clicks(btnv_register)
                .subscribe(this::onRegisterClick);
    }

    /**
     * 以下为隐藏输入法的method
     *
     * @param v
     * @param event
     * @return
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText can trigger hiding. For a null or non-text focus the method returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Uses strict comparisons, so a touch exactly on the field's edge counts as outside
            // and hides the keyboard.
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
        // Only ACTION_DOWN is checked for hiding the keyboard. The event is still passed on
        // normally, so the tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    //取消输入法
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached only when the window did not consume a non-down event.
        return onTouchEvent(ev);
    }


    public void onRegisterClick(Void avoid) {
        goAddAccount();
    }

    private void goAddAccount() {
        phone = edtv_phone.getText().toString();
        password = edtv_password.getText().toString();
        password1 = edtv_password1.getText().toString();
        // Codes come from checkContent: 0 saves, and 1 to 5 each map to one tip message. Any other
        // value is ignored.
        int checkType = checkContent(phone, password, password1);
        switch (checkType) {
            case 0:
                saveAccount();
                break;
            case 1:
                ShowTipMessage.show_msg(R.string.newAccountNullTip, context);
                break;
            case 2:
                ShowTipMessage.show_msg(R.string.newAccountNumberLowTip, context);
                break;
            case 3:
                ShowTipMessage.show_msg(R.string.newAccountPasswordEmojitip, context);
                break;
            case 4:
                ShowTipMessage.show_msg(R.string.newAccountPasswordNoEqualtip, context);
                break;
            case 5:
                ShowTipMessage.show_msg(R.string.newAccountPhoneNumberLowtip, context);
                break;
            default:
                break;
        }

    }

    private void saveAccount() {
        // The phone is read from the field again here, while the password comes from the value
        // captured in goAddAccount.
        PreferenceUtil.instance(getContext()).setString("CELLPHONE",edtv_phone.getText().toString());// 保存手机号
        PreferenceUtil.instance(context).setString("SuperAdministrator", password);
        // Finishes after starting the login screen, so back from there does not return to
        // registration.
        startActivity(new Intent(context, LoginGestureActivity.class));
        finish();
    }

    /**
     * Checks run in a fixed order and the first failure wins: any empty field gives 1, a phone
     * length outside 11 to 15 gives 5, a password rejected by Validator.isPassword gives 2, one
     * containing emoji gives 3, and a confirm mismatch gives 4. Example: phone "12345" with both
     * passwords filled returns 5 before the password is looked at.
     */
    private int checkContent(String phone, String password, String password1) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(password1)) {
            return 1;
        } else {
            if (phone.length() < 11 || phone.length() > 15) {
                return 5;
            }
            if (!Validator.isPassword(password)) {
                return 2;
            }
            if (Validator.containsEmoji(password)) {
                return 3;
            }
            if (!password.equals(password1)) {
                return 4;
            }
            return 0;
        }
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View toolBarView = super.createToolbarView(inflater, container);
        // Hidden with INVISIBLE rather than GONE, so it still takes up its space and the title
        // stays where it was.
        toolBarView.findViewById(R.id.tool_bar_left_btn).setVisibility(View.INVISIBLE); // 隐藏左上角的返回按钮

        TextView textView = (TextView) toolBarView.findViewById(R.id.tool_bar_right_text);
        textView.setText(R.string.quit);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener((v) -> {
            finish();
        });

        textView = (TextView) toolBarView.findViewById(R.id.tool_bar_title);
        textView.setText(R.string.register);

        return toolBarView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms of the hint finishes the activity and ends the
            // process. A later press shows the hint again and restarts the timer.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ShowTipMessage.show_toast("再按一次退出程序", this);
                exitTime = System.currentTimeMillis();

            } else {
                this.finish();
                System.exit(0);
            }
            // Consumes the back key in both branches, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
