/*
 * Binds the reset activity's three TextView fields to their layout views by id and clears them
 * again on unbind. findRequiredView fails when a view is missing, and castView casts each view to
 * the type of its field.
 */
package com.dralefen.blisslock.uiactivity;

import butterknife.ButterKnife;

import com.dralefen.blisslock.R;

public class LockResetBleSecretKeyActivity$$ViewBinder<T extends com.dralefen.blisslock.uiactivity.LockResetBleSecretKeyActivity>
implements ButterKnife.ViewBinder<T> {

@Override
@SuppressWarnings("unchecked")
public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        target.txtvReset = finder.castView(finder.findRequiredView(source, R.id.lockreset_txtv_reset, "field 'txtvReset'"), R.id.lockreset_txtv_reset, "field 'txtvReset'");
        target.txtvIcon = finder.castView(finder.findRequiredView(source, R.id.lockreset_txtv_icon, "field 'txtvIcon'"), R.id.lockreset_txtv_icon, "field 'txtvIcon'");
        target.txtvFinfish = finder.castView(finder.findRequiredView(source, R.id.lockreset_txtv_finish, "field 'txtvFinfish'"), R.id.lockreset_txtv_finish, "field 'txtvFinfish'");
}

/**
 * Nulls each field so the activity keeps no view references after unbinding.
 */
@Override public void unbind(T target) {
        target.txtvReset = null;
        target.txtvIcon = null;
        target.txtvFinfish = null;
        }
        }
