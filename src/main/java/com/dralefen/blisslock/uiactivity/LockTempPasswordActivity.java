/*
 * Generates a temporary password for one lock, shows it, copies it to the clipboard and records it
 * locally. The lock's MAC address arrives in the launching intent and keys both the bind code
 * stored in preferences and the locktable row whose lydz column holds it. A create click validates
 * the typed name, builds a key and a time-based payload, passes them to the native
 * getEncryptBytes, then saves the result to passwordtable with that row's id. The button's own
 * label holds the page state, and the toolbar opens a history page for the same row id.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;
import com.jakewharton.rxbinding.view.RxView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LockTempPasswordActivity extends BaseActivity {

    public static final String BLE_MAC_ADDR = "ble_mac_addr";//key   获取blische锁的mac地址
    static {
        // The native library must be loaded before getEncryptBytes is first called; doing it in
        // the static block ties loading to the class, so any instance can call the native method.
        System.loadLibrary("des");//加载加密的lib库
    }

    String macAddr;//锁的mac地址
    String bleTempBindCode;//临时绑定码
    private ClipboardManager clipboard;//剪切板管理者
    private static final String TAG = LockTempPasswordActivity.class
            .getSimpleName()+"mpa";
    String temp;//临时密码类型

    Context context; // 上下文环境
    DataBaseHelper dbh;
    @Bind(R.id.lock_temppassword_btn_create)
    Button btnCreate; //创建
    @Bind(R.id.lock_temppassword_txtv_show)
    TextView txtv_show;//显示密码
    @Bind(R.id.lock_localpassword_edtv_name)
    EditText edtvName;
    @Bind(R.id.mm_layout)
    LinearLayout mm_layout;
    @Bind(R.id.xm_layout)
    RelativeLayout xm_layout;



    /**
     * Appended to the leading digit chosen in onBtnCreateClick, so with the value 01 a match on
     * the year string gives temp 001 and a match on the hour string gives 301.
     */
    String suffix = "01";

    /**
     * Fixed unit compared in onBtnCreateClick against the localized duration strings; whichever
     * resource text equals it decides temp's leading digit.
     */
    String unit = "\u5e74";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_temp_password);
        context = this;
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);//获取锁的mac地址
        // 初始化View
        initView();
        // The helper lives until onDestroy closes it; both database accesses in this class open
        // their own connection from it and close it when done.
        dbh = new DataBaseHelper(context);

    }

    /**
     * 初始化View
     */
    private void initView() {

        RxView.clicks(btnCreate).subscribe(this::onBtnCreateClick);

    }
    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View view = super.createToolbarView(inflater, container);

        TextView title = (TextView) view.findViewById(R.id.tool_bar_title);
        title.setText(R.string.create_temp_password_title);

        TextView rightText = (TextView) view.findViewById(R.id.tool_bar_right_text);
        rightText.setVisibility(View.VISIBLE);
        //设置临时密码历史按钮，执行查看历史操作
        rightText.setText(R.string.temp_password_history);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the locktable row whose lydz equals this lock's MAC and passes its id
                // as lock_id to the history page; String.valueOf turns a null MAC into the literal
                // text null.
                SQLiteDatabase db = dbh.getWritableDatabase();

                Cursor cursor = db.rawQuery("select * from locktable where lydz = ?",
                        new String[]{String.valueOf(macAddr)});
                cursor.moveToFirst();
                int stid = cursor.getInt(cursor.getColumnIndex("id"));
                Log.e(TAG,"临时密码stid = "+stid);
                cursor.close();
                db.close();
                Intent intent = new Intent();
                intent.setClass(LockTempPasswordActivity.this, TempPasswordHistoryActivity.class);
                intent.putExtra("lock_id",stid);
                startActivity(intent);

            }
        });

        View backView = view.findViewById(R.id.tool_bar_left_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockTempPasswordActivity.this.finish();
            }
        });

        return view;
    }


    //对EditText进行屏蔽
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside it.
        // Bounds come from getLocationInWindow, matching the window coordinates the activity
        // receives, and the strict comparisons count the border as outside. Example: a field at
        // left 40, top 200, width 300, height 80 spans x 40 to 340 and y 200 to 280, so a touch at
        // (100, 300) returns true.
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
    //对EditText进行屏蔽
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press decides whether to hide the keyboard; the press is then passed on
        // normally, so the touched view still receives it.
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
    protected void onDestroy() {
        dbh.close();
        super.onDestroy();
    }

    /**
     * 创建临时密码确定事件
     */
    private void onBtnCreateClick(Void v) {
        Log.e(TAG, "点击创建按钮");
        // The button label doubles as state: after a password is made the label is the continue
        // text, and this branch resets the form for the next one instead of generating.
        if (btnCreate.getText().toString().equals(getString(R.string.continue_temp_password_label))){
            mm_layout.setVisibility(View.GONE);
            edtvName.setText("");
            edtvName.setFocusable(true);
            btnCreate.setText(R.string.new_temp_password_label);
        }else {
            if (TextUtil.isEmpty(edtvName.getText().toString())) {
                // 输入的名字不能为空
                ShowTipMessage.show_toast(R.string.temppassword_set_tip1, context);
            }else if (Validator.containsEmoji(edtvName.getText().toString())){
                ShowTipMessage.show_toast(R.string.localpassword_set_tip3, context);
            } else {
                // 名称 正常
                // 增加密码功能
                if (getString(R.string.lock_temppassword_year).equals(unit)) {

                    // The first resource string equal to unit selects a leading digit from 0 to 4
                    // ahead of suffix, the single-use string selects 500, and no match falls back
                    // to 031.
                    temp = "0" + suffix;

                } else if (getString(R.string.lock_temppassword_month).equals(unit)) {

                    temp = "1" + suffix;

                } else if (getString(R.string.lock_temppassword_day).equals(unit)) {

                    temp = "2" + suffix;

                } else if (getString(R.string.lock_temppassword_hour).equals(unit)) {

                    temp = "3" + suffix;

                } else if (getString(R.string.lock_temppassword_minute).equals(unit)) {

                    temp = "4" + suffix;

                } else if (getString(R.string.lock_temppassword_one).equals(unit)) {

                    temp = "500";

                } else {
                    temp = "031";
                }
                temp = "500";
                String tempPassword = getTempPassword();
                if (tempPassword != null) {
                    txtv_show.setText(tempPassword);//显示密码
                    //获取剪贴板管理器：
                    clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将密码存入手机剪切版，以后进行复制粘贴
                    clipboard.setText(txtv_show.getText());

                    Toast toast = Toast.makeText(context,getString(R.string.password)+tempPassword+getString(R.string.copy_to_block), Toast.LENGTH_LONG);
                    //显示Toast:
                    toast.show();

                    // Saved only after display and copy; the row links to this lock through the
                    // locktable id found by MAC.
                    savePassword(tempPassword);

                    // Disables the input area, shows the result area and relabels the button so
                    // the next click takes the reset branch above.
                    xm_layout.setEnabled(false);
                    mm_layout.setVisibility(View.VISIBLE);
                    btnCreate.setText(R.string.continue_temp_password_label);

                }

            }
        }


    }

    /**
     * Implemented in the des native library; takes the uppercased key and payload strings plus the
     * raw bind code and returns the bytes that getTempPassword turns into digits.
     */
    native public byte [] getEncryptBytes(String cryptKey,String cryptData,String bindCode);

    /**
     * 保存临时密码到本地数据库
     */
    private void savePassword(String tempPassword) {

        //获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = Calendar.getInstance().getTime();
        String addDateStr = formatter.format(curDate);
        // 保存临时密码到数据库
        SQLiteDatabase db = dbh.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from locktable where lydz = ?",
                new String[]{String.valueOf(macAddr)});
        // The id of the first locktable row whose lydz equals the MAC becomes stid in the new
        // password row.
        cursor.moveToFirst();
        int stid = cursor.getInt(cursor.getColumnIndex("id"));

        Log.e(TAG,"锁体ID = "+stid);
        Log.e(TAG,"临时密码名称 = "+edtvName.getText().toString());
        Log.e(TAG,"临时密码时间 = "+addDateStr);
        cursor.close();

        ContentValues contentValues = new ContentValues();
        // Stores temp, the typed name, the password and the day string in yyyy-MM-dd form, with
        // fixed values 0 and 5 and the lock's stid; one connection serves both the lookup and the
        // insert and is closed afterwards.
        contentValues.put("bh", temp);
        contentValues.put("mc", edtvName.getText().toString());
        contentValues.put("mm", tempPassword);
        contentValues.put("tjsj", addDateStr);
        contentValues.put("sfyx", 0);
        contentValues.put("mmlx", 5);
        contentValues.put("stid", stid);
        db.insert("passwordtable", null, contentValues);
        db.close();


    }

    /**
     * 获取临时密码，使用一系列密码算法获取返回给底层的密码数据
     */
    private String getTempPassword() {
        // 进行密码获取
        //获取临时绑定码
        bleTempBindCode = PreferenceUtil.instance(context).getString("tempbindcode" + macAddr, "");
        // 将这个10进制的明码转换为16进制
        String r = "00000000" + Integer.toHexString(Integer.parseInt(bleTempBindCode));
        // The bind code read from preferences is parsed as decimal and rendered as hex,
        // left-padded with zeros and cut to the last eight digits. Example: bind code 123456 gives
        // hex 1e240, padded to 0001e240, so cryptKey becomes 1234560001e240, uppercased to
        // 1234560001E240 when passed on.
        String tempHexString = r.substring(r.length() - 8);
        // 加密的密钥
        String cryptKey = bleTempBindCode + tempHexString;
        // 3分钟的时间差为写入的数据;3分钟的时间差 tempSecDiff
        int tempSecDiff = DateUtil.generate3MinToSecond();//得到时间差
        Log.e(TAG,"生成临时密码算法  tempSecDiff 时间差 = "+tempSecDiff);
        //转换时间差 BCD码格式
        String tempHexStr = String.format("%08d", tempSecDiff);
        Log.e(TAG,"生成临时密码算法  时间差BCD码格式 = "+tempHexStr);
        //转换时间差  HEX格式
        String r3 = "00000000" + Integer.toHexString(tempSecDiff);
        String ts = r3.substring(r3.length() - 8);
        Log.e(TAG,"生成临时密码算法  时间差HEX格式 = "+ts);
        String cryptData = tempHexStr + ts;
        Log.e(TAG,"生成临时密码算法  cryptData = "+cryptData);
        String tempPwd = "";
        //通过临时绑定码，时间差BCD码格式，时间差HEX格式  得到临时密码
        byte[] tempPwdBytes = getEncryptBytes(cryptKey.trim().toUpperCase(),
                cryptData.trim().toUpperCase(), bleTempBindCode);

        // 将每个字节的十进制值依次拼接为临时密码
        for (int i = 0; i < tempPwdBytes.length; i++) {
            // Java bytes are signed, so each byte contributes its decimal text from -128 to 127;
            // for example bytes 12, 3 and -5 give 123-5, and an empty array gives an empty string.
            tempPwd += Integer.toString(tempPwdBytes[i]);
        }

        return tempPwd;
    }

}
