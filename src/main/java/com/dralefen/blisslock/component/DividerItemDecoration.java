/*
 * Support-library list divider; orientation takes the support class's HORIZONTAL or VERTICAL
 * constant.
 */
package com.dralefen.blisslock.component;

import android.content.Context;

/**
 * 列表条目间的分割线
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
