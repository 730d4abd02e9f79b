/*
 * Connects the record list view in the inflated layout to the activity's lisvRecordList field on
 * bind, and clears that field on unbind.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class QueryRepairInfoActivity$$ViewBinder<T extends QueryRepairInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks this id, so a
    // layout change surfaces as soon as bind runs.
    view = finder.findRequiredView(source, R.id.lockopenrecord_lisv_recordlist, "field 'lisvRecordList'");
    target.lisvRecordList = finder.castView(view, R.id.lockopenrecord_lisv_recordlist, "field 'lisvRecordList'");
  }

  @Override public void unbind(T target) {
    target.lisvRecordList = null;
  }
}
