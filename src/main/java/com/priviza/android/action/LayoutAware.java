package com.priviza.android.action;

/**
 * An Action that implements this interface will be called after it has been created with the Layout
 * resource Id for the UIElement that it is installed on.
 */
public interface LayoutAware {
    /**
     * Called with the layout resource id of the UIElement the action is installed on.
     */
    void onLayoutId(int layoutId);
}
