/*
 * Flattens a tree of filter records into one list. An item without children is parsed as a single
 * Filter. An item with children becomes a group Filter whose children are read recursively. The
 * group and all its descendants are then appended, so each group comes before its subtree.
 */
package com.priviza.android.parse;

import android.content.Context;

import com.priviza.android.filter.Filter;
import com.priviza.android.net.DataAccessor;

import java.util.ArrayList;
import java.util.List;

public class DataReaderFiltersParser extends BaseParser<List<Filter>> {

    public List<Filter> parse(Context context, DataAccessor data) {
        return readFilters(context, data, null);
    }

    private List<Filter> readFilters(Context context, DataAccessor data, String id) {
        List<Filter> filters = new ArrayList<>();
        DataReaderFilterParser parser = new DataReaderFilterParser();
        for (int i=0; i < data.size(); i++) {
            DataAccessor dataFilter = data.getItemAt(i);
            // An item whose children reader is null or empty is a leaf.
            if (dataFilter.hasNullOrEmptyReader("children")) {
                Filter filter = parser.parse(context, dataFilter);

                // A leaf keeps its own parent_id; the enclosing group's id is used only when it
                // has none.
                if (filter.getParentId() == null) {
                    filter.setParentId(id);
                }

                filters.add(filter);

            } else {
                Filter childFilter = new Filter();

                childFilter.setId(dataFilter.getAsString("id"));

                // Inside a group, the enclosing id overrides the record's parent_id; at the top
                // level (id null), parent_id is kept.
                if(id != null){
                    childFilter.setParentId(id);
                } else {
                    childFilter.setParentId(dataFilter.getAsString("parent_id"));
                }

                childFilter.setLabel(dataFilter.getAsString("label"));
                childFilter.setWhere(dataFilter.getAsString("where"));
                childFilter.setMultiSelect(Boolean.parseBoolean(dataFilter.getAsString("multi_select")));

                childFilter.setChildren(readFilters(context, dataFilter.getReader("children"), childFilter.getId()));

                filters.add(childFilter);
                // Example: group A with leaves b and c yields A, b, c; A's children list also
                // holds b and c.
                filters.addAll(childFilter.getChildren());

            }
        }

        return filters;
    }

}
