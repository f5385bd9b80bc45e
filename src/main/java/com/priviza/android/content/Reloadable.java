package com.priviza.android.content;

/**
 * An object which can reload its data.
 */
public interface Reloadable {
    /**
     * When and on which thread the reload happens is up to the implementation.
     */
    void reload();
}
