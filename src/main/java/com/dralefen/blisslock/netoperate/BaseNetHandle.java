/*
 * Connectivity guard run before network calls: each check returns true only when the device is
 * offline, having already reported it, either through the subscriber's onError or as a short
 * toast.
 */
package com.dralefen.blisslock.netoperate;

import android.content.Context;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.until.ToastUtil;

import rx.Subscriber;

public class BaseNetHandle {

    private BaseNetHandle() {
    }

    public static boolean check(Context context, Subscriber subscriber) {
        // A null context or subscriber yields false, so the caller goes on with its request.
        if (context == null || subscriber == null) {
            return false;
        }
        if (!NetUtils.isConnected(context)) {
            subscriber.onError(new Throwable(context.getString(R.string.common_error_net_not_connected)));
            return true;
        }
        return false;
    }

    public static boolean check(Context context) {
        if (context == null) {
            return false;
        }
        if (!NetUtils.isConnected(context)) {
            ToastUtil.toastShort(context, R.string.common_error_net_not_connected);
            return true;
        }
        return false;
    }
}
