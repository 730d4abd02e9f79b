/*
 * Shows toasts from a string resource id or a literal string. toast uses LENGTH_LONG, toastShort
 * uses LENGTH_SHORT, and toastDuration passes the caller's value straight to Toast, which expects
 * LENGTH_SHORT or LENGTH_LONG rather than a number of milliseconds.
 */
package com.dralefen.blisslock.until;

import android.content.Context;
import android.widget.Toast;

/**
 * 处理短暂时提示的Toast工具类
 */
public class ToastUtil {

	public static void toast(Context ctx, int msgid) {
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(ctx, msgid, Toast.LENGTH_LONG).show();
	}

	public static void toast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void toastShort(Context ctx, int msgid) {
		Toast.makeText(ctx, msgid, Toast.LENGTH_SHORT).show();
	}

	public static void toastShort(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param time
	 *            - 显示的时间
	 */
	public static void toastDuration(Context ctx, int msgid, int time) {
		Toast.makeText(ctx, msgid, time).show();
	}

	/**
	 * @param time
	 *            - 显示的时间
	 */
	public static void toastDuration(Context ctx, String msg, int time) {
		Toast.makeText(ctx, msg, time).show();
	}
}
