/*
 * Marks a component that can be given an ActivityDelegate to use.
 */
package com.priviza.android.auth;

public interface ActivityDelegateAware {
    void setDelegate(ActivityDelegate delegate);
}
