/*
 * Connects the gesture pad and tip text of MyModifiedGestureActivity to their layout views through
 * ButterKnife's Finder, and clears both fields again on unbind.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class MyModifiedGestureActivity$$ViewBinder<T extends MyModifiedGestureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_modified_gpvGesture, "field 'gpvGesture'");
    target.gpvGesture = finder.castView(view, R.id.my_modified_gpvGesture, "field 'gpvGesture'");
    view = finder.findRequiredView(source, R.id.my_modified_gesture_txtv_tip, "field 'txtvTip'");
    target.txtvTip = finder.castView(view, R.id.my_modified_gesture_txtv_tip, "field 'txtvTip'");
  }

  /**
   * Nulls both view references so the activity no longer holds on to the views once it has been
   * unbound.
   */
  @Override public void unbind(T target) {
    target.gpvGesture = null;
    target.txtvTip = null;
  }
}
