/*
 * Dagger module with no bindings, listed by LocalPasswordComponent beside ActivityModule.
 */
package com.dralefen.blisslock.component.daggercomponent;

import dagger.Module;

@Module
public class LocalPasswordModule {
}
