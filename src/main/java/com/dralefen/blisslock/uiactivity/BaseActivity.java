/*
 * Lays out each subclass screen as a vertical LinearLayout: the toolbar from createToolbarView on
 * top, then the screen's own layout. ButterKnife binding happens only after the content is set. It
 * also implements the view callbacks for one progress dialog and for short toasts. It offers
 * helpers that reach the application's Dagger component and build an ActivityModule for this
 * activity.
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.ProgressDialog;
import com.dralefen.blisslock.component.daggercomponent.ActivityModule;
import com.dralefen.blisslock.component.daggercomponent.AndroidApplication;
import com.dralefen.blisslock.component.daggercomponent.ApplicationComponent;
import com.dralefen.blisslock.netoperate.NetUtils;
import com.dralefen.blisslock.until.ToastUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens: a toolbar (from createToolbarView) above the content layout,
 * ButterKnife binding, progress dialog and toasts.
 */
public class BaseActivity extends RxAppCompatActivity implements IBaseView {

    /**
     * Holds the one dialog on screen, or null; showProgress replaces it and stopProgressDialog
     * clears it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void setContentView(int layoutResID) {
        // The root wraps both the toolbar and the content, so a subclass layout never has to
        // include the toolbar itself.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View toolbar = createToolbarView(getLayoutInflater(), root);
        if (toolbar != null) {
            root.addView(toolbar);
        }
        // Attaching to root places the content below the toolbar that was added just before.
        getLayoutInflater().inflate(layoutResID, root, true);
        super.setContentView(root);
        // Binding must follow super.setContentView, because the views it looks up exist only once
        // the root is installed.
        ButterKnife.bind(this);
    }

    /**
     * Subclasses set the title and buttons; returning null shows no toolbar.
     */
    protected View createToolbarView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because setContentView adds the returned view itself; attaching
        // here as well would add it twice.
        return inflater.inflate(R.layout.base_toolbar, parent, false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public static boolean checkNetworkIsAvailable(Context context) {
        return NetUtils.isConnected(context);
    }

    protected AndroidApplication getAndroidApplication() {
        return (AndroidApplication) getApplication();
    }

    protected ApplicationComponent getApplicationComponent() {
        return getAndroidApplication().getApplicationComponent();
    }

    protected ActivityModule getActivityModule() {
        // A new module is built on each call, bound to this activity.
        return new ActivityModule(this);
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(null);
    }

    @Override
    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true);
    }

    @Override
    public void showProgressDialog(String msg, boolean cancelable) {
        showProgress(msg, null, cancelable);
    }

    /**
     * The dialog always shows an indeterminate spinner.
     */
    @Override
    public void showProgressDialog(String msg, DialogInterface.OnCancelListener cancelListener, boolean indeterminate) {
        // In this overload the dialog is always cancelable, and cancelListener runs when the user
        // cancels it.
        showProgress(msg, cancelListener, true);
    }

    private void showProgress(String msg, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        // Dismissing the previous dialog first means a second call replaces the dialog instead of
        // stacking another on top.
        stopProgressDialog();
        progressDialog = new ProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    @Override
    public void stopProgressDialog() {
        // With no dialog showing, nothing happens, so callers can stop without checking first.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.toastShort(this, msg);
    }

    @Override
    public void showToast(int resId) {
        ToastUtil.toastShort(this, resId);
    }
}
