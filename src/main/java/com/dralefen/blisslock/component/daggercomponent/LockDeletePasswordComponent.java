/*
 * Dagger component that injects LockDeleteTempPasswordActivity, built from ActivityModule and
 * LockDeletePasswordModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockDeleteTempPasswordActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockDeletePasswordModule.class})
public interface LockDeletePasswordComponent {
    void inject(LockDeleteTempPasswordActivity activity);
}
