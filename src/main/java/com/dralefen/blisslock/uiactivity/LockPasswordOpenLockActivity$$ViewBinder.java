/*
 * Generated ButterKnife binder that wires the password screen's input field and send button to
 * their layout views by ID, and unbind sets both fields back to null. Each lookup is required, so
 * a layout without either ID fails binding.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockPasswordOpenLockActivity$$ViewBinder<T extends LockPasswordOpenLockActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lock_nativepasswordset_edtv_password, "field 'txtvPassword'");
    target.txtvPassword = finder.castView(view, R.id.lock_nativepasswordset_edtv_password, "field 'txtvPassword'");
    view = finder.findRequiredView(source, R.id.lock_nativepasswordset_btn_savenativepassword, "field 'btnSaveNativePassword'");
    target.btnSaveNativePassword = finder.castView(view, R.id.lock_nativepasswordset_btn_savenativepassword, "field 'btnSaveNativePassword'");
  }

  @Override
  public void unbind(T target) {
    target.txtvPassword = null;
    target.btnSaveNativePassword = null;
  }
}
