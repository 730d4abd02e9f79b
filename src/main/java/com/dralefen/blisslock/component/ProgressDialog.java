/*
 * Dialog that shows a fixed progress layout with an optional message line. The layout is set in
 * the constructor, so setMessage can be called as soon as the dialog exists.
 */
package com.dralefen.blisslock.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralefen.blisslock.R;

public class ProgressDialog extends Dialog {

    private TextView mTvMessage;

    public ProgressDialog(Context context) {
        // Theme 0 lets Dialog fall back to the default dialog theme.
        this(context, 0);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        setContentView(R.layout.base_progress_dialog_layout);
        // setMessage depends on this view being found in the layout.
        mTvMessage = findViewById(R.id.base_progress_message);
    }

    public void setMessage(CharSequence message) {
        // A null or empty message hides the text view. A non-empty one sets the text and shows it.
        if (TextUtils.isEmpty(message)) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage.setText(message);
            mTvMessage.invalidate();
        }
    }


}
