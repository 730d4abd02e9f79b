/*
 * Connects LockFingerMangerActivity to its layout. bind looks up three required views by id and
 * stores them in the activity's package-visible fields, then gives the three action views click
 * listeners that call addFinger, modifyFingerName and deleteFinger. unbind clears only the three
 * view fields, and the click listeners stay on their views.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class LockFingerMangerActivity$$ViewBinder<T extends LockFingerMangerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the views, and the quoted text names the
   * field or method in that failure, so all six ids must exist in the layout.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lock_fingermanager_lily_prompt, "field 'lilyPrompt'");
    target.lilyPrompt = finder.castView(view, R.id.lock_fingermanager_lily_prompt, "field 'lilyPrompt'");
    view = finder.findRequiredView(source, R.id.lock_finger_lisv_manger, "field 'lisvManger'");
    target.lisvManger = finder.castView(view, R.id.lock_finger_lisv_manger, "field 'lisvManger'");
    view = finder.findRequiredView(source, R.id.lock_finger_txtv_tip, "field 'txtvTip'");
    target.txtvTip = finder.castView(view, R.id.lock_finger_txtv_tip, "field 'txtvTip'");
    view = finder.findRequiredView(source, R.id.one_point, "method 'addFinger'");
    // DebouncingOnClickListener ignores clicks that come too soon after an accepted one, so a
    // quick double tap runs addFinger once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addFinger();
      }
    });
    view = finder.findRequiredView(source, R.id.two_point, "method 'modifyFingerName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.modifyFingerName();
      }
    });
    view = finder.findRequiredView(source, R.id.three_point, "method 'deleteFinger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.deleteFinger();
      }
    });
  }

  @Override public void unbind(T target) {
    target.lilyPrompt = null;
    target.lisvManger = null;
    target.txtvTip = null;
  }
}
