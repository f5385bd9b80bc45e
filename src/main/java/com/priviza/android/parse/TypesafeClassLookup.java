/*
 * Maps a class to a registered subclass; put's bounds make each value a subtype of its key, and
 * get returns it unchecked as the caller's inferred type, or null when absent.
 */
package com.priviza.android.parse;

import java.util.HashMap;
import java.util.Map;

public class TypesafeClassLookup<T> {
    private final Map<Class<? extends T>, Class<? extends T>> internalMap = new HashMap<>();

    public <R extends T, S extends R> void put(Class<R> superClass, Class<S> thisClass) {
        internalMap.put(superClass, thisClass);
    }

    public <R extends T, S extends R> Class<S> get(Class<R> superClass) {
        //noinspection unchecked
        return (Class<S>) internalMap.get(superClass);
    }
}
