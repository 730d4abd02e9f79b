/*
 * RxJava Subscriber that shows a progress dialog while a request runs, forwards results and errors
 * to a SubscriberOnNextListener, and toasts errors itself when no listener is given. The dialog is
 * driven by messages posted to a ProgressDialogHandler: onStart posts show, and onCompleted or
 * onError posts dismiss. The handler is given this object as its ProgressCancelListener, and
 * onCancelProgress unsubscribes so no further callbacks reach the listener.
 */
package com.dralefen.blisslock.netoperate;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dralefen.blisslock.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import rx.Subscriber;

//构造函数不指定loading提示文字
public class ProgressSubscriber<T> extends Subscriber<T>
        implements ProgressCancelListener {

    /**
     * Receives results and errors; may be null, in which case errors are toasted here and results
     * are dropped.
     */
    private SubscriberOnNextListener mSubscriberOnNextListener;
    //弹框
    private ProgressDialogHandler mProgressDialogHandler;

    private Context context;
    /**
     * Boxed Boolean unboxed in onStart and onCompleted; passing null to the four-argument
     * constructor would throw NullPointerException there.
     */
    private Boolean isShowProgress;

    public ProgressSubscriber(
            SubscriberOnNextListener mSubscriberOnNextListener,
            Context context,
            Boolean isDialogCancelable) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        mProgressDialogHandler = new ProgressDialogHandler(context, this, isDialogCancelable);
        // This constructor always shows the dialog.
        isShowProgress = true;
    }

    public ProgressSubscriber(
            SubscriberOnNextListener mSubscriberOnNextListener,
            Context context,
            Boolean isDialogCancelable, Boolean isShowProgress) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        this.mProgressDialogHandler = new ProgressDialogHandler(context, this, isDialogCancelable);
        this.isShowProgress = isShowProgress;
    }

    private void showProgressDialog() {
        // Posting a message rather than touching the dialog directly leaves the showing to the
        // handler's thread.
        if (mProgressDialogHandler != null) {
            //发送显示进度框的消息
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            // Clearing the handler makes later show and dismiss calls no-ops, so the dismiss
            // message is posted at most once per subscriber.
            mProgressDialogHandler = null;
        }
    }

    /**
     * 订阅开始时调用
     * 显示Dialog
     */
    @Override
    public void onStart() {
        // Runs on the subscribing thread before the request starts.
        if (isShowProgress) {
            showProgressDialog();
        }
    }

    /**
     * 完成，隐藏Dialog
     */
    @Override
    public void onCompleted() {
        // When isShowProgress is false no dialog was shown, so nothing is dismissed here and the
        // handler stays set.
        if (isShowProgress) {
            dismissProgressDialog();
        }
    }

    /**
     * 对错误进行统一处理
     * 隐藏Dialog
     *
     * @param e 错误对象
     */
    @Override
    public void onError(Throwable e) {
        Log.e("onError", "" + this.mSubscriberOnNextListener);
        // A listener takes over all error handling; otherwise a timeout or refused connection
        // shows the connection-failed text and any other error shows its message after the prefix
        // error:.
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onError(e);
        } else {
            if (e instanceof SocketTimeoutException) {
                Toast.makeText(context, context.getString(R.string.common_text_net_conn_failed), Toast
                        .LENGTH_SHORT).show();
            } else if (e instanceof ConnectException) {
                Toast.makeText(context, context.getString(R.string.common_text_net_conn_failed), Toast
                        .LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "error:" + e.getMessage(), Toast
                        .LENGTH_SHORT).show();
            }
        }
        // Runs whether or not a listener exists and regardless of isShowProgress, so a dismiss
        // message is posted even when no dialog was requested.
        dismissProgressDialog();
    }

    /**
     * 将onNext方法中的返回结果交给Activity或Fragment自己处理
     *
     * @param t 实体类
     */
    @Override
    public void onNext(T t) {
        // Without a listener the result is dropped.
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onNext(t);
        }
    }

    /**
     * 取消ProgressDialog时一起取消订阅的事件
     */
    @Override
    public void onCancelProgress() {
        // Checks first so unsubscribe is not repeated; once unsubscribed, RxJava stops delivering
        // events to this subscriber.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
