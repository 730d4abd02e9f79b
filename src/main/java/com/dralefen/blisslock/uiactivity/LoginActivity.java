/*
 * Checks a phone number and password against administrator credentials stored in preferences and,
 * on a match, moves on to gesture setup. The stored phone number is read in onCreate and
 * pre-filled, and every text change in either field re-evaluates whether the enter button is
 * enabled. A click runs checkContent, whose code selects a tip or, for 0, calls certifyAdmin,
 * which re-reads the stored phone and compares both values before finishing and opening
 * LoginGestureActivity. Touches outside a focused EditText hide the soft keyboard.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.until.Validator;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

public class LoginActivity extends BaseActivity {

    Context context;
    @Bind(R.id.new_login_edtv_phone)
    EditText edtv_phone;
    @Bind(R.id.new_login_edtv_password)
    EditText edtv_password;
    @Bind(R.id.new_login_btnv_into)
    Button btnv_into;

    String phone;
    String password;
    /**
     * Read from preferences under CELLPHONE with an empty default, so it is an empty string rather
     * than null when nothing was stored.
     */
    String cellphone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;
        //获取存储到偏好设置的手机号
         cellphone = PreferenceUtil
                .instance(LoginActivity.this.getContext()).getString(
                        "CELLPHONE", "");

        initViews();
    }

    /**
     * 对EditText进行屏蔽
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Same rule as on the temporary-password page: true only when the focused view is an
        // EditText and the touch falls strictly outside its window bounds, so a touch inside the
        // field keeps the keyboard.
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
     * 对EditText进行屏蔽
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press decides whether to hide the keyboard; every action is still delivered to
        // the views, through super for presses, or through the window first and then onTouchEvent
        // when nothing consumes it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View view = super.createToolbarView(inflater, container);
        TextView rightText = (TextView) view.findViewById(R.id.tool_bar_right_text);
        View viewById = view.findViewById(R.id.tool_bar_left_btn);
        // The back button is made invisible, so leaving this page goes through the quit text,
        // which only finishes the activity.
        viewById.setVisibility(View.INVISIBLE);
        rightText.setText(R.string.quit);
        rightText.setVisibility(View.VISIBLE);
        TextView title = (TextView) view.findViewById(R.id.tool_bar_title);
        title.setText(R.string.auth_account);
        rightText.setOnClickListener(v-> {
            LoginActivity.this.finish();
        });
        return view;
    }

    //初始化控件事件
    private void initViews() {
        //如果偏好设置存储中手机号不为空
        if (cellphone != null) {
            //将手机号显示到手机号输入框，请求获取焦点
            edtv_phone.setText(cellphone);
            edtv_phone.requestFocus();
        }
        //进入
        RxView.clicks(btnv_into).subscribe(this::onBtnvInto);
        //监听手机号输入框变化
        //当其发生变化时，查看手机号与密码输入框的输入情况，如果都不为空且密码为6到12位，亮起登录按钮
        RxTextView.textChanges(edtv_phone).subscribe(this::onTextChange);
        //监听密码输入框变化
        //当其发生变化时，查看手机号与密码输入框的输入情况，如果都不为空且密码为6到12位，亮起登录按钮
        RxTextView.textChanges(edtv_password).subscribe(this::onTextChange);
    }
    //当用户更改手机号内容或密码内容时，查看手机号输入框和密码输入框输入的是否正确，正确则点亮登录按钮
    public void onTextChange(CharSequence charSequence) {
        // Runs for each change in either field, including the initial value RxTextView emits on
        // subscription, so the button state is right from the start.
        btnv_into.setEnabled(isAbleLogin(
                edtv_phone.getText().toString(),
                edtv_password.getText().toString()
        ));
    }
    //查看手机号与密码输入框的输入情况，如果都不为空且密码为6到12位，亮起登录按钮
    public boolean isAbleLogin(String phone, String password) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            return false;
        } else {
            // Example: a 5-character password disables the button, 6 to 12 characters enable it
            // and 13 disable it again; the phone only needs to be non-empty here.
            return password.length() >= 6 && password.length() <= 12;
        }
    }
    //点击进入按钮,对输入的登录信息的类型进行判断，如果类型不合格，就进行相应提示
    public void onBtnvInto(Void aVoid) {
        phone = edtv_phone.getText().toString();
        password = edtv_password.getText().toString();

        // The click re-checks more strictly than isAbleLogin, because phone length and the
        // password rules are only tested here.
        int checkType = checkContent(phone, password);
        // 验证的返回值
        switch (checkType) {
            case 1:
                ShowTipMessage.show_msg(R.string.certifyAccountNullTip, context);
                break;
            case 2:
                ShowTipMessage.show_msg(R.string.certifyAccountNumberLowTip, context);
                break;
            case 3:
                ShowTipMessage.show_msg(R.string.certifyAccountPasswordEmojitip, context);
                break;
            case 0:

                certifyAdmin(phone, password);

                break;
            case 5:
                ShowTipMessage.show_msg(R.string.certifyAccountPhoneNumberLowtip, context);
        }
    }
    //对用户的输入类型进行分类判断
    private int checkContent(String phone, String password) {
        // Checks run in this order, so the first failure decides the code: 1 empty field, 5 phone
        // length outside 11 to 15, 2 password rejected by Validator.isPassword, 3 emoji in the
        // password, 0 all passed. Example: a 10-digit phone with any non-empty password returns 5
        // before the password is examined.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            return 1;
        } else if (phone.length() < 11 || phone.length() > 15) {
            return 5;
        } else if (!Validator.isPassword(password)) {
            return 2;
        } else if (Validator.containsEmoji(password)) {
            return 3;
        } else {
            return 0;
        }
    }
    //将用户输入的登录信息和偏好设置内的登录信息比较来判断用户时否是正确输入登录信息

    private void certifyAdmin(String phone, String password) {

        String savedPassword = PreferenceUtil
                .instance(context).getString(
                        "SuperAdministrator", "");
        //重新读取偏好设置中的手机号
        cellphone = PreferenceUtil
                .instance(LoginActivity.this.getContext()).getString(
                        "CELLPHONE", "");
        // Both values must equal the stored ones exactly; the activity finishes before starting
        // the gesture page, so going back from there does not return here.
        if (phone.equals(cellphone) && password.equals(savedPassword)) {
            finish();
            startActivity(new Intent(context, LoginGestureActivity.class));
        } else {
            ShowTipMessage.show_toast(R.string.super_admin_error_tip, context);
        }

    }
}
