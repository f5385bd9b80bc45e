/*
 * Pairs a filter with its binder so that a view's listener can reach both. setValue only changes
 * the filter, updateValue also pushes it through the binder, and apply sends it to
 * applyFilterIfPossible.
 */
package com.priviza.android.filter;

public class FilterApplicator {
    private final Filter filter;
    private final FilterUIBinder binder;

    public FilterApplicator(Filter filter, FilterUIBinder binder) {
        this.filter = filter;
        this.binder = binder;
    }

    public void setValue(Object value) {
        filter.setValue(value);
    }

    public void updateValue(Object value) {
        filter.setValue(value);
        binder.updateValue(filter);
    }

    public void apply() {
        binder.applyFilterIfPossible(filter);
    }

    public Object getValue() {
        return filter.getValue();
    }

    Filter getFilter() {
        return filter;
    }
}
