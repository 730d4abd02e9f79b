/*
 * Dagger component that injects LockFingerMangerActivity, built from ActivityModule and
 * LockFingerMangerModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockFingerMangerActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockFingerMangerModule.class})
public interface LockFingerMangerComponent {
    void inject(LockFingerMangerActivity activity);
}
