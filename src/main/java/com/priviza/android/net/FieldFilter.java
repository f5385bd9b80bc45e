/*
 * Predicate deciding whether a named field with a given value is accepted.
 */
package com.priviza.android.net;

public interface FieldFilter<T> {
    boolean accept(String field, T value);
}
