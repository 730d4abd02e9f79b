/*
 * Dagger component that injects LockSoftGestureActivity, built from ActivityModule and
 * LockSoftGestureModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockSoftGestureActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockSoftGestureModule.class})
public interface LockSoftGestureComponent {
    void inject(LockSoftGestureActivity activity);
}
