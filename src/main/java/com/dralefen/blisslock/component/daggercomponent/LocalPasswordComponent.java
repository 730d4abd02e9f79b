/*
 * Dagger component that injects LocalPasswordManagerActivity, built from ActivityModule and
 * LocalPasswordModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LocalPasswordManagerActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LocalPasswordModule.class})
public interface LocalPasswordComponent {
    void inject(LocalPasswordManagerActivity activity);
}
