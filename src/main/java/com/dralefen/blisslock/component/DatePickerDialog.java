/*
 * Themed platform date picker; arguments pass straight to the framework, where monthOfYear counts
 * from 0, so January is 0.
 */
package com.dralefen.blisslock.component;

import android.content.Context;

/**
 * 日期选择对话框
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public DatePickerDialog(Context context, int themeResId, OnDateSetListener listener,
                            int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
    }
}
