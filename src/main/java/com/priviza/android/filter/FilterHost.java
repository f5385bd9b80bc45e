/*
 * Contract for looking up a filter by id and setting one.
 */
package com.priviza.android.filter;

public interface FilterHost {
    Filter getFilterById(String id);
    void setFilter(Filter filter);
}
