/*
 * Screen where the user enters an admin password. showMessage checks that it is non-empty, has no
 * emoji and is 6 to 12 characters long, and checks the network when both Parameter flags require
 * it. It then shows the password in a toast, starts LockFindNewDeviceActivity with it under the
 * extra "ble_admin_password" and finishes. dispatchTouchEvent hides the soft keyboard when a touch
 * lands outside the focused EditText. The toolbar's left button closes the screen.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;

public class InputBleAdminPasswordActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and used for the length and network toasts and for the
     * network check.
     */
    Context context;
    @Bind(R.id.password)
    EditText password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_ble_admin_password);
        // Binding has to follow setContentView so that the password view and the button already
        // exist.
        ButterKnife.bind(this);
        context = this;

    }


    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        // The toolbar built by the base class is reused, and only its back button and title are
        // customised.
        View contentView = super.createToolbarView(inflater, parent);

        View leftBtn = contentView.findViewById(R.id.tool_bar_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView centerTitle = (TextView) contentView.findViewById(R.id.tool_bar_title);
        centerTitle.setText(R.string.input_administrator_password);
        return contentView;
    }


    /**
     * 是否隐藏输入
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // window bounds. For a field at left 0, top 100, width 300 and height 50, a touch at y=200
        // is outside and gives true. The inequalities are strict, so a touch exactly on an edge
        // also counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard; the event is then dispatched through the normal
        // super path.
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
        //必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }


    @OnClick(R.id.chanage_name_btn)
    public void showMessage() {
        // Each failed check shows its own message and returns, so only the first problem is
        // reported.
        if (TextUtil.isEmpty(password.getText().toString())) {
            ShowTipMessage.show_msg(R.string.ble_admin_password_not_empty_tip, this);
            return;
        }
        if (Validator.containsEmoji(password.getText().toString())) {
            ShowTipMessage.show_msg(R.string.ble_admin_password_not_emoji_tip, this);
            return;
        }
        String pass = password.getText().toString();
        // Length is counted in chars: 5 is rejected, 6 and 12 are accepted, 13 is rejected.
        if (pass.length() < 6 || pass.length() > 12) {
            ShowTipMessage.show_toast(R.string.ble_admin_password_tip4, context);
            return;
        }
        // Network is required only when both bandingisNetFlag and isNetFlag are true; otherwise
        // the step proceeds offline.
        if (Parameter.bandingisNetFlag) {
            if (Parameter.isNetFlag && !checkNetworkIsAvailable(context)) {
                ShowTipMessage.show_toast(R.string.connect_net_fail_tip, context);
                return;
            }
        }
        String showMsg = getString(R.string.ble_admin_password_set_tip) + pass + getString(R.string.ble_admin_password_set_tip1);
        ShowTipMessage.show_toast(showMsg, this);
        Intent startIntent = new Intent();
        startIntent.setClass(this, LockFindNewDeviceActivity.class);
        startIntent.putExtra("ble_admin_password", pass);
        startActivity(startIntent);
        // Finishing means that Back from the next screen does not return to this entry form.
        finish();
    }
}
