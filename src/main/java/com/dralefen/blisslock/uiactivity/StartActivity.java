/*
 * Splash screen that waits about two seconds, then closes itself and opens either registration or
 * the gesture check, depending on whether a gesture password is stored.
 */
package com.dralefen.blisslock.uiactivity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.until.PreferenceUtil;

/**
 * 启动界面
 */
public class StartActivity extends AppCompatActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        context = this;
        // Resets the flag to 0 on every launch of the splash.
        Parameter.programeInitFlag = 0;
        timeCount();
    }

    private void timeCount() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The handler was created on the main thread, so the delayed message reaches
                // handleMessage there even though it is posted from this worker thread. The
                // message's what value of 1 is never checked.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        };
        thread.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
            detectionGesture();
            super.handleMessage(msg);
        }
    };

    /**
     * 检测手势密码，如果手势密码不为空则进入手势密码验证界面，如果为空则进入注册与登录界面
     */
    private void detectionGesture() {
        // A missing key reads as null and leads to registration, while any stored value leads to
        // the gesture check.
        if (PreferenceUtil.instance(context).getString("gesturepassword", null) == null) {
            Intent intent = new Intent();
            intent.setClass(StartActivity.this, NewRegisterActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(StartActivity.this, LockSoftGestureActivity.class);
            intent.putExtra("tag", "MAIN_ACTIVITY");
            startActivity(intent);
        }
    }

    /**
     * 检查蓝牙并提示打开蓝牙
     */
    private void openBluetoothRequest() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            ShowTipMessage.show_msg("本机不支持蓝牙设备！", this);
        } else if (!mBluetoothAdapter.isEnabled()) { //不可用
            // enable() turns Bluetooth on directly, without a system prompt. It works
            // asynchronously, so the toast can appear before the adapter has finished switching
            // on.
            mBluetoothAdapter.enable(); // 打开本机蓝牙
            ShowTipMessage.show_toast("蓝牙功能已启用！", this);
        }
    }
}
