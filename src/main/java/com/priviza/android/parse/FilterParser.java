/*
 * Reads one filter element from XML into a Filter, from either a pull parser already positioned on
 * it or a raw stream. The stream variant creates a parser without namespace processing, moves to
 * the first tag, reads it and closes the stream even on failure. readFilter requires the current
 * event to be a filter start tag, copies its attributes, then skips to the element's end.
 */
package com.priviza.android.parse;

import android.content.Context;
import android.util.Xml;

import com.priviza.android.filter.Filter;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FilterParser extends BaseParser<Filter> {

    /**
     * A null namespace matches the parser's disabled namespace processing for both require and
     * attribute lookups.
     */
    private static final String ns = null;

    @Override
    public Filter parse(Context context, XmlPullParser data) throws XmlPullParserException, IOException {
        return readFilter(data);
    }

    @Override
    public Filter parse(Context context, InputStream dataStream) throws
            XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(dataStream, null);
            // Moves past the prolog and whitespace to the root tag, which must be filter.
            parser.nextTag();
            return readFilter(parser);
        } finally {
            dataStream.close();
        }
    }

    private Filter readFilter(XmlPullParser parser) throws IOException, XmlPullParserException {
        Filter filter = new Filter();
        // Throws XmlPullParserException if the current event is not a filter start tag.
        parser.require(XmlPullParser.START_TAG, ns, "filter");

        filter.setGroup(parser.getAttributeValue(ns, "group"));
        filter.setId(parser.getAttributeValue(ns, "id"));
        filter.setLabel(parser.getAttributeValue(ns, "label"));
        filter.setValue(parser.getAttributeValue(ns, "value"));
        filter.setWhere(parser.getAttributeValue(ns, "where"));
        filter.modifier = parser.getAttributeValue(ns, "modifier");
        filter.setContinuous(Boolean.parseBoolean(parser.getAttributeValue(ns, "is_continuous")));
        try {
            // A missing min attribute makes parseLong throw on null; the catch prints the error
            // and leaves min unset.
            filter.setMin(Long.parseLong(parser.getAttributeValue(ns, "min")));
        } catch(Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            filter.setMax(Long.parseLong(parser.getAttributeValue(ns, "max")));
        } catch(Throwable throwable) {
            throwable.printStackTrace();
        }

        // multi_select is parsed from text, so only "true" (in any case) enables it.
        filter.setMultiSelect(Boolean.parseBoolean(parser.getAttributeValue(ns, "multi_select")));
        filter.setParentId(parser.getAttributeValue(ns, "parent_id"));

        // This consumes the filter's end tag and any content before it, so a caller's loop does
        // not mistake it for the group's end.
        skip(parser);

        return filter;
    }

}
