/*
 * Edits one name, prefilled from the "user_name" extra. On the button press it rejects an empty
 * name or one containing emoji with a tip dialog. Otherwise it writes the name into the password,
 * fingerprint or card table chosen by the static functionFlag, matching bh to user_number and stid
 * to lock_id. It then returns the name with result code 1 and finishes.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.TextUtil;
import com.dralefen.blisslock.until.Validator;

/**
 * Renames one user of the lock "lock_id": the local password, fingerprint or card numbered
 * "user_number". The new name goes back as "user_name" with result 1.
 */
public class ChangeNameActivity extends BaseActivity {

    /**
     * Set by the caller before each launch: 0 local password, 1 fingerprint, 2 card.
     */
    public static int functionFlag;

    private EditText edtvName;
    private DataBaseHelper dbh;
    private String userNumber;
    /**
     * Defaults to 0 when the caller sends no "lock_id".
     */
    private int lockId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_change_lock_name);
        // The helper stays open for the screen's life and is closed in onDestroy.
        dbh = new DataBaseHelper(this);
        edtvName = (EditText) findViewById(R.id.lock_change_txtv_name);
        edtvName.setText(getIntent().getStringExtra("user_name"));
        lockId = getIntent().getIntExtra("lock_id", 0);
        userNumber = getIntent().getStringExtra("user_number");
        findViewById(R.id.chanage_name_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName();
            }
        });
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        // The base toolbar is always inflated here, so the lookups below find its title and left
        // button.
        View view = super.createToolbarView(inflater, parent);
        view.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) view.findViewById(R.id.tool_bar_title)).setText(R.string.change_user_name_title);
        return view;
    }

    private void changeName() {
        String name = edtvName.getText().toString();
        // Only null or zero length counts as empty, so a name of spaces passes on to the emoji
        // check.
        if (TextUtil.isEmpty(name)) {
            ShowTipMessage.show_msg(R.string.name_not_empty_tip, this);
        } else if (Validator.containsEmoji(name)) {
            ShowTipMessage.show_msg(R.string.emoji_tip, this);
        } else {
            String sql;
            // Any value other than 0 or 1 falls to the card table.
            switch (functionFlag) {
                case 0:
                    // mmlx=4 limits the update to that kind of password row; the other two tables
                    // have no such column.
                    sql = "update passwordtable set mc=? where mmlx=4 and bh=? and stid=?";
                    break;
                case 1:
                    sql = "update fingertable set mc=? where bh=? and stid=?";
                    break;
                default:
                    sql = "update cardtable set mc=? where bh=? and stid=?";
                    break;
            }
            SQLiteDatabase db = dbh.getWritableDatabase();
            // Arguments follow the placeholders in order: new name for mc, userNumber for bh,
            // lockId for stid.
            db.execSQL(sql, new Object[]{name, userNumber, lockId});
            db.close();
            Intent intent = new Intent();
            intent.putExtra("user_name", name);
            // The code is 1, not RESULT_OK (-1), so the caller has to test for 1.
            setResult(1, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate.
        dbh.close();
        super.onDestroy();
    }
}
