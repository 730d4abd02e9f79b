/*
 * Dagger component that injects LocalPasswordSetActivity, built from ActivityModule and
 * LocalPasswordSetModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LocalPasswordSetActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LocalPasswordSetModule.class})
public interface LocalPasswordSetComponent {
    void inject(LocalPasswordSetActivity activity);
}
