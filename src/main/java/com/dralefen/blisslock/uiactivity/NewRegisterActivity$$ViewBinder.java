/*
 * Connects the five NewRegisterActivity fields (phone, password, confirm password, tip text and
 * register button) to their views through ButterKnife's Finder. Each view is looked up as
 * required, then cast to the field's declared type.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class NewRegisterActivity$$ViewBinder<T extends NewRegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_register_edtv_phone, "field 'edtv_phone'");
    target.edtv_phone = finder.castView(view, R.id.new_register_edtv_phone, "field 'edtv_phone'");
    view = finder.findRequiredView(source, R.id.new_register_edtv_password, "field 'edtv_password'");
    target.edtv_password = finder.castView(view, R.id.new_register_edtv_password, "field 'edtv_password'");
    view = finder.findRequiredView(source, R.id.new_register_edtv_password1, "field 'edtv_password1'");
    target.edtv_password1 = finder.castView(view, R.id.new_register_edtv_password1, "field 'edtv_password1'");
    view = finder.findRequiredView(source, R.id.new_register_txtv_tip, "field 'txtv_tip'");
    target.txtv_tip = finder.castView(view, R.id.new_register_txtv_tip, "field 'txtv_tip'");
    // The field btnv_register is filled from the view id new_register_btnv_into, so renaming
    // either side means updating this pairing and the @Bind annotation to match.
    view = finder.findRequiredView(source, R.id.new_register_btnv_into, "field 'btnv_register'");
    target.btnv_register = finder.castView(view, R.id.new_register_btnv_into, "field 'btnv_register'");
  }

  /**
   * Releases every bound view. Any code that reads these fields after unbind will find null.
   */
  @Override public void unbind(T target) {
    target.edtv_phone = null;
    target.edtv_password = null;
    target.edtv_password1 = null;
    target.txtv_tip = null;
    target.btnv_register = null;
  }
}
