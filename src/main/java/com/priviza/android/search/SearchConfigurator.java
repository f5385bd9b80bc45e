/*
 * Abstract hook that subclasses implement to act on a CoreUXSearchFragment once its view exists.
 */
package com.priviza.android.search;

public abstract class SearchConfigurator {

    public abstract void onFragmentViewCreated(CoreUXSearchFragment searchFragment);
}
