/*
 * Dagger component that injects LockResetTempPasswordActivity, built from ActivityModule and
 * LockResetTempPasswordModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockResetTempPasswordActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockResetTempPasswordModule.class})
public interface LockResetTempPasswordComponent {
    void inject(LockResetTempPasswordActivity activity);
}
