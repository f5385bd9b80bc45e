/*
 * Exposes, through a single getter, the SearchConfigurator that an implementer supplies.
 */
package com.priviza.android.search;

public interface SearchAppearanceAware {

    SearchConfigurator getConfigurator();
}
