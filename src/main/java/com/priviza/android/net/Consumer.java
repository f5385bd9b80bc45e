package com.priviza.android.net;

/**
 * Callback handed items one at a time through onItem.
 */
public interface Consumer<T> {

    void onItem(T item);
}
