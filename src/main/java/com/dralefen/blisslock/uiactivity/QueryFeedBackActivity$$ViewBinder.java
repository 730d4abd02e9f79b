/*
 * Connects QueryFeedBackActivity's list field to its layout ListView through ButterKnife, and
 * clears it again on unbind.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class QueryFeedBackActivity$$ViewBinder<T extends QueryFeedBackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lockopenrecord_lisv_recordlist, "field 'lisvRecordList'");
    target.lisvRecordList = finder.castView(view, R.id.lockopenrecord_lisv_recordlist, "field 'lisvRecordList'");
  }

  /**
   * Drops the list reference after unbind.
   */
  @Override public void unbind(T target) {
    target.lisvRecordList = null;
  }
}
