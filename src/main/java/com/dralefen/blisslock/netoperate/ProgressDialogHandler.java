/*
 * Handler that owns at most one progress dialog and shows or dismisses it on its own looper
 * thread, so any thread can ask for either by sending a message. The no-argument super() ties it
 * to the looper of the constructing thread, so it has to be built on a looper thread such as the
 * main thread.
 */
package com.dralefen.blisslock.netoperate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ProgressDialog;

// what 1 shows the progress dialog, what 2 dismisses it; cancelling it calls onCancelProgress.
public class ProgressDialogHandler extends Handler {

    static final int SHOW_PROGRESS_DIALOG = 1;
    static final int DISMISS_PROGRESS_DIALOG = 2;

    private ProgressDialog pd;
    private Context context;
    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener,
                                 boolean cancelable) {
        super();
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {
        // Repeated show messages while a dialog is up do nothing.
        if (pd == null) {
            pd = new ProgressDialog(context, R.style.ProgressDialog);
            pd.setCancelable(cancelable);
            if (cancelable) {
                pd.setOnCancelListener(dialog -> mProgressCancelListener.onCancelProgress());
            }
            pd.show();
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            // Clearing the field lets the next show message build a fresh dialog.
            pd = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
