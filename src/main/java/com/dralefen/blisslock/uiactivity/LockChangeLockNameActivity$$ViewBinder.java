/*
 * Connects the change-name layout to its activity: bind looks up each required view by id, stores
 * the name input in edtvName and wires the rename button to showMessage through a listener that
 * ignores rapid repeat clicks; unbind clears edtvName only.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class LockChangeLockNameActivity$$ViewBinder<T extends LockChangeLockNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lock_change_txtv_name, "field 'edtvName'");
    target.edtvName = finder.castView(view, R.id.lock_change_txtv_name, "field 'edtvName'");
    view = finder.findRequiredView(source, R.id.chanage_name_btn, "method 'showMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMessage();
      }
    });
  }

  @Override public void unbind(T target) {
    target.edtvName = null;
  }
}
