/*
 * Connects the delete-temporary-password layout to its activity: bind looks up two required views
 * by id and casts them into the delete_password text and btnCopy button fields, failing if either
 * is absent, and unbind sets both fields back to null.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockDeleteTempPasswordActivity$$ViewBinder<T extends LockDeleteTempPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lock_delete_txtv_password, "field 'delete_password'");
    target.delete_password = finder.castView(view, R.id.lock_delete_txtv_password, "field 'delete_password'");
    view = finder.findRequiredView(source, R.id.lock_delete_btn_copy, "field 'btnCopy'");
    target.btnCopy = finder.castView(view, R.id.lock_delete_btn_copy, "field 'btnCopy'");
  }

  @Override public void unbind(T target) {
    target.delete_password = null;
    target.btnCopy = null;
  }
}
