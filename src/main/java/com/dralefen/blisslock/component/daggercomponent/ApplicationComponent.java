/*
 * Root Dagger component with no methods; each feature component names it as a dependency.
 */
package com.dralefen.blisslock.component.daggercomponent;

import dagger.Component;

@Component
public interface ApplicationComponent {
}
