/*
 * Maps output keys to JSONOperation extractors and falls back to a plain reader lookup for keys
 * without one; path strings are compiled once by JSONOperation.create when they are registered.
 */
package com.priviza.android.util;

import com.priviza.android.net.DataAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataMapper {

    private final Map<String,JSONOperation> operationMap = new HashMap<>();

    public void put(String key, String path) {

        JSONOperation op = JSONOperation.create(path);
        operationMap.put(key, op);
    }

    public void put(String key, JSONOperation operation) {

        operationMap.put(key, operation);
    }

    /**
     * A registered operation wins; otherwise the raw value is turned into a string, and a missing
     * value stays null.
     */
    public String get(String key, DataAccessor reader) {

        String value;

        JSONOperation op = operationMap.get(key);
        if (op != null) {
            value = op.getAsString(reader);
        }
        else {

            Object data = reader.get(key);
            value = (data != null) ? String.valueOf(data) : null;
        }

        return value;
    }

    /**
     * Lists the reader's own keys followed by all mapped keys, so a key in both appears twice;
     * when the reader yields no iterator the list is empty.
     */
    public Collection<? extends String> getKeys(DataAccessor data) {

        ArrayList<String> keys = new ArrayList<>();

        Iterator<String> it = data.keys();
        if (it != null) {

            while (it.hasNext()) {
                keys.add(it.next());
            }

            keys.addAll(operationMap.keySet());
        }

        return keys;
    }

    /**
     * Returns the live map, so changes made through it affect later get calls.
     */
    public Map<String, JSONOperation> getOperationMap() {
        return operationMap;
    }

}
