/*
 * Computes a field's replacement value from its accessor, key and current value.
 */
package com.priviza.android.net;

public interface FieldUpdater<T> {
    T update(DataAccessor reader, String key, T value);
}
