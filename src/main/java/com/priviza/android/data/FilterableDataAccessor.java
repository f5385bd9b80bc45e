/*
 * Presents a DataAccessor through a switchable filtered view: nearly every read, search, iteration
 * and write method forwards to filteredData, which is data.collect run with the current
 * ItemFilter. The constructor starts with an accept-all filter, so the view begins with every item
 * collect keeps. Each setFilter collects from the unfiltered data again, never from the previous
 * view, so filters replace each other instead of stacking. Writes such as put, remove and sort go
 * to filteredData, and the next setFilter rebuilds it from data.
 */
package com.priviza.android.data;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorResult;
import com.priviza.android.net.FieldFilter;
import com.priviza.android.net.FieldUpdater;
import com.priviza.android.net.ItemFilter;
import com.priviza.android.net.Search;
import com.priviza.android.net.Transform;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FilterableDataAccessor implements DataAccessor {

    /**
     * The unfiltered source. Every setFilter collects from it, and getAll returns it.
     */
    private DataAccessor data;
    /**
     * The current view that the delegating methods read and write.
     */
    private DataAccessor filteredData;
    /**
     * Set only by the two-argument setFilter. It stays null until then, and the one-argument form
     * keeps whatever title was set before.
     */
    private String filterTitle;

    public FilterableDataAccessor(DataAccessor data) {
        this.data = data;
        // Accepts every item, so before any setFilter the view holds everything collect returns
        // from data.
        this.filteredData = data.collect(new ItemFilter<DataAccessor>() {
            @Override
            public boolean accept(DataAccessor item) {
                return true;
            }
        });
    }

    /**
     * Rebuilds the view from the full data and leaves filterTitle unchanged.
     */
    public void setFilter(ItemFilter<DataAccessor> itemFilter) {
        this.filteredData = data.collect(itemFilter);
    }

    /**
     * Records the title and rebuilds the view the same way as the one-argument form.
     */
    public void setFilter(String filterTitle, ItemFilter<DataAccessor> itemFilter) {
        this.filterTitle = filterTitle;
        this.filteredData = data.collect(itemFilter);
    }

    public String getFilterTitle() {
        return filterTitle;
    }

    @Override
    public int size() {
        // Counts only items in the filtered view, not in data.
        return filteredData.size();
    }

    @Override
    public boolean containsKey(String key) {
        return filteredData.containsKey(key);
    }

    @Override
    public boolean containsKeyWithValue(String path, String value) {
        return filteredData.containsKeyWithValue(path, value);
    }

    @Override
    public Object get(String key) {
        return filteredData.get(key);
    }

    @Override
    public Object getFirstMatch(String... keys) {
        return filteredData.getFirstMatch(keys);
    }

    @Override
    public String getFirstMatchAsString(String... keys) {
        return filteredData.getFirstMatchAsString(keys);
    }

    @Override
    public DataAccessor getReader(String key) {
        return filteredData.getReader(key);
    }

    @Override
    public DataAccessor getReader(String key, ItemFilter<DataAccessor> filter) {
        return filteredData.getReader(key, filter);
    }

    @Override
    public String getAsString(String key) {
        return filteredData.getAsString(key);
    }

    @Override
    public Long getAsLong(String key) {
        return filteredData.getAsLong(key);
    }

    @Override
    public Integer getAsInteger(String key) {
        return filteredData.getAsInteger(key);
    }

    @Override
    public Integer getAsInteger(String key, int defaultValue) {
        return filteredData.getAsInteger(key, defaultValue);
    }

    @Override
    public Double getAsDouble(String key) {
        return filteredData.getAsDouble(key);
    }

    @Override
    public Float getAsFloat(String key) {
        return filteredData.getAsFloat(key);
    }

    @Override
    public Boolean getAsBoolean(String key) {
        return filteredData.getAsBoolean(key);
    }

    @Override
    public Set<Map.Entry<String, Object>> valueSet() {
        return filteredData.valueSet();
    }

    @Override
    public Set<String> keySet() {
        return filteredData.keySet();
    }

    @Override
    public Iterator<String> keys() {
        return filteredData.keys();
    }

    @Override
    public DataAccessor getItemAt(int position) {
        // Positions index into the filtered view, so position 0 is the first accepted item.
        return filteredData.getItemAt(position);
    }

    @Override
    public boolean hasNullOrEmptyReader(String key) {
        return filteredData.hasNullOrEmptyReader(key);
    }

    @Override
    public void forEachItem(ItemFilter<DataAccessor> filter) {
        filteredData.forEachItem(filter);
    }

    @Override
    public void forEachItemReversed(ItemFilter<DataAccessor> filter) {
        filteredData.forEachItemReversed(filter);
    }

    @Override
    public void forEachItem(String path, ItemFilter<DataAccessor> filter) {
        filteredData.forEachItem(path, filter);
    }

    @Override
    public String findAsString(String group, String key, String value) {
        return filteredData.findAsString(group, key, value);
    }

    @Override
    public Integer findAsInteger(String group, String key, String value, int defaultValue) {
        return filteredData.findAsInteger(group, key, value, defaultValue);
    }

    @Override
    public DataAccessor find(String path, String value) {
        return filteredData.find(path, value);
    }

    @Override
    public DataAccessorResult findItem(String path, String value) {
        return filteredData.findItem(path, value);
    }

    @Override
    public DataAccessor remove(String path, String key) {
        return filteredData.remove(path, key);
    }

    @Override
    public boolean remove(String path) {
        return filteredData.remove(path);
    }

    @Override
    public DataAccessor groupAll(String key) {
        return filteredData.groupAll(key);
    }

    @Override
    public DataAccessor groupAll(String path, ItemFilter filter) {
        return filteredData.groupAll(path, filter);
    }

    @Override
    public void forEach(String path, ItemFilter itemFilter) {
        // Both path-based iteration methods end up in the view's forEachItem(path, filter).
        filteredData.forEachItem(path, itemFilter);
    }

    @Override
    public void forEachField(FieldFilter fieldFilter) {
        filteredData.forEachField(fieldFilter);
    }

    @Override
    public void forEach(ItemFilter itemFilter) {
        filteredData.forEach(itemFilter);
    }

    @Override
    public DataAccessor collect(ItemFilter<DataAccessor> filter) {
        // Filters the current view rather than the full data, so the result combines both filters.
        return filteredData.collect(filter);
    }

    @Override
    public DataAccessor search(Search search) {
        return filteredData.search(search);
    }

    @Override
    public boolean isArray() {
        return filteredData.isArray();
    }

    @Override
    public void sort(Comparator comparator) {
        filteredData.sort(comparator);
    }

    @Override
    public void put(String key, Object value) {
        // Writes reach the view only, and a later setFilter rebuilds the view from data.
        filteredData.put(key, value);
    }

    @Override
    public void put(int position, Object value) {
        filteredData.put(position, value);
    }

    @Override
    public void put(Object value) {
        filteredData.put(value);
    }

    @Override
    public void insert(int position, Object value) {
        filteredData.insert(position, value);
    }

    @Override
    public String toHttpBodyFormat() {
        return filteredData.toHttpBodyFormat();
    }

    @Override
    public void putAll(DataAccessor data) {
        filteredData.putAll(data);
    }

    @Override
    public DataAccessor map(Transform transformation) {
        return null;
    }

    public DataAccessor getAll() {
        return data;
    }

    @Override
    public DataAccessor copy() {
        // Copies the filtered view, not the full data.
        return filteredData.copy();
    }

    @Override
    public void updateField(String key, FieldUpdater visitor) {
        filteredData.updateField(key, visitor);
    }

    @Override
    public void removeMatches(ItemFilter<DataAccessor> filter) {
        filteredData.removeMatches(filter);
    }
}
