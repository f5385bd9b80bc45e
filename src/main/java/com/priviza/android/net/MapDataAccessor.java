/*
 * Exposes a String-keyed map through DataAccessor operations, reading and writing the very map
 * passed to the constructor.
 */
package com.priviza.android.net;

import com.priviza.android.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapDataAccessor extends BaseDataAccessor {

    private final Map<String, ?> data;

    public MapDataAccessor() {
        this.data = new HashMap<>();
    }

    public MapDataAccessor(Map<String, ?> data) {
        this.data = data;
    }

    @Override
    public Object get(String key) {
        return data.get(key);
    }

    /**
     * A missing key or a null value yields the text "null".
     */
    @Override
    public String getAsString(String key) {
        return String.valueOf(get(key));
    }

    @Override
    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    @Override
    public Set<String> keySet() {
        return data.keySet();
    }

    @Override
    public Iterator<String> keys() {
        return data.keySet().iterator();
    }

    public <T> Map<String, T> toMap() {
        return (Map<String, T>) data;
    }

    @Override
    public void put(String key, Object value) {
        ((Map) data).put(key, value);
    }

    @Override
    public int size() {
        return data.size();
    }

    /**
     * Joins key=value pairs with &, URL-encoding only the values in UTF-8 and stripping the final
     * &. {q: "a b"} gives q=a+b, and an empty map gives an empty string. Pair order follows the
     * map's key iteration.
     */
    @Override
    public String toHttpBodyFormat() {
        String value = "";

        for (String key : data.keySet()) {
            try {
                value += key + "=" + URLEncoder.encode(String.valueOf(this.data.get(key)), "utf-8") + "&";
            }
            catch (UnsupportedEncodingException e) {
                Logger.getGlobal().log("Value for key: " + key + ", couldn't be encoded.");
            }
        }

        return value.endsWith("&") ? value.substring(0, value.length() - 1) : value;
    }

    /**
     * Stores whatever the updater returns, null included, under the same key.
     */
    @Override
    public void updateField(String key, FieldUpdater updater) {
        final Object value = updater.update(this, key, this.data.get(key));
        ((Map) this.data).put(key, value);
    }

    /**
     * True only for "true" in any letter case; a missing key gives false.
     */
    @Override
    public Boolean getAsBoolean(String key) {
        return Boolean.parseBoolean(getAsString(key));
    }

    @Override
    public String toString() {
        return data.toString();
    }

}
