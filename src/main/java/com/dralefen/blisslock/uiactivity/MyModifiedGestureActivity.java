/*
 * Lets the user change the stored gesture password in three steps: enter the old pattern, then
 * draw a new one, then draw it again to confirm. One completion listener on the gesture pad drives
 * a small state machine held in status, and resetView updates the prompt after each state change.
 * Failed checks of the old pattern are counted in num, which is loaded from and written back to
 * preferences under GESTURE_NUM, so the count survives restarts. After five failures the check
 * always fails, and a dialog with no cancel option offers only to close the screen.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerMyModifiedGestureComponet;
import com.dralefen.blisslock.component.daggercomponent.MyModifiedGestureModule;
import com.dralefen.blisslock.until.PreferenceUtil;

/**
 * 修改手势界面
 *
 */
public class MyModifiedGestureActivity extends BaseActivity {
    @Bind(R.id.my_modified_gpvGesture) GesturePassWordView gpvGesture; // 手势密码
    @Bind(R.id.my_modified_gesture_txtv_tip) TextView txtvTip; // 提示设定的步骤
    String oldGesture,firstPassword,cellphone;
    Context context;
    MyDialog myDialog;
    /**
     * Count of failed old-pattern attempts, restored in onCreate so it carries across launches of
     * this screen.
     */
    int num;

    private enum GestureStatus {
        INPUT, SET_FITST, SET_SECOND
    }

    /**
     * Starts at INPUT, so the first pattern drawn is always checked against the stored one.
     */
    GestureStatus status = GestureStatus.INPUT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_modified_gesture);

        DaggerMyModifiedGestureComponet.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .myModifiedGestureModule(new MyModifiedGestureModule())
                .build().inject(this);
        context = this;
        // Defaults to 0 when no failure count has been saved yet.
        num = PreferenceUtil.instance(context).getNum("GESTURE_NUM", 0);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        txtvTip.setText(R.string.please_input_old_gesture); // 提示"请输入旧手势密码"
        // Shows the prompt first and then installs the listener, so the prompt is in place before
        // any pattern can be completed.
        comparPassword();
    }

    /**
     * 比较密码
     */
    private void comparPassword() {
        gpvGesture.setOnCompleteListener(new GesturePassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                // Reads the stored pattern on every completion, using the entered pattern as the
                // default. When nothing is saved yet, the INPUT comparison therefore matches.
                oldGesture = PreferenceUtil.instance(context).getString("gesturepassword", password); // 读取保存的密码
                switch (status) {
                    case INPUT: // 原始密码输入
                        // The count is tested before the pattern, so once num reaches 5 even the
                        // right pattern is rejected and the count keeps rising. Example: num is 4
                        // and a wrong pattern is drawn; num becomes 5 and the dialog opens.
                        if (num > 4 || !oldGesture.equals(password)) { // 旧手势密码错误，或错误次数过多
                            txtvTip.setText(R.string.old_gesture_error); // 提示"旧手势密码错误"
                            txtvTip.setTextColor(getResources().getColor(R.color.red));
                            num = num+1;
                            PreferenceUtil.instance(context).setInt("GESTURE_NUM",num);
                            if(num > 4){
                                // The x, y and theme arguments are 0. The theme value becomes the
                                // window animation, and num decides whether the cancel button is
                                // hidden.
                                myDialog = new MyDialog(context,0, 0, R.layout.key_tip_dialog, R.style.Theme_dialog, Gravity.CENTER, 0,num);
                                myDialog.setCancelable(false);
                                myDialog.show();
                            }
                            break;
                        } else {
                            // A correct pattern resets the saved failure count to 0, so earlier
                            // mistakes do not carry over to later visits.
                            PreferenceUtil.instance(context).setInt("GESTURE_NUM",0);
                            txtvTip.setTextColor(getResources().getColor(R.color.white));
                            status = GestureStatus.SET_FITST;
                            resetView(status);
                            break;
                        }
                    case SET_FITST: // 第一次输入新手势密码
                        // Holds the first new pattern in memory only. Nothing is written until the
                        // second drawing matches it.
                        firstPassword = password;
                        status = GestureStatus.SET_SECOND;
                        resetView(status);
                        break;
                    case SET_SECOND: // 第二次输入新手势密码
                        // On a mismatch the flow returns to SET_FITST rather than SET_SECOND, so
                        // the user has to draw both new patterns again.
                        if (password.equals(firstPassword)) {
                            PreferenceUtil.instance(context).setString("gesturepassword", password);
                            ShowTipMessage.show_toast(R.string.gesture_set_success, context);
                            finish();
                        } else {
                            ShowTipMessage.show_toast(R.string.gesture_different, context);
                            status = GestureStatus.SET_FITST;
                            resetView(status);
                        }
                        break;
                    default:
                        break;
                }
                // Clears the pad after every completion in every state, including the one that has
                // just called finish.
                gpvGesture.clearPassword();
            }

            @Override
            public void onError(int errorNum) {
                // Called when the pattern is too short. Only the prompt changes: status and the
                // failure count stay as they are.
                txtvTip.setText(R.string.gesture_min_password); // 提示"密码至少四个点"
            }
        });
    }

    /**
     * 根据输入的不同密码显示不同的提示文字
     *
     * @param status
     */
    private void resetView(GestureStatus status) {
        switch (status) {
            case INPUT:
                txtvTip.setText(R.string.gesture_tip1); // 提示"输入原始手势密码"
                break;
            case SET_FITST:
                txtvTip.setText(R.string.gesture_tip2); // 提示"输入新手势密码"
                break;
            case SET_SECOND:
                txtvTip.setText(R.string.gesture_tip3); // 提示"再次输入新手势密码"
                break;
            default:
                break;
        }
    }


    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View toolBarView = super.createToolbarView(inflater,container);
        // The left toolbar button closes the screen without touching the stored pattern or the
        // failure count.
        toolBarView.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView)toolBarView.findViewById(R.id.tool_bar_title);
        textView.setText(R.string.title_activity_modified_gesture);

        return toolBarView;
    }

    /**
     * Modal notice built from key_tip_dialog, sized to the screen. Its buttons close the dialog
     * through the outer myDialog field.
     */
    public class MyDialog extends Dialog implements View.OnClickListener {
        TextView key_tip;
        TextView key_cancle;
        TextView key_sure;
        TextView key_line;
        int num;
        public MyDialog(Context context, int x, int y, int resLayout, int style,
                          int gravity, int theme,int num) {
            super(context, style);
            setContentView(resLayout);
            /**
             * 获得窗体对象
             */
            Window win = this.getWindow();
            /**
             * 获得窗体的属性
             */

            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = win.getAttributes();
            // Sizes the window from the default display, at 95% of its width and 40% of its
            // height. Example: on a 1080x1920 display this gives 1026x768.
            lp.width = (int)(display.getWidth()*0.95);
            lp.height = (int)(display.getHeight()*0.4);
            lp.gravity = gravity;
            this.num = num;
            /**
             * 将属性设置给窗体
             */
            win.setAttributes(lp);
            /**
             * 设置窗口的动画
             */

            win.setWindowAnimations(theme);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Sets the same layout as the constructor again before the views are looked up.
            setContentView(R.layout.key_tip_dialog);
            initView1();
        }

        private void initView1() {
            key_tip = (TextView) findViewById(R.id.key_dialog_txtv_tip);
            key_tip.setText(R.string.gesture_relogin);
            key_cancle = (TextView) findViewById(R.id.key_dialog_txtv_cancle);
            key_sure = (TextView) findViewById(R.id.key_dialog_txtv_sure);
            key_line = (TextView) findViewById(R.id.key_tip_texv_line);
            // Above four failures the cancel button and its divider are removed, leaving only the
            // confirm action. The activity creates this dialog only in that case.
            if(num >4){
                key_cancle.setVisibility(View.GONE);
                key_line.setVisibility(View.GONE);
            } else{
                key_cancle.setVisibility(View.VISIBLE);
                key_cancle.setVisibility(View.VISIBLE);
            }

            key_cancle.setOnClickListener(this);
            key_sure.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.key_dialog_txtv_cancle:
                    // Dismisses through the outer myDialog reference rather than this, so it
                    // relies on that field pointing at this dialog.
                    myDialog.dismiss();
                    break;

                case R.id.key_dialog_txtv_sure:
                    myDialog.dismiss();
                    // Confirming also finishes the activity, ending the change flow.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
