/*
 * Dagger module constructed with an Activity; every feature component lists it beside its own
 * module.
 */
package com.dralefen.blisslock.component.daggercomponent;

import android.app.Activity;

import dagger.Module;

@Module
public class ActivityModule {

    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }
}
