/*
 * Dagger component that injects LockFingerAddActivity, built from ActivityModule and
 * LockFingerAddModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockFingerAddActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockFingerAddModule.class})
public interface LockFingerAddComponent {
    void inject(LockFingerAddActivity activity);
}
