/*
 * Copies the gesture screen's tip text, gesture pad and forgot-password link from the inflated
 * layout into the activity's fields and clears them on unbind. bind resolves each id with
 * findRequiredView and casts it to the field's type, so each id must exist in the layout. unbind
 * nulls the same three fields.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockSoftGestureActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.LockSoftGestureActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lock_soft_gesture_txtv_tip, "field 'txtv_tip'");
    target.txtv_tip = finder.castView(view, R.id.lock_soft_gesture_txtv_tip, "field 'txtv_tip'");
    view = finder.findRequiredView(source, R.id.lock_soft_gpvGesture, "field 'gesturePassWordView'");
    target.gesturePassWordView = finder.castView(view, R.id.lock_soft_gpvGesture, "field 'gesturePassWordView'");
    view = finder.findRequiredView(source, R.id.lock_soft_getsture_txtv_find, "field 'txtv_find'");
    target.txtv_find = finder.castView(view, R.id.lock_soft_getsture_txtv_find, "field 'txtv_find'");
  }

  @Override
  public void unbind(T target) {
    target.txtv_tip = null;
    target.gesturePassWordView = null;
    target.txtv_find = null;
  }
}
