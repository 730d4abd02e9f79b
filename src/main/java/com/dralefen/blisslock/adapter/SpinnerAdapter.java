/*
 * Renders a fixed array of strings for a spinner, using the platform's simple spinner item layout
 * for both the closed view and the dropdown rows. Both views reuse a recycled row when one is
 * passed in, then set the text, blue colour, size 30 and centred gravity. Only dropdown rows also
 * get 16-pixel padding and a white background.
 */
package com.dralefen.blisslock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * Kept so both view methods can index it directly by position; a position at or past its
     * length throws.
     */
    String[] items = new String[] {};

    public SpinnerAdapter(Context context, int resId, String[] items) {
        super(context, resId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        tv.setTextColor(Color.BLUE); // 设置颜色

        // Padding and the white background are applied only to dropdown rows, so the closed
        // spinner keeps the layout's own padding and background.
        tv.setPadding(16, 16, 16, 16);
        tv.setGravity(Gravity.CENTER);

        // The single-argument setTextSize takes scaled pixels, so 30 follows the user's font
        // scale.
        tv.setTextSize(30); // 设置大小
        convertView.setBackgroundColor(Color.WHITE); // 设置背景
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        tv.setTextColor(Color.BLUE); // 设置颜色
        tv.setTextSize(30); // 设置大小
        tv.setGravity(Gravity.CENTER);
        return convertView;
    }
}
