package com.dralefen.blisslock.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.uiactivity.Constant;

/**
 * Time-out for searching a lock and for communicating with it. Callers set mContext to the current
 * activity before starting or stopping. When the time runs out the user is told and that activity
 * is finished. Only one timer runs at a time: a new start replaces the old one.
 */
public class TimerClock {

    public static Context mContext;

    private static Handler handler;
    private static Runnable timeoutTask;

    /**
     * 搜索门锁超时, Constant.search_lock_timeout 分钟
     */
    public static void startTimerSearchLock() {
        startTimer(Constant.search_lock_timeout, R.string.search_lock_timeout_tip);
    }

    /**
     * 门锁通讯超时, Constant.commucation_timeout 分钟
     */
    public static void startTimerCommucation() {
        startTimer(Constant.commucation_timeout, R.string.commucation_timeout_tip);
    }

    public static void stopTimer() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private static void startTimer(int minutes, int tipResId) {
        stopTimer();
        final Context context = mContext;
        handler = new Handler(Looper.getMainLooper());
        timeoutTask = () -> {
            timeoutTask = null;
            ShowTipMessage.show_toast(tipResId, context);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        };
        handler.postDelayed(timeoutTask, minutes * 60 * 1000L);
    }
}
