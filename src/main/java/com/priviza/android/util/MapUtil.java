/*
 * Each call returns a new HashMap holding just the given pair, so callers may add entries without
 * affecting others.
 */
package com.priviza.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds mutable maps holding one entry.
 */
public class MapUtil {

    public static Map<String, String> newStringMap(String key, String value) {
        Map<String, String> map = new HashMap<>();
        // HashMap accepts a null key or value, so null is stored as given.
        map.put(key, value);
        return map;
    }

    public static Map<String, Object> newObjectMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
