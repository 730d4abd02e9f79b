/*
 * Butter Knife binder for LocalComunicationActivity. bind finds the quit text view and the prompt
 * GIF view by id, with findRequiredView failing when one is absent, casts each to its field's type
 * and stores it on the target. unbind sets both fields back to null.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LocalComunicationActivity$$ViewBinder<T extends LocalComunicationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.passwordsetprompt_txtv_quit, "field 'txtvQuit'");
    target.txtvQuit = finder.castView(view, R.id.passwordsetprompt_txtv_quit, "field 'txtvQuit'");
    view = finder.findRequiredView(source, R.id.passwordsetprompt_imgv_prompt, "field 'imgvPrompt'");
    target.imgvPrompt = finder.castView(view, R.id.passwordsetprompt_imgv_prompt, "field 'imgvPrompt'");
  }

  @Override public void unbind(T target) {
    target.txtvQuit = null;
    target.imgvPrompt = null;
  }
}
