/*
 * Generated ButterKnife binder that looks up the clock reset screen's three text views by ID and
 * assigns them to the activity's fields, casting each to TextView, and unbind sets all three back
 * to null. Each lookup is required, so a layout missing any of these IDs fails binding.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockResetBleClockActivity$$ViewBinder<T extends LockResetBleClockActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lockreset_txtv_reset, "field 'txtvReset'");
    target.txtvReset = finder.castView(view, R.id.lockreset_txtv_reset, "field 'txtvReset'");
    view = finder.findRequiredView(source, R.id.lockreset_txtv_icon, "field 'txtvIcon'");
    target.txtvIcon = finder.castView(view, R.id.lockreset_txtv_icon, "field 'txtvIcon'");
    view = finder.findRequiredView(source, R.id.lockreset_txtv_finish, "field 'txtvFinfish'");
    target.txtvFinfish = finder.castView(view, R.id.lockreset_txtv_finish, "field 'txtvFinfish'");
  }

  @Override
  public void unbind(T target) {
    target.txtvReset = null;
    target.txtvIcon = null;
    target.txtvFinfish = null;
  }
}
