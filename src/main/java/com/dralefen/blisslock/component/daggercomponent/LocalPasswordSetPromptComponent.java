/*
 * Dagger component that injects LocalComunicationActivity, built from ActivityModule and
 * LocalPasswordSetPromptModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.LocalComunicationActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, LocalPasswordSetPromptModule.class})
public interface LocalPasswordSetPromptComponent {
    void inject(LocalComunicationActivity activity);
}
