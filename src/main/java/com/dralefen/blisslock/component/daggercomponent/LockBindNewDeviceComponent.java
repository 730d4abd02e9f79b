/*
 * Dagger component that injects LockBindNewDeviceActivity, built from ActivityModule and
 * LockBindNewDeviceModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockBindNewDeviceActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockBindNewDeviceModule.class})
public interface LockBindNewDeviceComponent {
    void inject(LockBindNewDeviceActivity activity);
}
