/*
 * Binds SwitchLockActivity's views for ButterKnife. It looks up the required lock list by id and
 * stores it in target.listView, and it wires the delete_lock and select_lock buttons to the
 * target's methods through debouncing click listeners.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class SwitchLockActivity$$ViewBinder<T extends SwitchLockActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description is used only to name the field or method in the error raised when the
    // view is missing.
    view = finder.findRequiredView(source, R.id.listLock, "field 'listView'");
    target.listView = finder.castView(view, R.id.listLock, "field 'listView'");
    view = finder.findRequiredView(source, R.id.delete_lock, "method 'delete_lock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.delete_lock();
      }
    });
    view = finder.findRequiredView(source, R.id.select_lock, "method 'select_lock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.select_lock();
      }
    });
  }

  /**
   * The listeners set in bind stay on their views; only the list reference is released here.
   */
  @Override public void unbind(T target) {
    target.listView = null;
  }
}
