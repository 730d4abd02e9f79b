/*
 * Shows the screen before syncing, whose toolbar back button closes it and whose next-step action
 * leads on to phone selection. Moving on is allowed only when WifiUtil reports a Wi-Fi connection;
 * otherwise a tip asks the user to join Wi-Fi and the screen stays.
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
import com.dralefen.blisslock.until.WifiUtil;

public class SynchronizeActivity extends BaseActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronize);
        context = this;
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createToolbarView(inflater, parent);
        ((TextView) view.findViewById(R.id.tool_bar_title)).setText(R.string.title_activity_switch_phone);
        View btn = view.findViewById(R.id.tool_bar_left_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return view;
    }

    // 点击下一步
    @OnClick(R.id.next_synchronize)
    public void next_synchronize() {
        // Finishing first takes this screen off the back stack, so going back from the selection
        // screen skips it; startActivity still runs because the context stays usable during this
        // call.
        if (WifiUtil.isWifi(context)) {
            finish();
            startActivity(new Intent(context, SelectPhoneActivity.class));
        } else {
            ShowTipMessage.show_msg("请接入wifi网络再进行同步", context);
        }
    }


}
