/*
 * Shows every stored lock except the one whose lydz matches the MAC address passed in the intent,
 * and lets the user pick one row. Each row is a name wrapped in 【】 brackets, and pos holds the
 * clicked index, with -1 meaning nothing is selected. Selecting sets mrdk to 1 on the rows
 * matching that name and returns result code 1. Deleting first asks for confirmation in MyDialog,
 * then removes the lock and its password, finger and open-record rows. After a delete, the list is
 * rebuilt from the database.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.systemservice.DataBaseHelper;

import java.util.ArrayList;

public class SwitchLockActivity extends BaseActivity {
    /**
     * 日志打印用TAG
     */
    public static final String TAG = "SwitchLockActivity";
    @Bind(R.id.listLock)
    ListView listView;

    Dialog myDialog;
    Context context;
    DataBaseHelper dbh;
    /**
     * Holds the display strings in the same order as the list rows, so a row position indexes
     * straight into it.
     */
    private ArrayList arrayList;
    String macAddr;
    /**
     * The selected row index; -1 means no selection, and every action checks for that before using
     * it.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_lock);

        context = this;

        arrayList = new ArrayList<String>();

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Intent intent = this.getIntent();
        // If the extra is absent, String.valueOf turns the null into the text "null", which the
        // query then compares against.
        macAddr = intent.getStringExtra("ble_mac_addr");

        dbh = new DataBaseHelper(context);
        getLockList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 pos = position;

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbh.close();
    }

    /**
     * Appends the names of matching rows to arrayList without clearing it first, so a caller
     * reloading must clear the list beforehand. It then rebinds the adapter and drops the
     * selection.
     */
    public void getLockList(){
        SQLiteDatabase dbs = dbh.getReadableDatabase();	// 以读的方式打开数据库
        String query_cmd="select * from locktable where lydz <> ?";
        Cursor cur=dbs.rawQuery(query_cmd, new String[]{String.valueOf(macAddr)});
        if(cur.getCount()>0){
            while(cur.moveToNext()){
                arrayList.add("【"+cur.getString(cur.getColumnIndex("xsmc"))+"】");
            }
        }
        Log.e(TAG, "switchLock arrayList ="+arrayList);
        cur.close();
        dbs.close();
        fillListView();

        // The adapter has just been replaced, so any earlier index may now point at a different
        // lock.
        pos = -1;
    }

    private void fillListView(){
        // ArrayAdapter is given a fresh String[] copy of the current names.
        String[] lockList = new String[arrayList.size()];
        arrayList.toArray(lockList);
        listView.setAdapter(new ArrayAdapter(this, R.layout.switch_lock_item, lockList));
    }

    @Override
    protected View createToolbarView(final LayoutInflater inflater, final ViewGroup parent) {
        View toolbar = super.createToolbarView(  inflater, parent);

        TextView title = (TextView) toolbar.findViewById(R.id.tool_bar_title);
        title.setText(R.string.switch_lock_title);

        TextView select = (TextView) toolbar.findViewById(R.id.tool_bar_right_text);
        select.setVisibility(View.VISIBLE);
        select.setText(R.string.switch_ok);
        // The toolbar's confirm text performs the same save-and-return steps as select_lock.
        select.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View v)
            {
                if (pos < 0) {
                    ShowTipMessage.show_msg(R.string.select_lock_null_tip, context);
                    return;
                }
                SQLiteDatabase dbs = dbh.getWritableDatabase();	// 以写的方式打开数据库
                // Clearing every row first means that afterwards the only rows with mrdk = 1 are
                // those whose xsmc equals the chosen name.
                dbs.execSQL("update locktable set mrdk = 0");
                String lockName = arrayList.get(pos).toString();
                // The substring strips the surrounding brackets, for example "【A1】" becomes "A1"
                // before matching xsmc.
                dbs.execSQL("update locktable set mrdk = 1 where xsmc = ?", new Object[]{lockName.substring(1, lockName.length()-1)});
                dbs.close();

                Intent intent = new Intent();
                intent.putExtra("isSuccess", true);
                // Result code 1 plus isSuccess=true tells the calling activity a lock was chosen.
                setResult(1, intent);
                finish();
            }
        });
        // 返回
        toolbar.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return toolbar;
    }

    /**
     * 删除锁体按钮
     */
    @OnClick(R.id.delete_lock)
    public void delete_lock() {
        if (pos < 0) {
            ShowTipMessage.show_msg(R.string.delete_lock_null_tip, context);
            return;
        }
        // The width and height arguments are 0 here; the dialog takes its real size from the
        // display in its constructor.
        myDialog = new MyDialog(context, 0, 0,
                R.layout.key_tip_dialog, R.style.Theme_dialog,
                Gravity.CENTER, 0);
        myDialog.show();
    }

    /**
     * 选择锁体按钮
     */
    @OnClick(R.id.select_lock)
    public void select_lock() {
        if (pos < 0) {
            ShowTipMessage.show_msg(R.string.select_lock_null_tip, context);
            return;
        }

        SQLiteDatabase dbs = dbh.getWritableDatabase();	// 以写的方式打开数据库
        dbs.execSQL("update locktable set mrdk = 0");
        String lockName = arrayList.get(pos).toString();
        dbs.execSQL("update locktable set mrdk = 1 where xsmc = ?", new Object[]{lockName.substring(1, lockName.length()-1)});
        dbs.close();

        Intent intent = new Intent();
        intent.putExtra("isSuccess", true);
        setResult(1, intent);
        finish();
    }

    /**
     * Looks up the selected name, takes the id of the first matching locktable row, and deletes
     * the rows keyed by that id. It then reloads the list, which resets pos to -1.
     */
    public void delete_lock_data(){
        String lockname = arrayList.get(pos).toString();
        lockname = lockname.substring(1, lockname.length()-1);

        SQLiteDatabase dbs = dbh.getWritableDatabase();	// 以写的方式打开数据库
        String readcmd="select * from locktable where xsmc = ?";
        Cursor cur=dbs.rawQuery(readcmd, new String[]{lockname});
        int stid;
        if(cur.getCount()>0)
        {
            // Only the first row with this name is used; any other rows sharing the name keep
            // their data.
            cur.moveToFirst();
            stid=cur.getInt(cur.getColumnIndex("id"));
            cur.close();
            //删除该锁体的相关记录
            dbs.execSQL("delete from passwordtable where stid = "+stid);
            dbs.execSQL("delete from fingertable where stid = "+stid);
            dbs.execSQL("delete from openlockrecordtable where stid = "+stid);
            dbs.execSQL("delete from locktable where id = "+stid);
            dbs.close();
            // Cleared here because getLockList appends to arrayList rather than replacing it.
            arrayList.clear();
            getLockList();
            ShowTipMessage.show_msg(R.string.delete_lock_success_tip, context);
        }
        else{
            cur.close();
            dbs.close();
            Log.e("stid", "锁体ID为空");
        }
    }

    /**
     * The confirmation dialog for deletion; it reuses the key tip layout with the cancel button
     * and divider made visible.
     */
    public class MyDialog extends Dialog implements View.OnClickListener {
        TextView key_tip, key_cancle, key_sure, key_line;

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.key_tip_dialog);
            initView1();
        }

        private void initView1() {
            key_tip = (TextView) this.findViewById(R.id.key_dialog_txtv_tip);
            key_tip.setText(R.string.delete_lock_tip);

            key_cancle = (TextView) this.findViewById(R.id.key_dialog_txtv_cancle);
            key_line = (TextView) this.findViewById(R.id.key_tip_texv_line);
            key_cancle.setVisibility(View.VISIBLE);
            key_line.setVisibility(View.VISIBLE);
            key_sure = (TextView) this.findViewById(R.id.key_dialog_txtv_sure);

            key_cancle.setOnClickListener(this);
            key_sure.setOnClickListener(this);
        }

        public MyDialog(Context context, int width, int height,
                        int layout, int style, int gravity, int animations) {
            super(context, style);
            this.setContentView(layout);
            Window window = this.getWindow();
            // The window is sized from the screen. For example, on a 1080×1920 display it becomes
            // 1026 wide (1080×0.95) and 768 high (1920×0.4).
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (d.getWidth() * 0.95);
            lp.height = (int) (d.getHeight() * 0.4);
            lp.gravity = gravity;
            window.setAttributes(lp);
            window.setWindowAnimations(animations);
        }

        @Override
        public void onClick(View v) {
            // Both buttons close the outer myDialog; only the confirm button then deletes the
            // selected lock.
            switch (v.getId()) {
                case R.id.key_dialog_txtv_cancle:
                    myDialog.dismiss();
                    break;
                case R.id.key_dialog_txtv_sure:
                    myDialog.dismiss();
                    // The dialog is dismissed first, then the delete runs using pos, which is
                    // still set from the row the user picked.
                    delete_lock_data();
                    break;
                default:
                    break;
            }
        }
    }
}
