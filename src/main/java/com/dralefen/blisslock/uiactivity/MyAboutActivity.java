/*
 * Shows the app name and a version line made of a label string followed by
 * BuildConfig.VERSION_NAME. The shared toolbar carries this screen's title, and its left button
 * closes the screen.
 */
package com.dralefen.blisslock.uiactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.until.BuildConfig;

/**
 * 关于: shows the app name and its version.
 */
public class MyAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the lookups that follow, since those views exist only after the layout
        // is inflated under the toolbar.
        setContentView(R.layout.activity_my_about);
        ((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version_label) + BuildConfig.VERSION_NAME);
    }

    @Override
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        // The base toolbar is reused; only its title and back action are set here.
        View view = super.createToolbarView(inflater, parent);
        ((TextView) view.findViewById(R.id.tool_bar_title)).setText(R.string.about_title);
        view.findViewById(R.id.tool_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return view;
    }
}
