/*
 * Dagger component that injects LockOpenRecordActivity, built from ActivityModule and
 * LockOpenRecordModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LockOpenRecordActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LockOpenRecordModule.class})
public interface LockOpenRecordComponent {
    void inject(LockOpenRecordActivity activity);
}
