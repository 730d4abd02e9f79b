/*
 * Routes the user from this screen to three other lock screens and passes along the connection
 * data it received. onCreate reads the MAC address and key extras and closes the screen with a tip
 * when the key is empty. Each click handler starts its own activity and forwards macAddr. Only the
 * reset screen also receives the key.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.OnClick;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ShowTipMessage;
import com.dralefen.blisslock.until.TextUtil;

public class TempPasswordManageActivity extends BaseActivity {
    /**
     * These names are used both to read the extras here and to pass them on, so callers and the
     * started screens must agree on them.
     */
    public static final String BLE_MAC_ADDR="ble_mac_addr";
    public static final String BLE_KEY="ble_key";

    String macAddr;
    String key;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_password_manage);
        context = this;
        macAddr = getIntent().getStringExtra(BLE_MAC_ADDR);
        key = getIntent().getStringExtra(BLE_KEY);
        // Nothing follows finish() in onCreate, so without a key the screen just closes after
        // showing the tip.
        if(TextUtil.isEmpty(key)){
            ShowTipMessage.show_toast(R.string.bluetooth_key_null, context);
            this.finish();
        }
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup toolbar) {
        View bar = super.createToolbarView(inflater, toolbar);
        TextView title = (TextView) bar.findViewById(R.id.tool_bar_title);
        title.setText(R.string.title_activity_temppassword_manger);
        // The toolbar's left button closes this screen.
        bar.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TempPasswordManageActivity.this.finish();
            }
        });
        return bar;
    }

    @OnClick(R.id.one_point)
    public void addTempPassword(){
        Intent it = new Intent();
        it.setClass(TempPasswordManageActivity.this, LockTempPasswordActivity.class);
        // The add screen gets only the address, not the key.
        it.putExtra(BLE_MAC_ADDR, macAddr);
        startActivity(it);
    }

    @OnClick(R.id.two_point)
    public void ResetTempPassword(){
        Intent rstIntent = new Intent();
        rstIntent.setClass(TempPasswordManageActivity.this, LockResetTempPasswordActivity.class);
        rstIntent.putExtra(BLE_MAC_ADDR, macAddr);
        // The reset screen is the only one of the three that receives the key.
        rstIntent.putExtra(BLE_KEY, key);
        startActivity(rstIntent);
    }

    @OnClick(R.id.three_point)
    public void deleteTempPassword(){
        Intent dptIntent = new Intent();
        dptIntent.setClass(TempPasswordManageActivity.this, LockDeleteTempPasswordActivity.class);
        dptIntent.putExtra(BLE_MAC_ADDR, macAddr);
        startActivity(dptIntent);
    }

}
