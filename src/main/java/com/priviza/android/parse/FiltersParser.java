/*
 * Reads nested filter and filter-group XML elements into one flat list, driven by pull events.
 * readFilters loops until the end tag that closes the element being read. It parses each filter
 * element with FilterParser and recurses into each filter-group, adding the group before its
 * descendants. The group id passed down becomes the parent id of nested elements that have none.
 */
package com.priviza.android.parse;

import android.content.Context;

import com.priviza.android.filter.Filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FiltersParser extends BaseParser<List<Filter>> {

	private static final String ns = null;

	@Override
	public List<Filter> parse(Context context, XmlPullParser data) throws IOException, XmlPullParserException {
		return readFilters(context, data, null);
	}

	private List<Filter> readFilters(Context context, XmlPullParser data, String id) throws XmlPullParserException, IOException {
	    List<Filter> filters = new ArrayList<Filter>();
	    FilterParser parser = new FilterParser();

        // FilterParser consumes each filter's end tag and the recursion consumes each group's, so
        // the end tag that stops this loop closes the element being read.
        while (data.next() != XmlPullParser.END_TAG) {
	        if (data.getEventType() != XmlPullParser.START_TAG) continue;

	        String name = data.getName();

	        if (name.equals("filter")) {
	            Filter filter = parser.parse(context, data);

	            if(filter.getParentId() == null) {
	            	filter.setParentId(id);
	            }

	            filters.add(filter);
	        } else if (name.equals("filter-group")) {
		        Filter childFilter = new Filter();

		        childFilter.setId(data.getAttributeValue(null, "id"));

		        // Inside a group, the enclosing id overrides the element's parent_id; at the top
		        // level, the attribute is kept.
		        if(id != null) {
		        	childFilter.setParentId(id);
		        } else {
		        	childFilter.setParentId(data.getAttributeValue(null, "parent_id"));
		        }

		        childFilter.setLabel(data.getAttributeValue(null, "label"));
		        childFilter.setWhere(data.getAttributeValue(null, "where"));
		        childFilter.setMultiSelect(Boolean.parseBoolean(data.getAttributeValue(null, "multi_select")));

		        // The group's attributes must be read before this call, because the recursion
		        // moves the parser through to the group's end tag.
		        childFilter.setChildren(readFilters(context, data, childFilter.getId()));

		        filters.add(childFilter);
		        filters.addAll(childFilter.getChildren());
	        }
	    }

	    return filters;
	}

}
