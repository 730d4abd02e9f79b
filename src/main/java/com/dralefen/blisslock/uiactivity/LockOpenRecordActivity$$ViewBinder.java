/*
 * Binds four views of the record screen by id to the activity's fields, and sends a debounced
 * click on the date field to showDatePickDlg. unbind clears the same fields again.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class LockOpenRecordActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.LockOpenRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout, so
    // a layout that drops one of these ids breaks here, at bind time.
    view = finder.findRequiredView(source, R.id.lockopenrecord_lisv_recordlist, "field 'lisvRecordList'");
    target.lisvRecordList = finder.castView(view, R.id.lockopenrecord_lisv_recordlist, "field 'lisvRecordList'");
    view = finder.findRequiredView(source, R.id.currentdate, "field 'currentdate' and method 'showDatePickDlg'");
    target.currentdate = finder.castView(view, R.id.currentdate, "field 'currentdate'");
    // The debouncing listener drops a second click that arrives while the first is still being
    // handled, so a double tap opens only one date dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.showDatePickDlg();
      }
    });
    view = finder.findRequiredView(source, R.id.left, "field 'left'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
  }

  /**
   * Nulls each field that bind set, releasing the views. A field added to bind needs clearing here
   * too.
   */
  @Override public void unbind(T target) {
    target.lisvRecordList = null;
    target.currentdate = null;
    target.left = null;
    target.right = null;
  }
}
