/*
 * Holds per-key values in memory and mirrors String and Number values as strings into an optional
 * StorageContainer. Reads come only from the in-memory map, so container contents are never loaded
 * back by this class.
 */
package com.priviza.android.state;

import com.priviza.android.db.StorageContainer;

import java.util.HashMap;
import java.util.Map;

public class State {

    private final Map<String, Object> entries = new HashMap<>();
    private StorageContainer container;

    public State(StorageContainer container) {
        this.container = container;
    }

    public void set(String key, Object value) {
        if (container != null && (value instanceof String || value instanceof Number)) {
            container.put(key, String.valueOf(value));
        }
        entries.put(key, value);
    }

    public boolean toggle(String key) {
        boolean toggled = !get(key, false);
        set(key, toggled);
        return toggled;
    }

    public boolean getBooleanValue(String key) {
        return get(key, false);
    }

    public int getIntegerValue(String key) {
        Object object = entries.get(key);
        return object instanceof Number ? ((Number)object).intValue() : 0;
    }

    /**
     * Unchecked cast: a key must hold the caller's type or be absent; for example, addValue on a
     * key holding an Integer fails when unboxing to double.
     */
    public <T> T get(String key, T defaultValue) {
        return entries.containsKey(key) ? (T)entries.get(key) : defaultValue;
    }

    public double addValue(String key, double delta) {
        double newValue = get(key, 0d) + delta;
        set(key, newValue);
        return newValue;
    }
}
