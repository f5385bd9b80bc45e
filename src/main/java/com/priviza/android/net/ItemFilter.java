/*
 * Predicate deciding whether a single item of type T is accepted.
 */
package com.priviza.android.net;

public interface ItemFilter<T> {
    boolean accept(T obj);
}
