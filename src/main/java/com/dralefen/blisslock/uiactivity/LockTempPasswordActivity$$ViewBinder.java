/*
 * Fills the view fields of a LockTempPasswordActivity from its layout and clears them again. bind
 * looks up each of the five views by id in source with findRequiredView, casts it to the field's
 * type and assigns it, so a missing id fails during binding rather than later on use; the quoted
 * field names are the labels used in that failure message. unbind sets the same five fields back
 * to null so the activity no longer holds the views.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockTempPasswordActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.LockTempPasswordActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.lock_temppassword_btn_create, "field 'btnCreate'");
        target.btnCreate = finder.castView(view, R.id.lock_temppassword_btn_create, "field 'btnCreate'");
        view = finder.findRequiredView(source, R.id.lock_temppassword_txtv_show, "field 'txtv_show'");
        target.txtv_show = finder.castView(view, R.id.lock_temppassword_txtv_show, "field 'txtv_show'");
        view = finder.findRequiredView(source, R.id.lock_localpassword_edtv_name, "field 'edtvName'");
        target.edtvName = finder.castView(view, R.id.lock_localpassword_edtv_name, "field 'edtvName'");
        view = finder.findRequiredView(source, R.id.mm_layout, "field 'mm_layout'");
        target.mm_layout = finder.castView(view, R.id.mm_layout, "field 'mm_layout'");
        view = finder.findRequiredView(source, R.id.xm_layout, "field 'xm_layout'");
        target.xm_layout = finder.castView(view, R.id.xm_layout, "field 'xm_layout'");
    }

    @Override
    public void unbind(T target) {
        target.btnCreate = null;
        target.txtv_show = null;
        target.edtvName = null;
        target.mm_layout = null;
        target.xm_layout = null;
    }
}
