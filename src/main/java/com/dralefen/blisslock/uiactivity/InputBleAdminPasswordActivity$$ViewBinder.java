/*
 * Butter Knife binder for InputBleAdminPasswordActivity. bind looks up the required password
 * field, casts it and assigns it to the activity, then wires the confirm button to showMessage
 * through a debouncing click listener. unbind clears only the field reference.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class InputBleAdminPasswordActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.InputBleAdminPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    // Assigning view again is fine because the password field has already been stored on the
    // target; this lookup only attaches the click listener.
    view = finder.findRequiredView(source, R.id.chanage_name_btn, "method 'showMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMessage();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.password = null;
  }
}
