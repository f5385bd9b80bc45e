package com.priviza.android.net;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Read and write view over keyed or array-shaped data. Implementations decide which operations do
 * anything, and BaseDataAccessor supplies no-op defaults.
 */
public interface DataAccessor {

    /** Note: Value results will/may be muted to String
     *
     * @param key {@link String}
     * @return {@link Object}
     */
    Object get(String key);

    /** Returns first non-null object for keys provided.
     *
     * @param keys {@link String}
     * @return {@link Object}
     */
    Object getFirstMatch(String... keys);
        
    String getAsString(String key);

    String getFirstMatchAsString(String... keys);

    /**
     * A missing value reads as 0.
     */
    default Integer getAsInteger(String key) {
        return getAsInteger(key, 0);
    }

    /**
     * NaN stands for no value; implementations that hold numbers override this.
     */
    default Double getAsDouble(String key) {
        return Double.NaN;
    }

    default Float getAsFloat(String key) {
        Double value = getAsDouble(key);
        // NaN from getAsDouble becomes null; any other value is narrowed to float.
        return Double.isNaN(value)?null:value.floatValue();
    }

    Integer getAsInteger(String key, int defaultVal);

    Long getAsLong(String key);

    /** Gets Boolean value associated with {@link String}.
     *
     * @param key {@link String}
     * @return {@link Boolean}
     */
    Boolean getAsBoolean(String key);

    DataAccessor getReader(String key, ItemFilter<DataAccessor> matcher);

    DataAccessor getReader(String key);

    /**
     * Defaults to 0, so accessors that do not override it look empty. DataAccessorCursor.getCount
     * is built on this.
     */
    default int size() {
        return 0;
    }

    /** Returns new {@link DataAccessor} with complex pattern.
     * e.g. [[a.b.c],[a.b.d]] as {b:[{c},{d}]}
     *
     * @param name {@link String}
     * @return {@link DataAccessor}
     */
    DataAccessor groupAll(String name);

    /** Returns new {@link DataAccessor} with complex pattern.
     * e.g. [[a.b.c],[a.b.d]] as {b:[{c},{d}]}
     *
     * @param name {@link String}
     * @param matcher {@link ItemFilter}
     * @return {@link DataAccessor}
     */
    DataAccessor groupAll(String name, ItemFilter matcher);

    /**
     * Puts all the contents of the map into this object.
     *
     * @param map A DataAccessor object with data to add to this map
     */
    void putAll(DataAccessor map);

    boolean hasNullOrEmptyReader(String key);

    boolean containsKey(String key);

    Set<String> keySet();

    boolean containsKeyWithValue(String key, String val);

    Iterator<String> keys();

    /** Loops through values only for this object. Not for sub-reader keys.
     *
     * @param matcher
     */
    void forEach(ItemFilter matcher);

    /** Loops through each value in this object and and iterates under sub readers.
     * This method is typically used for segregating all values from one name.
     *
     * @param properties {@link String}
     * @param itemFilter {@link ItemFilter}
     */
    void forEach(String properties, ItemFilter itemFilter);

    /**
     * This method is typically used for applying a filter to each value in the result. To change
     * values perform a getReader on the iterator result and do a put. See implementing classes for
     * more details.
     *
     * @param matcher The filter lambda
     */
    void forEachItem(ItemFilter<DataAccessor> matcher);

    /**
     * BaseDataAccessor.putAll copies fields through this.
     */
    void forEachField(FieldFilter matcher);

    /** Iterates with filters across name (matcher specific) and value.
     *
     * @param matcher {@link ItemFilter}
     */
    void forEachItem(String field, ItemFilter<DataAccessor> matcher);

    /** Iterates in a reverse direction.
     *
     * @param matcher {@link ItemFilter}
     */
    void forEachItemReversed(ItemFilter<DataAccessor> matcher);

    DataAccessor collect(ItemFilter<DataAccessor> matcher);

    /** Removes values matching whatever the {@link ItemFilter} check for.
     *
     * @param matcher {@link ItemFilter}
     */
    void removeMatches(ItemFilter<DataAccessor> matcher);

    /**
     * Inserts an object if this object is an array reader. If not an array reader, sets the object to the name of value.toString
     * @param value The object to be inserted or set
     */
    void put(Object value);

    void insert(int index, Object value);

    void put(int index, Object value);

    /**
     * Implementations may convert the value: BundleDataAccessor stores text, and
     * ContentValuesDataAccessor widens numbers to Double.
     */
    void put(String key, Object value);

    boolean remove(String property);
    /**
     * When true, DataAccessorCursor reads each row as getItemAt(position); when false, every row
     * is this object itself.
     */
    boolean isArray();

    /** See specific implementation for indexing rules. Indices are not
     * necessarily based off array index.
     *
     * @param index int
     * @return {@link DataAccessor}
     */
    DataAccessor getItemAt(int index);

    void sort(Comparator comparator);


    /**
     * Must not return null, since DataAccessorCursor reads the result's accessor field directly. A
     * null accessor there means no match.
     */
    DataAccessorResult findItem(String property, String value);

    DataAccessor search(Search search);

    /**
     * Returns the first object where the property = value (i.e. "Id", "1")
     * @param property The property to match
     * @param value The value to match
     * @return The matching DataAccessor
     */
    DataAccessor find(String property, String value);

    /** Looks for key/value (value found in property) match and returns default integer value.
     *
     * @param property {@link String}
     * @param key {@link String}
     * @param value {@link String}
     * @param defaultValue int
     * @return {@link Integer}
     */
    Integer findAsInteger(String property, String key, String value, int defaultValue);

    /** Looks for key/value (value found in property) match and returns default {@link String} value.
     *
     * @param property {@link String}
     * @param key {@link String}
     * @param value {@link String}
     * @return {@link String}
     */
    String findAsString(String property, String key, String value);

    DataAccessor remove(String property, String key);

    Set<Map.Entry<String, Object>> valueSet();

    /**
     * The shown implementations give form pairs such as "a=1&b=x+y", with no trailing "&".
     */
    String toHttpBodyFormat();

    DataAccessor copy();

    void updateField(String name, FieldUpdater updater);

    DataAccessor map(Transform transform);
}
