/*
 * Records a gesture password that must be drawn twice the same way. status starts at SET_FITST,
 * and each completed gesture from GesturePassWordView advances the flow: the first is remembered
 * and status becomes SET_SECOND, the second is compared, and a match is stored in preferences
 * while a mismatch sends the user back to the first step. Prompts and the toolbar title follow
 * status through initView and resetView, and both the back key and the toolbar back button finish
 * the page.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.GesturePassWordView;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.until.PreferenceUtil;

/**
 * 手势密码设置页面，需要两次输入一致的手势密码
 */
public class LoginGestureActivity extends BaseActivity {
    //手势密码验证状态
    private enum GestureStatus {
        INPUT, SET_FITST, SET_SECOND
    }
    private GesturePassWordView gpvGesture;
    private TextView txtPrompt;
    /**
     * Holds the step of the two-draw flow; only the completion listener changes it.
     */
    GestureStatus status = GestureStatus.SET_FITST;
    TextView title;
    Context context;
    int num = 0 ;
    String firstPassword;
    @Override
    protected View createToolbarView(LayoutInflater inflater,
                                     ViewGroup container) {
        View view = super.createToolbarView(inflater, container);

        // title is assigned here and used by initView and resetView, so this toolbar callback must
        // run before onCreate calls initView.
        title = (TextView) view.findViewById(R.id.tool_bar_title);
        title.setText(R.string.title_activity_my_gesture_set);

        View backView = view.findViewById(R.id.tool_bar_left_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginGestureActivity.this.doBack();
            }
        });
        return view;
    }


    String tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_gesture);

        txtPrompt = (TextView) findViewById(R.id.txtPrompt);
        gpvGesture = (GesturePassWordView) findViewById(R.id.gpvGesture);
        context = this;
        initView();
    }



    // 监听返回键事件 结束
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is consumed and finishes via doBack; auto-repeated key
        // events go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            doBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public void doBack() {

        finish();


    }

    /**
     * 显示当前手势密码状态
     */
    private void initView() {
        // Sets the prompt for the starting status and then registers the completion listener; with
        // the initial SET_FITST the first-draw prompt is shown.
        switch (status) {
            case INPUT:
                txtPrompt.setText(R.string.login_gesture_tip);
                title.setText(R.string.login_check_gesture);

                break;
            case SET_FITST:
                txtPrompt.setText(R.string.login_gesture_tip_content);
                title.setText(R.string.title_activity_my_gesture_set);

                break;
            default:
                break;
        }
        //两次手势比较
        comparPassword();
    }
/**
 * 根据状态重设提示显示
 */
    private void resetView(GestureStatus gesturestatus) {
        switch (gesturestatus) {
            case SET_FITST:
                txtPrompt.setText(R.string.login_gesture_tip_content);
                title.setText(R.string.title_activity_my_gesture_set);

                break;
            case SET_SECOND:
                txtPrompt.setText(R.string.login_gesture_again);
                title.setText(R.string.title_activity_my_gesture_set);

                break;
            default:
                break;
        }
    }
    /**
     * 手势密码完成回调和错误回调
     */
    private void comparPassword() {
        gpvGesture.setOnCompleteListener(new GesturePassWordView.OnCompleteListener() {

            //完成回调
            @Override
            public void onComplete(String passWord) {

                switch (status) {
                    // 初始设置手势密码
                    case SET_FITST:
                        // The first draw is not validated; it is kept, and the prompt switches to
                        // ask for the same gesture again.
                        firstPassword = passWord;
                        status = GestureStatus.SET_SECOND;
                        resetView(status);
                        break;
                    case SET_SECOND:
                        if (passWord.equals(firstPassword)) {
                            // 保存手势密码为偏好设置数据
                            PreferenceUtil.instance(
                                    context).setString(
                                    "gesturepassword", passWord);
                            // 新手势解除手势错误次数的锁定
                            PreferenceUtil.instance(context).setInt("GESTURE_NUM", 0);
                            // After the gesture is saved and the error count reset, the main page
                            // is opened only while Parameter.programeInitFlag is 0; in both cases
                            // the page then toasts success and finishes.
                            if(Parameter.programeInitFlag == 0){
                                // 进入主页面
                                Intent intent = new Intent(context,
                                        MainActivity.class);
                                startActivity(intent);
                            }
                            // 显示设置手势密码成功
                            ShowTipMessage.show_toast(R.string.gesture_set_success, context);
                            LoginGestureActivity.this.finish();
                        } else {
                            // 显示前后输入的手势密码不一致，继续重新输入
                            ShowTipMessage.show_toast(R.string.gesture_different, context);
                            // Returning to SET_FITST means the next draw becomes the new first
                            // gesture, replacing firstPassword.
                            status = GestureStatus.SET_FITST;
                            resetView(status);
                        }
                        break;

                    default:
                        break;
                }
                // Runs after every completion, whatever the status, so the pattern view is empty
                // for the next draw.
                gpvGesture.clearPassword();

            }
            //错误回调
            @Override
            public void onError(int errorType) {

                // An error only changes the prompt; status and firstPassword stay as they were.
                txtPrompt.setText(R.string.gesture_min_password);

            }
        });
    }

}
