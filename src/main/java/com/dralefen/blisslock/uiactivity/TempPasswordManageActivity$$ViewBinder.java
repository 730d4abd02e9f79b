/*
 * Connects the manage screen's three option views to the activity: bind finds each required view
 * by id and attaches a DebouncingOnClickListener that calls addTempPassword, ResetTempPassword or
 * deleteTempPassword. Debouncing ignores clicks that follow another too closely. unbind is empty
 * because no view is kept in a field.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

// Generated code from Butter Knife. Do not modify!
public class TempPasswordManageActivity$$ViewBinder<T extends TempPasswordManageActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.one_point, "method 'addTempPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addTempPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.two_point, "method 'ResetTempPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ResetTempPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.three_point, "method 'deleteTempPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.deleteTempPassword();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
