/*
 * Lets the user set the display name stored for one lock, keyed by the MAC address in the
 * launching intent. onCreate reads the extras and opens dbh, then initView prefills the input with
 * either a default name string or the xsmc column of the matching locktable row. The rename button
 * runs showMessage, which checks the text, rejects a name another lock already uses, writes it and
 * closes the screen. Before closing, it opens CollectUserInfoActivity when the lock is being added
 * for the first time.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;

public class LockChangeLockNameActivity extends BaseActivity {

    @Bind(R.id.lock_change_txtv_name)
    EditText edtvName;
    private DataBaseHelper dbh;
    /**
     * lockName comes from the BLE_NAME extra and macAddr from ble_mac_addr; macAddr is the key for
     * every locktable query and update here.
     */
    String lockName, macAddr;
    boolean firstAddFlag;
    public static final String BLE_NAME = "ble_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_change_lock_name);
        ButterKnife.bind(this);
        dbh = new DataBaseHelper(this);
        lockName = getIntent().getStringExtra(BLE_NAME);
        macAddr = getIntent().getStringExtra("ble_mac_addr");
        firstAddFlag = getIntent().getBooleanExtra("first_add_flag", false);
        initView();
    }

    private void initView() {
        // A first add with a known lock name always shows the default string and does not read the
        // database.
        if (firstAddFlag && lockName != null){
            edtvName.setText(R.string.mrmcxs);
            edtvName.requestFocus();
        }else {
            SQLiteDatabase db = dbh.getWritableDatabase();
            // String.valueOf turns a missing macAddr into the text "null", so the query still
            // runs; only the first matching row is read.
            Cursor cursor = db.rawQuery("select * from locktable where lydz = ?", new String[]{String.valueOf(macAddr)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String str = cursor.getString(cursor.getColumnIndex("xsmc"));
                if (!str.isEmpty() && !str.equals(""))
                    edtvName.setText(str);
                else
                    edtvName.setText(R.string.mrmcxs);
            } else {
                edtvName.setText(R.string.mrmcxs);
            }
            cursor.close();
            db.close();
        }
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
        ((TextView)view.findViewById(R.id.tool_bar_title)).setText(R.string.modify_name_add_new_ble_device);
        return view;
    }

    /**
     * 判断是否需要隐藏软键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Both coordinates must fall strictly inside the view's window bounds: for a 300x80
            // input at (100,200), a touch at (50,220), or exactly on x=100, returns true and hides
            // the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 不属于输入框
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN checks the keyboard; the touch is still dispatched normally afterwards,
        // so the tapped view reacts as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go straight to the window and fall back to onTouchEvent when nothing in
        // the window consumes them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @OnClick(R.id.chanage_name_btn)
    public void showMessage(){
        // Checks run in order: empty text, then emoji, then a name clash; each failure only shows
        // a tip and leaves the screen open.
        if(TextUtil.isEmpty(edtvName.getText().toString())){
            ShowTipMessage.show_msg(R.string.name_not_empty_tip, this);
        } else if (Validator.containsEmoji(edtvName.getText().toString())){
            ShowTipMessage.show_msg(R.string.emoji_tip, this);
        } else {
            // 检查同名
            SQLiteDatabase db1 = dbh.getReadableDatabase();
            // The lydz != ? clause excludes this lock's own row, so saving the unchanged current
            // name is not reported as a clash.
            Cursor cursor = db1.rawQuery("select * from locktable where xsmc = ? and lydz != ?",
                    new String[]{edtvName.getText().toString(), String.valueOf(macAddr)});

            int count = cursor.getCount();
            cursor.close();
            db1.close();
            if (count > 0){
                ShowTipMessage.show_msg(R.string.stmc_exist_tip, this);
            } else {
                SQLiteDatabase db = dbh.getWritableDatabase();
                db.execSQL("update locktable set xsmc=? where lydz = ?",
                        new Object[]{edtvName.getText().toString(), String.valueOf(macAddr)});
                db.close();

                // On a first add the next screen receives the MAC address, the new name as xsmc
                // and the original lockName as mrmc; finish runs in both cases.
                if (firstAddFlag){
                    Intent intent = new Intent(this, CollectUserInfoActivity.class);
                    intent.putExtra("ble_mac_addr", macAddr);
                    intent.putExtra("xsmc", edtvName.getText().toString());
                    intent.putExtra("mrmc", lockName);
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        dbh.close();
        super.onDestroy();
    }

    //  屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses return false without reaching super.onKeyDown, which keeps the default back
        // handling from starting; the toolbar's left button and a successful save still close the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
