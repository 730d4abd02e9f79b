/*
 * Collects a name and password for a Bluetooth lock, validates them, and rejects a password
 * already stored for the same lock in the local SQLite tables. It then takes a time string, either
 * from the device clock or from ApiService, and opens LocalComunicationActivity with the lock
 * address, key, time and credentials. When that screen returns any Intent, this one sets result 1
 * and closes. A tap outside the focused text field also hides the soft keyboard.
 */
package com.dralefen.blisslock.uiactivity;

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
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.component.daggercomponent.DaggerLocalPasswordSetComponent;
import com.dralefen.blisslock.component.daggercomponent.LocalPasswordSetModule;
import com.dralefen.blisslock.netoperate.ApiService;
import com.dralefen.blisslock.netoperate.ProgressSubscriber;
import com.dralefen.blisslock.netoperate.SubscriberOnNextListener;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;
import com.jakewharton.rxbinding.view.RxView;

/**
 * this code is used to set a password
 *
 */

public class LocalPasswordSetActivity extends BaseActivity {
    /**
     * Intent extra keys that onCreate reads; BLE_MAC_ADDR is also reused when forwarding the
     * address.
     */
    public final static String BLE_MAC_ADDR = "ble_mac_addr";
    public final static String BLE_KEY = "ble_key";
    @Bind(R.id.lock_localpassword_edtv_name)
    EditText edtvName;
    @Bind(R.id.lock_nativepasswordset_edtv_password)
    EditText txtvPassword;
    @Bind(R.id.lock_nativepasswordset_btn_savenativepassword)
    Button btnSaveNativePassword;
    private DataBaseHelper dbh;
    Context context;

    /**
     * Taken from the launching Intent in onCreate and passed unchanged to
     * LocalComunicationActivity.
     */
    String macAddr;
    String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_password_set);
        // The Dagger component is built from the base activity's application component and
        // activity module, then injects this activity.
        DaggerLocalPasswordSetComponent.builder()
                .applicationComponent(getApplicationComponent())
                .activityModule(getActivityModule())
                .localPasswordSetModule(new LocalPasswordSetModule())
                .build().inject(this);
        context = this;
        macAddr = getIntent().getStringExtra("ble_mac_addr");
        key = getIntent().getStringExtra("ble_key");
        // finish() only schedules the close, so the rest of onCreate still runs after the toast.
        if (TextUtil.isEmpty(key)) {
            ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            finish();
        }
        initBindView();
        // The helper is opened again on each save click rather than kept open.
        dbh = new DataBaseHelper(LocalPasswordSetActivity.this);
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        View toolbar = super.createToolbarView(inflater, parent);
        TextView txtvTitle = (TextView) toolbar.findViewById(R.id.tool_bar_title);
        txtvTitle.setText(R.string.tiltle_activity_local_passwordset);
        View leftImg = toolbar.findViewById(R.id.tool_bar_left_btn);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        return toolbar;
    }

    /**
     * Returns true only when the focused view is an EditText and the tap falls outside it, judged
     * by the view's location in the window.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict: with left 100 and width 300, a tap at x 250 keeps the
            // keyboard, but one at x 100 or x 400 counts as outside.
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
        // Only a press can hide the keyboard, and it is still passed to the default dispatch so
        // the tapped view gets it.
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

    private void initBindView() {
        // Each click of the save button calls onBtnSaveNativePasswordClick with a Void item.
        RxView.clicks(btnSaveNativePassword).subscribe(this::onBtnSaveNativePasswordClick);
    }

    private void onBtnSaveNativePasswordClick(Void aVoid) {
        // The checks run in order and stop at the first failure with its own toast: empty name,
        // empty password, emoji in the name, then password length.
        if (TextUtil.isEmpty(edtvName.getText().toString())) {
            ShowTipMessage.show_toast(R.string.localpassword_set_tip1, context);
            return;
        }
        if (TextUtil.isEmpty(txtvPassword.getText().toString())) {
            ShowTipMessage.show_toast(R.string.localpassword_set_tip2, context);
            return;
        }

        if (Validator.containsEmoji(edtvName.getText().toString())) {
            ShowTipMessage.show_toast(R.string.localpassword_set_tip3, context);
            return;
        }

        int passwordlength = txtvPassword.getText().toString().length();
        // Accepts 6 to 12 characters: "12345" (5) is rejected, "123456" (6) and a 12-character
        // password pass.
        if (passwordlength < 6 || passwordlength > 12) {
            ShowTipMessage.show_toast(R.string.localpassword_set_tip4, context);
            return;
        }
        SQLiteDatabase db = dbh.getWritableDatabase();
        // Finds the lock row by its address and takes its id; with no matching row, stid stays 0.
        Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{String.valueOf(macAddr)});
        int stid = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            stid = cursor.getInt(cursor.getColumnIndex("id"));
        } else {
            Log.e("stid", "锁体ID为空");
        }
        cursor.close();


        // Counts stored passwords equal to the trimmed input for this lock's id; any match stops
        // here with a message.
        cursor = db.rawQuery("select * from passwordtable where mm = ?  and stid =" + stid, new String[]{txtvPassword.getText().toString().trim()});
        int num = cursor.getCount();
        cursor.close();
        // The database is closed before the time request starts, since nothing later reads it.
        db.close();
        if (num > 0) {
            ShowTipMessage.show_msg(R.string.local_password_exit_tip, context);
            return;
        }
        getSystemTimeStartAddPassword();

    }

    /**
     * get the system time to continue carry on
     */

    private void getSystemTimeStartAddPassword() {
        // If the Parameter.isNetFlag switch is off, the device clock, converted by
        // DateUtil.date2BCD, is used at once.
        if (!Parameter.isNetFlag) {
            startAddPassword(DateUtil.date2BCD(System.currentTimeMillis()));
            return;
        }
        // When there is no connection, Parameter.netFailedIsContinueFlag decides between using the
        // local clock and showing the network error.
        if (!checkNetworkIsAvailable(context)) {
            if (Parameter.netFailedIsContinueFlag) {
                startAddPassword(DateUtil.date2BCD(System.currentTimeMillis()));
            }
            else {
                ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
            }
            return;
        }
        // Asks the server for the time; onNext passes the returned string on, and onError uses the
        // same fallback rule as a missing connection.
        ApiService.getSystemTime(context,
                new ProgressSubscriber<String>(
                        new SubscriberOnNextListener<String>() {
                            @Override
                            public void onError(Throwable e) {

                                if (Parameter.netFailedIsContinueFlag) {
                                    String strSystemTime = DateUtil.date2BCD(System.currentTimeMillis());
                                    startAddPassword(strSystemTime);
                                }
                                else {
                                    ShowTipMessage.show_msg(R.string.connect_net_fail_tip, context);
                                }

                            }

                            @Override
                            public void onNext(String systemTime) {
                                startAddPassword(systemTime);
                            }
                        }, context, true));

    }

    /**
     * start add password to the bluetooth lock ,then jump to the other sub activity
     *
     * @param systemTime the system time
     */


    private void startAddPassword(String systemTime) {//tianjiamima
        // The receiving screen reads the lock address, key, time, an operation tag and the name
        // and password from these extras.
        Intent localAddPasswordIntent = new Intent(LocalPasswordSetActivity.this, LocalComunicationActivity.class);
        localAddPasswordIntent.putExtra(BLE_MAC_ADDR, macAddr);
        localAddPasswordIntent.putExtra("commucation_key", key);
        localAddPasswordIntent.putExtra("rtc_time", systemTime);
        localAddPasswordIntent.putExtra("function_tag", "tianjiabendimima");
        localAddPasswordIntent.putExtra("pwd", txtvPassword.getText().toString());
        localAddPasswordIntent.putExtra("pwd_name", edtvName.getText().toString());
        // Request code 0 is the case handled in onActivityResult.
        startActivityForResult(localAddPasswordIntent, 0);

        // The toast appears as soon as the communication screen is launched.
        ShowTipMessage.show_toast(R.string.wakeup_lock_tip, context);
    }

    /**
     * Puts "3" before every character, so "12" becomes "3132" and an empty string stays empty.
     */
    private String transASKII(String str) {
        String ASKIIpassword = "", num = "3";
        for (int i = 0; i < str.length(); i++) {
            ASKIIpassword = ASKIIpassword + num + str.substring(i, i + 1);
        }
        return ASKIIpassword;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //update ui
        if (null == data) {
            // If the communication screen returns no Intent, this screen stays open.
            return;
        }
        switch (requestCode) {
            case 0: {
                // Result code 1 with an empty Intent tells the caller to refresh its list before
                // this screen closes.
                setResult(1, new Intent());//refresh the locallock
                finish();

            }
            break;
            default: {

            }
        }
    }
}
