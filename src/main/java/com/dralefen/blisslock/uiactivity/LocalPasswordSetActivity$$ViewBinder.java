/*
 * Binds the three widgets of the local password screen to fields of the target activity. bind
 * looks up each view by resource ID and casts it to the field's type, and unbind clears the same
 * fields so the activity no longer holds the views.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LocalPasswordSetActivity$$ViewBinder<T extends LocalPasswordSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView fails with the quoted field description when the layout has
    // no view with this ID.
    view = finder.findRequiredView(source, R.id.lock_localpassword_edtv_name, "field 'edtvName'");
    target.edtvName = finder.castView(view, R.id.lock_localpassword_edtv_name, "field 'edtvName'");
    view = finder.findRequiredView(source, R.id.lock_nativepasswordset_edtv_password, "field 'txtvPassword'");
    target.txtvPassword = finder.castView(view, R.id.lock_nativepasswordset_edtv_password, "field 'txtvPassword'");
    view = finder.findRequiredView(source, R.id.lock_nativepasswordset_btn_savenativepassword, "field 'btnSaveNativePassword'");
    target.btnSaveNativePassword = finder.castView(view, R.id.lock_nativepasswordset_btn_savenativepassword, "field 'btnSaveNativePassword'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind sets, so a new bound field needs a line in both methods.
    target.edtvName = null;
    target.txtvPassword = null;
    target.btnSaveNativePassword = null;
  }
}
