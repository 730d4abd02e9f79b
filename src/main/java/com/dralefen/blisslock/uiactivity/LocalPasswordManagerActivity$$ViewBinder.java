/*
 * Binds a LocalPasswordManagerActivity to its layout. bind looks up three required views by id and
 * casts them into the target's fields. It then attaches click listeners that forward clicks on
 * one_point, two_point and three_point to addPassword, modifyName and deletePassword.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dralefen.blisslock.R;

public class LocalPasswordManagerActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.LocalPasswordManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field or method being bound, so a missing id can be traced to the
    // member that needed it.
    view = finder.findRequiredView(source, R.id.lock_localpassword_lily_prompt, "field 'lilyPrompt'");
    target.lilyPrompt = finder.castView(view, R.id.lock_localpassword_lily_prompt, "field 'lilyPrompt'");
    view = finder.findRequiredView(source, R.id.lock_localpassword_lisv, "field 'lisvLocalPassword'");
    target.lisvLocalPassword = finder.castView(view, R.id.lock_localpassword_lisv, "field 'lisvLocalPassword'");
    view = finder.findRequiredView(source, R.id.lock_localpassword_txtv_tip, "field 'txtvTip'");
    target.txtvTip = finder.castView(view, R.id.lock_localpassword_txtv_tip, "field 'txtvTip'");
    view = finder.findRequiredView(source, R.id.one_point, "method 'addPassword'");
    // DebouncingOnClickListener passes a click to doClick. Here doClick ignores the view argument
    // and calls the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.two_point, "method 'modifyName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.modifyName();
      }
    });
    view = finder.findRequiredView(source, R.id.three_point, "method 'deletePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.deletePassword();
      }
    });
  }

  /**
   * Only the three view fields are cleared; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.lilyPrompt = null;
    target.lisvLocalPassword = null;
    target.txtvTip = null;
  }
}
