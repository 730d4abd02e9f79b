/*
 * Dagger component that injects LockFindNewDeviceActivity, built from ActivityModule and
 * LockFindNewDeviceModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockFindNewDeviceActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockFindNewDeviceModule.class})
public interface LockFindNewDeviceComponent {
    void inject(LockFindNewDeviceActivity activity);
}
