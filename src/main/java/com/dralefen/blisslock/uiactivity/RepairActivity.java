/*
 * Hosts the repair-report flow. On creation it reads the default lock's address, phone number and
 * model from the local database into public static fields, then adds the first fragment to the
 * content container. The toolbar's right button opens the report query screen for that lock
 * address, and the back key closes the screen only when currentFragmentFlag is 1 or 3. The static
 * fields outlive any single instance, so values read or set earlier remain until they are
 * overwritten.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.systemservice.DataBaseHelper;

public class RepairActivity extends BaseActivity {
    Context context;
    ImageButton right;
    private DataBaseHelper dbh;
    //记录Fragment当前状态
    public static int currentFragmentFlag = 1;
    //记录报修的完成状态
    public static boolean repairIsSuccess =false;

    public static String dhhm="";//电话号码
    public static String cpxh="";//产品型号
    //用于填写的维修项目描述
    public static String bxnr="";
    //用于填写的维修类别代码
    public static String bxlbdm="";
    //用于填写的维修类别名称
    public static String bxlbmc="";
    public static String macAddr="";//蓝牙锁地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);

        context = this;
        dbh = new DataBaseHelper(context);
        // This runs before the fragment is created, so the static lock fields are already filled
        // when it is added.
        readBleAdd();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FragmentTwo myFragmentTwo = new FragmentTwo();
        transaction.add(R.id.id_content, myFragmentTwo, "TWO");
        transaction.commit();
        currentFragmentFlag = 1;
    }


    /**
     * Selects rows with mrdk=1 and copies the first row's lydz, dhhm and cpxh columns into the
     * static fields. With no match it returns false and leaves those fields at their previous
     * values.
     */
    private boolean readBleAdd() {
        SQLiteDatabase db = dbh.getWritableDatabase();
        String sql = "select * from locktable where mrdk=1 ";
        Cursor datas = db.rawQuery(sql, null);
        if (datas.getCount() == 0) {
            datas.close();
            db.close();
            return false;
        }
        datas.moveToFirst();
        macAddr = datas.getString(datas.getColumnIndex("lydz"));
        dhhm=datas.getString(datas.getColumnIndex("dhhm"));
        cpxh=datas.getString(datas.getColumnIndex("cpxh"));
        datas.close();
        db.close();
        return true;
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View toolbarView = super.createToolbarView(inflater, container);
        TextView title = (TextView) toolbarView.findViewById(R.id.tool_bar_title);
        title.setText(R.string.title_activity_repair);
        right = (ImageButton) toolbarView.findViewById(R.id.tool_bar_right_btn);
        right.setImageResource(R.drawable.query_ico);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(v -> {
            right.setSelected(false);
            ShowTipMessage.show_toast("查看报修结果",context);
            Intent intent = new Intent();
            intent.setClass(RepairActivity.this, QueryRepairInfoActivity.class);
            // If no default lock row was found, this passes whatever macAddr held before, which
            // starts as "".
            intent.putExtra(QueryRepairInfoActivity.BLE_MAC_ADDR,macAddr);
            startActivity(intent);
        });
        View view = toolbarView.findViewById(R.id.tool_bar_left_btn);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbarView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper created in onCreate; readBleAdd already closes each database it opens.
        dbh.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For other flag values the key is not handled here, and in every case it still
                // goes on to the superclass.
                if (currentFragmentFlag == 3 || currentFragmentFlag == 1) {
                    finish();
                }

        }
        return super.onKeyDown(keyCode, event);
    }
}
