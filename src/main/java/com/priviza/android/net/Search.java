/*
 * Takes objects one at a time through check and exposes a DataAccessor through getResult.
 */
package com.priviza.android.net;

public interface Search<T> {
    void check(T obj);
    DataAccessor getResult();
}
