/*
 * Copies the reset screen's three text views from the inflated layout into the activity's fields
 * and clears them again on unbind. bind resolves each id with findRequiredView and casts the view
 * to the field's type, so each id must exist in the layout. unbind sets the same three fields to
 * null, so they must not be used after it.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockResetTempPasswordActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.LockResetTempPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lockreset_txtv_reset, "field 'txtvReset'");
    target.txtvReset = finder.castView(view, R.id.lockreset_txtv_reset, "field 'txtvReset'");
    view = finder.findRequiredView(source, R.id.lockreset_txtv_icon, "field 'txtvIcon'");
    target.txtvIcon = finder.castView(view, R.id.lockreset_txtv_icon, "field 'txtvIcon'");
    view = finder.findRequiredView(source, R.id.lockreset_txtv_finish, "field 'txtvFinish'");
    target.txtvFinish = finder.castView(view, R.id.lockreset_txtv_finish, "field 'txtvFinish'");
  }

  @Override
  public void unbind(T target) {
    target.txtvReset = null;
    target.txtvIcon = null;
    target.txtvFinish = null;
  }
}
