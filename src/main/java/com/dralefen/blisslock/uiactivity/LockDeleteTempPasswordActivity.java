/*
 * Shows a temporary password for the lock whose MAC address arrives in the intent, built from a
 * stored TempPasswordModel by interleaving a fixed string with the last stored number. The
 * preference value macAddr + "DeleteTemp", cached in deleteTempPasswordFlag, picks the mode. When
 * it is 1, the password is hidden and the button opens MyDialog, whose confirm action runs the
 * deleting path, saves the trimmed model and moves the flag to 2. In any other state the button
 * copies the shown text when it is all digits. getTempPassword and DeleteTempPassword share the
 * same validation and both hand off to initPswd.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerLockDeletePasswordComponent;
import com.dralefen.blisslock.component.daggercomponent.LockDeletePasswordModule;
import com.dralefen.blisslock.model.TempPasswordModel;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.jakewharton.rxbinding.view.RxView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockDeleteTempPasswordActivity extends BaseActivity {

    @Bind(R.id.lock_delete_txtv_password)
    TextView delete_password;
    @Bind(R.id.lock_delete_btn_copy)
    Button btnCopy;
    private ClipboardManager clipboard;
    Context context;
    String macAddr;
    public static final String BLE_MAC_ADDR = "ble_mac_addr";
    MyDialog myDialog;

    /**
     * Mirrors the DeleteTemp preference: 0 when unset, 1 selects the delete mode, and 2 is written
     * after a deletion.
     */
    int deleteTempPasswordFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_delete_password);
        DaggerLockDeletePasswordComponent.builder().applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule()).lockDeletePasswordModule(new LockDeletePasswordModule())
                .build().inject(this);
        context = this;
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        initView();
    }

    private void initView() {
        deleteTempPasswordFlag = PreferenceUtil.instance(context).getInt(macAddr + "DeleteTemp", 0);
        if (deleteTempPasswordFlag == 1){
            delete_password.setVisibility(View.GONE);
            btnCopy.setText(R.string.button_delete_temp_password);
        } else {
            delete_password.setVisibility(View.VISIBLE);
            // Read-only path: the stored model and the flag are not changed here.
            String dTempPassword = getTempPassword("938");
            if (dTempPassword != null) {
                delete_password.setText(dTempPassword);
            }else {
                ShowTipMessage.show_msg(R.string.temp_password_null, context);
            }
            btnCopy.setText(R.string.button_copy);
        }
        // Every click emits one item to onBtnCopyClick, which rechecks deleteTempPasswordFlag, so
        // the same subscription serves both modes.
        RxView.clicks(btnCopy).subscribe(this::onBtnCopyClick);
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent_view) {
        View view = super.createToolbarView(inflater, parent_view);
        view.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)view.findViewById(R.id.tool_bar_title)).setText(R.string.lock_delete_password_title);
        return view;
    }

    private void onBtnCopyClick(Void avoid) {
        if (deleteTempPasswordFlag == 1){
            myDialog = new MyDialog(context, 0, 0, R.layout.key_tip_dialog, R.style.Theme_dialog, Gravity.CENTER, 0);
            myDialog.show();
        }else {
            // "[0-9]*" also matches empty text, so only text containing a non-digit character is
            // refused.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(delete_password.getText().toString());
            if (isNum.matches()) {
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(delete_password.getText());
                Toast.makeText(context, getResources().getString(R.string.password) + delete_password.getText() + getResources().getString(R.string.copy_to_block), Toast.LENGTH_LONG).show();
            } else {
                ShowTipMessage.show_toast(R.string.get_delete_password_failur, context);
            }
        }
    }

    /**
     * Run from the dialog's confirm button: generates through the deleting path, then shows the
     * result and switches the button text back to copy mode.
     */
    private void createAndDeleteTempPassword(){
        delete_password.setVisibility(View.VISIBLE);
        String dTempPassword = DeleteTempPassword("938");
        if (dTempPassword != null) {
            delete_password.setText(dTempPassword);
        }else {
            ShowTipMessage.show_msg(R.string.temp_password_null, context);
        }
        btnCopy.setText(R.string.button_copy);
    }

    //  删除已使用临时密码
    private String DeleteTempPassword(String str){
        TempPasswordModel model = PreferenceUtil.instance(context).getTempPswd(macAddr + "temp");
        if (model == null){
            ShowTipMessage.show_toast(R.string.temp_password_null_tip, context);
            return null;
        }
        // A missing model, an empty list or an out-of-range last entry each returns null after a
        // toast; the caller then shows its own null-password tip.
        if (model.getTempPswdArray() != null && model.getTempPswdArray().size() >= 1) {
            int lastIndex = model.getTempPswdArray().size()-1;
            Integer sjsmm = model.getTempPswdArray().get(lastIndex);
            String position = model.getPosition();
            // Valid only when the last number has exactly five digits (10000 to 99999) and
            // position has three characters, so initPswd gets 8 slots: 3 from str and 5 from
            // sjsmm.
            if (sjsmm != null && !TextUtil.isEmpty(position) && (sjsmm >= 10000 && sjsmm <= 99999 && position.length() == 3)){
                // Drops the oldest entries from the front until at most 195 remain, keeping the
                // last entry used above; a list of 200 loses its first 5.
                while (model.getTempPswdArray().size() > 195)
                    model.getTempPswdArray().remove(0);
                PreferenceUtil.instance(context).setTempPswd(macAddr + "temp", model);
                // The trimmed model and flag 2 are saved before the password is built, so a
                // reopened screen starts in copy mode.
                PreferenceUtil.instance(context).setInt(macAddr + "DeleteTemp", 2);
                deleteTempPasswordFlag = 2;
                return initPswd(str, sjsmm, position);
            }else {
                ShowTipMessage.show_toast(R.string.delete_temp_password_exception, context);
                return null;
            }
        }else {
            ShowTipMessage.show_toast(R.string.temp_password_user_complete, context);
            return null;
        }
    }

    // 生成临时密码
    private String getTempPassword(String str){
        Integer sjsmm;
        String position;
        // Same checks as DeleteTempPassword, but nothing is saved, so the model and flag stay as
        // stored.
        TempPasswordModel model = PreferenceUtil.instance(context).getTempPswd(macAddr + "temp");
        if (model == null){
            ShowTipMessage.show_toast(R.string.temp_password_null_tip, context);
            return null;
        }
        if (model.getTempPswdArray() != null && model.getTempPswdArray().size() >= 1) {
            int lastIndex = model.getTempPswdArray().size()-1;
            sjsmm = model.getTempPswdArray().get(lastIndex);
            position = model.getPosition();
            if (sjsmm != null && !TextUtil.isEmpty(position) && (sjsmm >= 10000 && sjsmm <= 99999 && position.length() == 3)) {
                return initPswd(str, sjsmm, position);
            }else {
                ShowTipMessage.show_toast(R.string.delete_temp_password_exception, context);
                return null;
            }
        }else {
            ShowTipMessage.show_toast(R.string.temp_password_user_complete, context);
            return null;
        }
    }

    /**
     * Builds a string whose length is the digit count of sjsmm plus the length of str. Each
     * position digit names the slot for the matching str character, and the digits of sjsmm fill
     * the remaining null slots from left to right. Example with str "abc", sjsmm 12345 and
     * position "036": slots 0, 3 and 6 take a, b and c, while slots 1, 2, 4, 5 and 7 take 1 to 5,
     * giving "a12b34c5". Every slot is filled only when the position digits are distinct and
     * smaller than the total length.
     */
    private String initPswd(String str, Integer sjsmm, String position){
        String sjsmm_str = String.valueOf(sjsmm);
        Character[] passwordChar = new Character[sjsmm_str.length() + str.length()];
        for(int i=0; i<passwordChar.length; i++)
            passwordChar[i] = null;

        for (int j=0; j<position.length(); j++){
            // Integer.valueOf of a one-character string turns each position character into its
            // slot index.
            passwordChar[Integer.valueOf(""+position.charAt(j))] =  str.charAt(j);
        }

        int s = 0;
        for(int k=0; k<passwordChar.length; k++){
            if (passwordChar[k] == null){
                // The s check stops filling once every digit of sjsmm has been placed.
                if (s < sjsmm_str.length()){
                    passwordChar[k] = sjsmm_str.charAt(s);
                    s = s+1;
                }
            }
        }

        String re = "";
        for (int i=0; i<passwordChar.length; i++){
            re += passwordChar[i];
        }
        return re;
    }

    /**
     * Confirms deletion. onClick dismisses the outer myDialog field, which is the instance shown
     * by onBtnCopyClick.
     */
    public class MyDialog extends Dialog implements View.OnClickListener {

        TextView key_tip, key_cancle, key_sure, key_line;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.key_tip_dialog);
            initView1();
        }

        /**
         * Sets the confirm text, makes the cancel button and its separator line visible, and
         * routes both clicks to this dialog's onClick.
         */
        private void initView1() {
            key_tip = (TextView) findViewById(R.id.key_dialog_txtv_tip);
            key_tip.setText(R.string.delete_temp_password_sure_tip);
            key_cancle = (TextView) findViewById(R.id.key_dialog_txtv_cancle);
            key_line = (TextView) findViewById(R.id.key_tip_texv_line);
            key_cancle.setVisibility(View.VISIBLE);
            key_line.setVisibility(View.VISIBLE);
            key_sure = (TextView) findViewById(R.id.key_dialog_txtv_sure);
            key_cancle.setOnClickListener(this);
            key_sure.setOnClickListener(this);
        }

        /**
         * Sizes the window from the activity's default display, at 95% of its width and 40% of its
         * height (a 1080x1920 screen gives 1026x768), then applies the given gravity and animation
         * style.
         */
        public MyDialog(Context context, int width, int height, int layout, int style, int gravity, int anima) {
            super(context, style);
            // onCreate sets key_tip_dialog again before initView1 looks up its views.
            setContentView(layout);
            Window window = this.getWindow();

            Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
            p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4

            p.gravity = gravity;

            window.setAttributes(p);
            window.setWindowAnimations(anima);
        }

        @Override
        public void onClick(View v) {
            // Confirm generates the new password before dismissing; cancel only dismisses, leaving
            // the mode and the stored model unchanged.
            switch (v.getId()) {
                case R.id.key_dialog_txtv_cancle:
                    myDialog.dismiss();
                    break;
                case R.id.key_dialog_txtv_sure:
                    createAndDeleteTempPassword();
                    myDialog.dismiss();
                    break;
            }
        }
    }

}
