/*
 * Wires SwitchPhoneServerActivity to its layout. bind looks up the QR image, status text and
 * progress bar by id, casts them into the activity's fields, and makes the close button call
 * closeActivity. unbind clears those fields.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class SwitchPhoneServerActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.SwitchPhoneServerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.iv, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.tv, "field 'tv'");
    target.tv = finder.castView(view, R.id.tv, "field 'tv'");
    view = finder.findRequiredView(source, R.id.pb_progressbar, "field 'pb'");
    target.pb = finder.castView(view, R.id.pb_progressbar, "field 'pb'");
    // findRequiredView fails with the given description when the id is absent. The debouncing
    // listener drops clicks that arrive in quick succession.
    view = finder.findRequiredView(source, R.id.close_btn, "method 'closeActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.closeActivity();
        }
      });
  }

  /**
   * Only the three fields are cleared; the close button keeps its listener.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.tv = null;
    target.pb = null;
  }
}
