package com.priviza.android.action;

/**
 * Provides access to a {@link UIElement} onInitialize call.
 */
public interface Initializable {
    /**
     * Receives the value passed in the UIElement's onInitialize call.
     */
    void onInitialize(String value);
}
