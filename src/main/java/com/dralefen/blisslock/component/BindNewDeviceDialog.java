package com.dralefen.blisslock.component;

import android.content.Context;

/**
 * 绑定页面圆圈: the progress circle shown while a lock is being bound or set up.
 */
public class BindNewDeviceDialog extends ProgressDialog {

    public BindNewDeviceDialog(Context context, int theme) {
        super(context, theme);
    }
}
