/*
 * Wires the history screen's list view into the activity: bind finds the required view by id,
 * casts it and stores it in listTPList, and unbind sets that field back to null so the activity
 * stops holding the view.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

// Generated code from Butter Knife. Do not modify!
public class TempPasswordHistoryActivity$$ViewBinder<T extends TempPasswordHistoryActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.locktphistory_lisv_tplist, "field 'listTPList'");
    target.listTPList = finder.castView(view, R.id.locktphistory_lisv_tplist, "field 'listTPList'");
  }

  @Override
  public void unbind(T target) {
    target.listTPList = null;
  }
}
