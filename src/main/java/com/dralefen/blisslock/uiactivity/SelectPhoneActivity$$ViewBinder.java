/*
 * Routes taps on the old-phone and new-phone views to openClient and openServer through
 * ButterKnife's debouncing listener, which ignores further clicks until it re-enables itself.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class SelectPhoneActivity$$ViewBinder<T extends SelectPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when this id is missing from the layout.
    view = finder.findRequiredView(source, R.id.oldphone, "method 'openClient'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openClient();
        }
      });
    view = finder.findRequiredView(source, R.id.newphone, "method 'openServer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openServer();
        }
      });
  }

  /**
   * There is nothing to clear, since bind stores no views in target fields; the listeners stay on
   * the views.
   */
  @Override public void unbind(T target) {
  }
}
