/*
 * Builds a Filter from one record of a data accessor, reading each field by key: text fields,
 * interval, min and max bounds, flags and parent id. Only the min and max reads are guarded; if
 * either fails, the error is printed and that bound is left unset.
 */
package com.priviza.android.parse;

import android.content.Context;

import com.priviza.android.filter.Filter;
import com.priviza.android.net.DataAccessor;

public class DataReaderFilterParser extends BaseParser<Filter> {

    public Filter parse(Context context, DataAccessor data) {
        return readFilter(data);
    }

    private Filter readFilter(DataAccessor data) {
        Filter filter = new Filter();

        filter.setGroup(data.getAsString("group"));
        filter.setId(data.getAsString("id"));
        filter.setLabel(data.getAsString("label"));
        filter.setValue(data.getAsString("value"));
        filter.setWhere(data.getAsString("where"));
        filter.setInterval(data.getAsLong("interval"));
        filter.modifier = data.getAsString("modifier");
        // is_continuous is read as text, so only "true" (in any case) gives true; null gives
        // false.
        filter.setContinuous(Boolean.parseBoolean(data.getAsString("is_continuous")));
        try {
            filter.setMin(data.getAsLong("min"));
        } catch(Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            filter.setMax(data.getAsLong("max"));
        } catch(Throwable throwable) {
            throwable.printStackTrace();
        }
        // multi_select is read through the accessor's boolean getter, unlike is_continuous.
        filter.setMultiSelect(data.getAsBoolean("multi_select"));
        filter.setParentId(data.getAsString("parent_id"));
        return filter;
    }

}
