/*
 * Holds the single completion signal, finish(), that a PreLoader can call back through.
 */
package com.priviza.android.splash;

public interface PreLoaderCallbacks {

    void finish();
}
