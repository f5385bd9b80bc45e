/*
 * Reads the analytics XML into an Analytics object: senders with their argument bundles in
 * document order, screens, screen resolver classes, and events keyed by id. The top-level loop
 * dispatches on each start tag, and each read method consumes elements up to its own end tag
 * before returning to that loop. Childless elements such as resolver, screen, data and param have
 * their end tag consumed by an explicit parser.next(), so the enclosing loop does not stop on it.
 * Unknown tags are skipped whole.
 */
package com.priviza.android.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.priviza.android.parse.BaseParser;
import com.priviza.android.script.AccessUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnalyticsParser extends BaseParser<Analytics> {

    /**
     * Attributes are looked up with no namespace.
     */
    private static final String ns = null;

    @Override
    public Analytics parse(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {
        Analytics root = new Analytics();
        // The end tag of "screen-resolvers" does not stop the loop, so the resolver tags inside it
        // are read by this same loop. The first other end tag, normally the root's, ends parsing.
        while (parser.next() != XmlPullParser.END_TAG || "screen-resolvers".equals(parser.getName())) {
            // A root tag not handled below is skipped whole, after which the parser sits at the
            // end of the document. This break stops the loop, which would otherwise keep reading
            // END_DOCUMENT.
            if(parser.getEventType()==XmlPullParser.END_DOCUMENT){
                Log.w("Circuitry","End of document. Analytics file probably had invalid root tag.");
                break;
            }
            if (parser.getEventType() !=XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                // The root's start tag is passed over so that its children are read by this loop.
                case "analytics":
                    //ignore
                    break;
                case "senders":
                    //... populate arguments and senders
                    Map<AnalyticsSender,Bundle> pairs = readSenders(context,parser);
                    // pairs keeps XML order, being a LinkedHashMap, so senders are created and
                    // sent in the order they are declared.
                    root.senders.addAll(pairs.keySet());
                    root.arguments.putAll(pairs);
                    break;
                case "screens":
                    //... populate map
                    root.screens.putAll(readScreens(parser));
                    break;
                case "screen-resolvers":
                    break;
                case "resolver":
                    // The class named by the name attribute is instantiated and added as another
                    // resolver.
                    ScreenResolver resolver = (ScreenResolver) AccessUtil.newInstance(parser.getAttributeValue(ns,"name"));
                    root.nameResolver.addResolver(resolver);
                    // Moves onto the resolver's end tag, which would otherwise end the top-level
                    // loop.
                    parser.next();
                    break;
                case "events":
                    //... populate map
                    root.events.putAll(readEvents(parser));
                    break;
                default:
                    skip(parser);
            }
        }

        return root;
    }

    //<screen id="..." cls="..." name="..."></screen>
    private Map<String,Screen> readScreens(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String,Screen> screens = new HashMap<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() !=XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "screen":
                    Screen screen = new Screen();
                    screen.id = parser.getAttributeValue(ns,"id");
                    screen.cls = parser.getAttributeValue(ns,"cls");
                    screen.name = parser.getAttributeValue(ns,"name");
                    //add to map
                    if(!TextUtils.isEmpty(screen.cls)) {
                        // A screen is stored under its class name and under its id, each when
                        // non-empty, so one Screen can be found either way. A later screen with
                        // the same key replaces an earlier one.
                        screens.put(screen.cls, screen);
                    }
                    if(!TextUtils.isEmpty(screen.id)) {
                        screens.put(screen.id, screen);
                    }
                    parser.next();
                    break;
                default:
                    skip(parser);
            }


        }
        return screens;
    }

    private Map<String,AnalyticsEvent> readEvents(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String,AnalyticsEvent> events = new HashMap<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() !=XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "event":
                    // The optional cls attribute names an AnalyticsEvent subclass. A missing cls
                    // or a null instance falls back to a plain AnalyticsEvent.
                    String cls = parser.getAttributeValue(ns,"cls");
                    AnalyticsEvent e = cls!=null ? (AnalyticsEvent) AccessUtil.newInstance(cls) : null;
                    e = e != null ? e : new AnalyticsEvent();
                    e.setId(parser.getAttributeValue(ns, "id"));
                    e.setLabel(parser.getAttributeValue(ns, "label"));
                    e.setValue(parser.getAttributeValue(ns, "value"));
                    e.setVariables(parser.getAttributeValue(ns, "variables"));
                    e.setCategory(parser.getAttributeValue(ns, "category"));
                    e.setAction(parser.getAttributeValue(ns, "action"));
                    // Events are keyed by the raw id attribute, not by getUsableId, so events
                    // sharing an id replace one another. readDataItems then consumes the event's
                    // children up to its end tag, with a null context.
                    try {
                        events.put(e.getId(), e);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    //read configuration params
                    readDataItems(null, parser, e);
                    break;
                default:
                    skip(parser);
            }


        }
        return events;
    }

    private LinkedHashMap<AnalyticsSender,Bundle> readSenders(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        LinkedHashMap<AnalyticsSender,Bundle> senders = new LinkedHashMap<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() !=XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "sender":
                    Pair<AnalyticsSender,Bundle> pair = readSender(context, parser);
                    // A sender whose class gave no instance is dropped along with its bundle.
                    if(pair.first!=null) {
                        senders.put(pair.first, pair.second);
                    }
                    break;
                default:
                    skip(parser);
            }


        }
        return senders;
    }

    private Pair<AnalyticsSender,Bundle> readSender(Context context, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        AnalyticsSender sender = (AnalyticsSender) AccessUtil.newInstance(parser.getAttributeValue(ns,"cls"));
        // readParams reads the sender's arguments, which Analytics.initialize later passes to the
        // sender's onCreate.
        Bundle bundle = readParams(context, parser);
        return Pair.<AnalyticsSender,Bundle>create(sender,bundle);
    }

    protected void readDataItems(Context context, XmlPullParser parser, AnalyticsEvent event) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() !=XmlPullParser.START_TAG) {
                continue;
            }

            switch (parser.getName()) {
                case "data":
                    String from = parser.getAttributeValue(null, "from");
                    String to = parser.getAttributeValue(null, "to");
                    // Each data element maps a source key (from) to a target name (to), both first
                    // passed through resolveReferenceIfNecessary.
                    event.addDataItem(resolveReferenceIfNecessary(context,from), resolveReferenceIfNecessary(context,to));
                    parser.next();
                    break;
                case "param":
                    // The param element's attributes, as returned by readAttributes, are merged
                    // into the event's params.
                    event.addParam(readAttributes(context,parser));
                    parser.next();
                    break;
                default:
                    skip(parser);
            }
        }
    }
}
