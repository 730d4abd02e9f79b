/*
 * Dagger component that injects MyModifiedGestureActivity, built from ActivityModule and
 * MyModifiedGestureModule with ApplicationComponent as its dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import com.dralefen.blisslock.uiactivity.MyModifiedGestureActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, MyModifiedGestureModule.class})
public interface MyModifiedGestureComponet {
    void inject(MyModifiedGestureActivity activity);
}
