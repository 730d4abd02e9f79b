/*
 * ButterKnife binder for LockBindNewDeviceActivity. It finds the four views of the bind screen by
 * resource id, casts them and assigns them to the activity's fields, and unbind clears those
 * fields again.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockBindNewDeviceActivity$$ViewBinder<T extends LockBindNewDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout has no view with
    // that id. castView then converts the found view to the declared type of the field.
    view = finder.findRequiredView(source, R.id.loginbind_txtv_name, "field 'txtvName'");
    target.txtvName = finder.castView(view, R.id.loginbind_txtv_name, "field 'txtvName'");
    view = finder.findRequiredView(source, R.id.lockbinddevice_txtv_bindflag, "field 'txtvBindFlag'");
    target.txtvBindFlag = finder.castView(view, R.id.lockbinddevice_txtv_bindflag, "field 'txtvBindFlag'");
    view = finder.findRequiredView(source, R.id.loginbind_txtv_bindstatus, "field 'txtvBindStatus'");
    target.txtvBindStatus = finder.castView(view, R.id.loginbind_txtv_bindstatus, "field 'txtvBindStatus'");
    view = finder.findRequiredView(source, R.id.loginbing_btn_bind, "field 'btnBind'");
    target.btnBind = finder.castView(view, R.id.loginbing_btn_bind, "field 'btnBind'");
  }

  /**
   * Sets every bound field to null, so the activity keeps no references to its views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.txtvName = null;
    target.txtvBindFlag = null;
    target.txtvBindStatus = null;
    target.btnBind = null;
  }
}
