/*
 * Wires a debounced click on the layout's next-step view to next_synchronize; no fields are bound,
 * so unbinding has nothing to clear.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class SynchronizeActivity$$ViewBinder<T extends SynchronizeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The finder throws if the layout lacks this view.
    view = finder.findRequiredView(source, R.id.next_synchronize, "method 'next_synchronize'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.next_synchronize();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
