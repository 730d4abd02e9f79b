/*
 * Contract for a view that can run code on the UI thread, expose a Context, show or stop a
 * progress dialog in several variants, and show a toast from text or a string resource id.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.DialogInterface;

public interface IBaseView {

    void runOnUiThread(Runnable runnable);

    Context getContext();

    void showProgressDialog();

    void showProgressDialog(String msg);

    void stopProgressDialog();

    void showProgressDialog(String msg, boolean cancelable);

    void showProgressDialog(String msg, DialogInterface.OnCancelListener cancelListener, boolean indeterminate);

    void showToast(String msg);

    void showToast(int resId);

}
