/*
 * Fills LoginActivity's phone field, password field and enter button from its layout and clears
 * them again. bind finds each view by id in source as a required view, so a missing id fails at
 * binding time, then casts it to the field's type and assigns it; unbind sets the same three
 * fields back to null.
 */
package com.dralefen.blisslock.uiactivity;

import android.view.View;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LoginActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.new_login_edtv_phone, "field 'edtv_phone'");
        target.edtv_phone = finder.castView(view, R.id.new_login_edtv_phone, "field 'edtv_phone'");
        view = finder.findRequiredView(source, R.id.new_login_edtv_password, "field 'edtv_password'");
        target.edtv_password = finder.castView(view, R.id.new_login_edtv_password, "field 'edtv_password'");
        view = finder.findRequiredView(source, R.id.new_login_btnv_into, "field 'btnv_into'");
        target.btnv_into = finder.castView(view, R.id.new_login_btnv_into, "field 'btnv_into'");
    }

    @Override
    public void unbind(T target) {
        target.edtv_phone = null;
        target.edtv_password = null;
        target.btnv_into = null;
    }
}
