/*
 * Dagger component that injects LockResetBleSecretKeyActivity, built from ActivityModule and
 * LockResetBleSecretKeyModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockResetBleSecretKeyActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockResetBleSecretKeyModule.class})
public interface LockResetBleSecretKeyComponent {
    void inject(LockResetBleSecretKeyActivity activity);
}
