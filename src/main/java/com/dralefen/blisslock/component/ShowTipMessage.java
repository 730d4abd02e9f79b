/*
 * Static helpers that show a short toast through ToastUtil or a dialog on the given context; each
 * call builds and shows a new dialog and keeps no reference to it. Resource-id overloads resolve
 * the string and hand over to the text versions. The two methods that return the Dialog let the
 * caller dismiss it later.
 */
package com.dralefen.blisslock.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.until.ToastUtil;

/**
 * 提示信息：Toast 和对话框
 */
public class ShowTipMessage {

    public static void show_toast(int resId, Context context) {
        ToastUtil.toastShort(context, resId);
    }

    public static void show_toast(String msg, Context context) {
        ToastUtil.toastShort(context, msg);
    }

    public static void show_msg(int resId, Context context) {
        show_msg(context.getString(resId), context);
    }

    public static void show_msg(String msg, Context context) {
        // The OK button has no listener, so a tap only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // Non-cancelable dialog with one OK button.
    public static Dialog createHitDialogOK(Context context, String msg, DialogInterface.OnClickListener onOk) {
        // Back and outside taps cannot close it, so pressing OK is the only way out and the point
        // where onOk runs.
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }

    // Dialog on key_tip_dialog; each of its two texts dismisses it and calls its listener.
    public static Dialog showAlertDialog(String title, String msg, String okText, View.OnClickListener onOk,
                                         String cancelText, View.OnClickListener onCancel, Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.key_tip_dialog);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.key_dialog_txtv_tip)).setText(msg);
        TextView sure = (TextView) dialog.findViewById(R.id.key_dialog_txtv_sure);
        sure.setText(okText);
        sure.setOnClickListener(v -> {
            // Dismissal comes first, so the listener runs with this dialog already closing.
            dialog.dismiss();
            onOk.onClick(v);
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.key_dialog_txtv_cancle);
        cancel.setText(cancelText);
        // The cancel text and the divider are made visible, since this dialog always offers two
        // choices.
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            onCancel.onClick(v);
        });
        dialog.findViewById(R.id.key_tip_texv_line).setVisibility(View.VISIBLE);
        dialog.show();
        return dialog;
    }
}
