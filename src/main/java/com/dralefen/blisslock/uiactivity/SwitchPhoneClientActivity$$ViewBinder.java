/*
 * Binds the activity's text view, progress bar and scan button to their layout views, and sends
 * debounced clicks on the scan button to getScanCode. Each view is looked up as required, so the
 * finder throws if the layout lacks one.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class SwitchPhoneClientActivity$$ViewBinder<T extends SwitchPhoneClientActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv, "field 'tv'");
    target.tv = finder.castView(view, R.id.tv, "field 'tv'");
    view = finder.findRequiredView(source, R.id.pb_progressbar, "field 'pb'");
    target.pb = finder.castView(view, R.id.pb_progressbar, "field 'pb'");
    view = finder.findRequiredView(source, R.id.scan_btn, "field 'scanBtn' and method 'getScanCode'");
    target.scanBtn = finder.castView(view, R.id.scan_btn, "field 'scanBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.getScanCode();
      }
    });
  }

  /**
   * Clears the three view references so the activity stops holding views after unbinding; the
   * click listener stays set on the button view.
   */
  @Override public void unbind(T target) {
    target.tv = null;
    target.pb = null;
    target.scanBtn = null;
  }
}
