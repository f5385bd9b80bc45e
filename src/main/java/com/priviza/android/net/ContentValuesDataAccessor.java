/*
 * Adapts Android ContentValues to DataAccessor. Strings, numbers and booleans are stored in the
 * ContentValues, and nested DataAccessors are kept in a separate map. containsKey looks in both
 * stores, but keySet and toHttpBodyFormat cover only the ContentValues.
 */
package com.priviza.android.net;

import android.content.ContentValues;

import com.priviza.android.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ContentValuesDataAccessor extends BaseDataAccessor {
    /**
     * Holds nested accessors by key; these never reach the ContentValues and are not listed by
     * keySet.
     */
    private Map<String, DataAccessor> readers = new HashMap<>();
    private final ContentValues data;

    public ContentValuesDataAccessor() {
        this.data = new ContentValues();
    }

    public ContentValuesDataAccessor(ContentValues values) {
        this.data = values;
    }

    @Override
    public Object get(String key) {
        return data.get(key);
    }

    @Override
    public String getAsString(String key) {
        // A missing key yields the text "null" here, not a null reference.
        return String.valueOf(get(key));
    }

    @Override
    public Boolean getAsBoolean(String key) {
        // Anything other than a case-insensitive "true", including a missing key, reads as false.
        return Boolean.parseBoolean(getAsString(key));
    }

    @Override
    public boolean containsKey(String key) {
        return data.containsKey(key) || readers.containsKey(key);
    }

    @Override
    public Set<String> keySet() {
        return data.keySet();
    }

    public ContentValues toContentValues() {
        return data;
    }

    @Override
    public void put(String key, Object value) {
        if(value instanceof String) {
            data.put(key, (String) value);
        } else if(value instanceof Number) {
            // Every number is widened to Double, so 5 is stored as 5.0 and getAsString returns
            // "5.0".
            data.put(key, Double.valueOf(((Number) value).doubleValue()));
        } else if(value instanceof Boolean) {
            data.put(key, (Boolean) value);
        } else if(value instanceof DataAccessor) {
            // Values of any other type, including null, are not stored.
            readers.put(key, (DataAccessor) value);
        }
    }

    @Override
    public DataAccessor getReader(String key) {
        DataAccessor reader = readers.get(key);
        // A missing nested reader yields a new empty accessor, which is not added to the map, so
        // puts on it are lost.
        return reader==null?new ContentValuesDataAccessor():reader;
    }

    @Override
    public String toHttpBodyFormat() {
        String bodyFormat = "";
        Set<String> keys = data.keySet();
        for (String key : keys) {
            try {
                // Keys are used as is and values are URL-encoded with UTF-8; nested readers are
                // not part of the body.
                bodyFormat += key + "=" + URLEncoder.encode(String.valueOf(data.get(key)), "utf-8") + "&";
            } catch (UnsupportedEncodingException e) {
                Logger.getGlobal().log("Value for key: "+key+", couldn't be encoded.");
            }
        }
        return bodyFormat.endsWith("&") ? bodyFormat.substring(0, bodyFormat.length() - 1) : bodyFormat;
    }

    @Override
    public String toString() {
        return data==null?super.toString():data.toString();
    }
}
