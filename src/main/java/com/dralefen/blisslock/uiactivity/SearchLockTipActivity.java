/*
 * Prepares the user to bind a lock. On creation it shows a dialog when location is off, and it
 * wires the start-scan text so that a tap checks Bluetooth before moving on to the admin password
 * screen. A tap while Bluetooth is off asks the system to enable it under request code 8; if the
 * user declines, onActivityResult shows a tip and closes this screen. The location check runs only
 * once, in onCreate.
 */
package com.dralefen.blisslock.uiactivity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.until.Setting;

public class SearchLockTipActivity extends BaseActivity {
    Context context;

    ImageView imgvSearchBTDevices;
    @Bind(R.id.txtv_startScan)
    TextView txtvStartScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_lock_tip);
        context = this;
        CheckGPSStatus();
        initView();
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View toolbarView = super.createToolbarView(inflater, container);
        TextView title = (TextView) toolbarView.findViewById(R.id.tool_bar_title);
        title.setText(R.string.bangdingzhinengsuozhunbei);
        imgvSearchBTDevices = (ImageView) toolbarView.findViewById(R.id.tool_bar_right_btn);
        imgvSearchBTDevices.setImageResource(R.mipmap.devicemanager_newdevice_refresh);
        // INVISIBLE hides the refresh icon but keeps its space in the toolbar.
        imgvSearchBTDevices.setVisibility(View.INVISIBLE);
        ImageButton view = (ImageButton) toolbarView.findViewById(R.id.tool_bar_left_btn);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbarView;
    }

    private void initView() {
        txtvStartScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on devices without Bluetooth.
                if (mBluetoothAdapter == null) {
                    ShowTipMessage.show_msg(R.string.bluetooth_not_exist_tip, context);
                } else if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // If the user agrees, the screen stays open and the text has to be tapped
                    // again to continue.
                    startActivityForResult(enableIntent, 8);
                } else {
                    startActivity(new Intent(SearchLockTipActivity.this, InputBleAdminPasswordActivity.class));
                    // Finishing removes this tip screen from the back stack once the password
                    // screen starts.
                    finish();
                }
            }
        });
    }


    private void CheckGPSStatus() {
        boolean isOpenGPS = Setting.isLocationEnable(context);
        // Cancel only dismisses the dialog, and setCancelable(false) stops the back key or an
        // outside touch from closing it.
        if (!isOpenGPS) {
            new AlertDialog.Builder(context)
                    .setTitle("GPS定位")
                    .setMessage("请先打开GPS定位,并重新进入操作!")
                    .setCancelable(false)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // onActivityResult does not check code 3, so returning from settings
                            // runs no new check.
                            startActivityForResult(intent, 3); // 设置完成后返回到原来的界面
                        }
                    }).create().show();


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled enable request is handled here; other results and request codes pass
        // through.
        if (requestCode == 8 && resultCode == RESULT_CANCELED) {//如果用户选择不打开蓝牙设备
            ShowTipMessage.show_toast(R.string.not_open_bluetooth_tip, context);
            finish();
        }
    }

}
