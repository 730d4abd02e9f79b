/*
 * Lets the user choose whether this device is the old or the new phone in a phone switch. Each
 * choice closes this screen and opens the matching client or server activity, and the generated
 * binder wires the taps to both methods.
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

/**
 * 选择新旧手机
 */
public class SelectPhoneActivity extends BaseActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_phone);
        context = this;
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup container) {
        View toolbarView = super.createToolbarView(inflater, container);
        TextView title = (TextView) toolbarView.findViewById(R.id.tool_bar_title);
        title.setText(R.string.title_activity_switch_phone);
        View view = toolbarView.findViewById(R.id.tool_bar_left_btn);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbarView;
    }

    /**
     * 旧手机的使用
     */
    @OnClick(R.id.oldphone)
    public void openClient() {
        // finish only schedules the close, so the startActivity call below still runs from this
        // context.
        finish();
        startActivity(new Intent(context, SwitchPhoneClientActivity.class));
    }

    /**
     * 新手机的使用
     */
    @OnClick(R.id.newphone)
    public void openServer() {
        // Same order as openClient: close this chooser, then open the server side.
        finish();
        startActivity(new Intent(context, SwitchPhoneServerActivity.class));
    }
}
