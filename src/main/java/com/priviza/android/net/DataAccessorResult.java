/*
 * Pairs an accessor found by findItem with its index. A null accessor means no match.
 */
package com.priviza.android.net;

public class DataAccessorResult {
    DataAccessor accessor;
    int index;

    public DataAccessor getAccessor() {
        return accessor;
    }

    public int getIndex() {
        return index;
    }
}
