/*
 * Binds the start-scan text view from the layout to txtvStartScan on bind, and nulls the field on
 * unbind, so the field is null until bind runs.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class SearchLockTipActivity$$ViewBinder<T extends SearchLockTipActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtv_startScan, "field 'txtvStartScan'");
    target.txtvStartScan = finder.castView(view, R.id.txtv_startScan, "field 'txtvStartScan'");
  }

  @Override public void unbind(T target) {
    target.txtvStartScan = null;
  }
}
