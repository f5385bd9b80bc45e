/*
 * Callback that receives a loaded result of type T.
 */
package com.priviza.android.form;

public interface OnDataLoadedListener<T> {

    void onDataLoaded(T result);
}
