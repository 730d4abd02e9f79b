/*
 * Looks up the four views of LockCardAddActivity by resource ID in bind and assigns them to its
 * fields, then clears the same fields in unbind. findRequiredView fails with the quoted field
 * description when an ID is missing from source, and castView converts each view to the field's
 * declared type.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockCardAddActivity$$ViewBinder<T extends LockCardAddActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lock_imgv_finger, "field 'imgv_finger'");
    target.imgv_finger = finder.castView(view, R.id.lock_imgv_finger, "field 'imgv_finger'");
    view = finder.findRequiredView(source, R.id.lock_rellv_name, "field 'rellv_name'");
    target.rellv_name = finder.castView(view, R.id.lock_rellv_name, "field 'rellv_name'");
    view = finder.findRequiredView(source, R.id.lock_finger_edtv_name, "field 'edtv_name'");
    target.edtv_name = finder.castView(view, R.id.lock_finger_edtv_name, "field 'edtv_name'");
    view = finder.findRequiredView(source, R.id.lock_btn_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.lock_btn_save, "field 'btnSave'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds the views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.imgv_finger = null;
    target.rellv_name = null;
    target.edtv_name = null;
    target.btnSave = null;
  }
}
