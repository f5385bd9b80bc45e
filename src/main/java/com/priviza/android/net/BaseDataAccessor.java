/*
 * A do-nothing base implementation of DataAccessor that concrete accessors extend, overriding only
 * what they support. Most lookups return null, false, an empty string or the caller's default, and
 * most mutators do nothing. Only getFirstMatch, getFirstMatchAsString and putAll hold real logic,
 * and they are built from get, containsKey, put and forEachField. Because of that, they begin to
 * work as soon as a subclass overrides those four methods.
 */
package com.priviza.android.net;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BaseDataAccessor implements DataAccessor {

    @Override
    public Object get(String key) {
        return null;
    }

    @Override
    public Object getFirstMatch(String... keys) {
        // Stays null unless some key both exists and maps to a non-null value, so an empty or
        // all-missing key list yields null.
        Object value = null;
        for (String key : keys) {
            // A key that is present but holds null is skipped, and the search goes on to the next
            // key, e.g. keys ("a","b") with a=null and b=3 give 3.
            if (containsKey(key)) {
                value = get(key);
                if (value != null) {
                    break;
                }
            }
        }
        return value;
    }

    @Override
    public String getAsString(String key) {
        return null;
    }

    @Override
    public String getFirstMatchAsString(String... keys) {
        Object firstMatch = getFirstMatch(keys);
        // A miss becomes "" rather than the text "null", while any found value goes through
        // String.valueOf, e.g. 3 becomes "3".
        return String.valueOf(firstMatch==null?"":firstMatch);
    }

    @Override
    public Integer getAsInteger(String key, int defaultVal) {
        // No stored data here, so the caller's fallback is returned unchanged.
        return defaultVal;
    }

    @Override
    public Long getAsLong(String key) {
        return null;
    }

    @Override
    public Boolean getAsBoolean(String key) {
        return null;
    }

    @Override
    public DataAccessor getReader(String key, ItemFilter<DataAccessor> matcher) {
        return null;
    }

    @Override
    public DataAccessor groupAll(String name) {
        return null;
    }

    @Override
    public DataAccessor groupAll(String name, ItemFilter matcher) {
        return null;
    }

    @Override
    public void putAll(DataAccessor map) {
        // Copies field by field through this object's own put, so the target subclass decides how
        // each value is stored or converted.
        map.forEachField((name, value) -> {
            put(name, value);
            return false;
        });
    }

    @Override
    public boolean hasNullOrEmptyReader(String key) {
        return false;
    }

    @Override
    public DataAccessor getReader(String key) {
        // Hands back an accessor object rather than null, so callers can chain lookups on a
        // missing key.
        return new ThereIsNoResultAccessor();
    }

    @Override
    public boolean containsKey(String key) {
        return false;
    }

    @Override
    public Set<String> keySet() {
        return null;
    }

    @Override
    public boolean containsKeyWithValue(String key, String val) {
        return false;
    }

    @Override
    public Iterator<String> keys() {
        return null;
    }

    @Override
    public void forEach(ItemFilter matcher) {
        // EMPTY
    }

    @Override
    public void forEachItem(ItemFilter<DataAccessor> matcher) {
        // EMPTY
    }

    @Override
    public void forEachField(FieldFilter matcher) {
        // EMPTY
    }

    @Override
    public void forEach(String properties, ItemFilter matcher) {
        // EMPTY
    }

    @Override
    public void forEachItem(String search, ItemFilter<DataAccessor> matcher) {
        // EMPTY
    }

    @Override
    public void forEachItemReversed(ItemFilter<DataAccessor> matcher) {
        // EMPTY
    }

    @Override
    public DataAccessor collect(ItemFilter<DataAccessor> matcher) {
        return null;
    }

    @Override
    public void removeMatches(ItemFilter<DataAccessor> matcher) {
        // EMPTY
    }

    @Override
    public void put(String key, Object value) {
        // EMPTY
    }

    @Override
    public void put(Object value) {
        // EMPTY
    }

    @Override
    public void insert(int index, Object value) {
        // EMPTY
    }

    @Override
    public void put(int index, Object value) {
        // EMPTY
    }

    @Override
    public boolean remove(String key) {
        return false;
    }

    @Override
    public void sort(Comparator comparator) {
        // EMPTY
    }

    @Override
    public DataAccessor search(Search search) {
        return null;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public DataAccessor getItemAt(int index) {
        return null;
    }

    @Override
    public DataAccessor copy() {
        return null;
    }

    @Override
    public DataAccessor find(String key, String value) {
        return null;
    }

    @Override
    public DataAccessor remove(String name, String value) {
        return null;
    }

    @Override
    public Set<Map.Entry<String, Object>> valueSet() {
        return null;
    }

    @Override
    public DataAccessorResult findItem(String key, String value) {
        // A fresh result has a null accessor and index 0; DataAccessorCursor treats the null
        // accessor as "no match".
        return new DataAccessorResult();
    }

    @Override
    public Integer findAsInteger(String key, String value, String property, int defaultValue) {
        // Nothing can be found here, so the caller's default is returned.
        return defaultValue;
    }

    @Override
    public String findAsString(String key, String value, String property) {
        // Returns "" rather than null for a failed lookup.
        return "";
    }

    @Override
    public String toHttpBodyFormat() {
        return null;
    }

    @Override
    public void updateField(String name, FieldUpdater updater) {
        // EMPTY
    }

    @Override
    public DataAccessor map(Transform transform) {
        // Like getReader, returns an accessor object rather than null.
        return new ThereIsNoResultAccessor();
    }
}
