/*
 * Reads a spec XML document from a pull parser into a Spec, then publishes the result in the
 * static registries of Specs. readSpec walks the children of the root element and hands each
 * page-like element to one shared PageParser. It records same-as aliases in a map that is resolved
 * only after the whole document is read, since the target page may appear later. onParseComplete
 * runs last and stores the layouts, the spec and its resource id mapping; subclasses can override
 * it or newSpec to change what is built or registered.
 */
package com.priviza.android.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.auth.AuthFactory;
import com.priviza.android.auth.Authorization;
import com.priviza.android.bind.Layout;
import com.priviza.android.filter.FilterUIBinder;
import com.priviza.android.model.Page;
import com.priviza.android.model.Spec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SpecParser extends BaseParser<Spec> {
    private static final String ns = null;

    @Override
    public Spec parse(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {
        return readSpec(context, parser);
    }

    /**
     * Factory hook so a subclass can supply its own Spec subtype; readSpec calls it once per
     * parse, before any element is read.
     */
    protected Spec newSpec() {
        return new Spec();
    }

    private Spec readSpec(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        final Spec spec = newSpec();
        spec.setId(getResId());
        // One PageParser, bound to the same pull parser and resource id, reads every page-like
        // element below, and both are set before its first parse call.
        final PageParser pageParser = ParserFactory.newPageParser();
        pageParser.setResId(getResId(), context);
        pageParser.setPullParser(parser);
        // Tag name to same-as target, for example list to search; a repeated tag keeps only its
        // last target.
        final Map<String, String> sameAsPages = new HashMap<>();
        // Each branch must leave the parser on the end tag of the element it handled, so that the
        // first END_TAG seen here is the root's closing tag; the same-as branches call next() for
        // exactly this reason.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Covers a document whose root is itself a page element: once that element is
            // consumed, no END_TAG remains at this level and the input ends instead.
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                Log.w("Circuitry", "End of document. Possibly caused by parsing single page XML file.");
                break;
            }

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            Page page;
            final String name = parser.getName();
            switch (name) {
                // The root is handled without descending, so its children arrive as later
                // iterations of this same loop; a later name child element overwrites this
                // attribute.
                case "spec":
                    spec.setName(parser.getAttributeValue(null, "name"));
                    break;
                case "auth":
                    spec.setAuthorization(readAuthorization(parser));
                    break;
                case "page":
                    final String sameAs = parser.getAttributeValue(null, "same-as");
                    // A same-as element is only recorded, and next() steps past the end tag of a
                    // self-closing element such as <list same-as="search"/> so the loop condition
                    // does not take it for the root's end.
                    if (sameAs != null) {
                        sameAsPages.put(name, sameAs);
                        parser.next();
                        break;
                    }

                    final String inherits = parser.getAttributeValue(null, "inherits");

                    final Page parentPage;
                    // A missing or empty inherits means no parent. Specs.getPage finds the parent
                    // among this spec's pages read so far or in the global namedPages; if none is
                    // found the page is parsed without a parent.
                    if (!TextUtils.isEmpty(inherits)) {
                        parentPage = Specs.getPage(spec, inherits);
                    } else {
                        parentPage = null;
                    }
                    page = readPageWithParent(context, parser, pageParser, parentPage);

                    spec.addPage(page);
                    // Also registered globally by name so pages in other specs can inherit from
                    // it; a later page with the same name replaces this entry.
                    Specs.namedPages.put(page.getName(), page);
                    break;
                case "list":
                    final String listSameAs = parser.getAttributeValue(null, "same-as");
                    if (listSameAs != null) {
                        sameAsPages.put(name, listSameAs);
                        parser.next();
                        break;
                    }

                    page = pageParser.parse(context, parser);
                    // The list page is always named list, whatever name the parser read.
                    page.setName("list");
                    spec.setListPage(page);
                    break;
                case "detail":
                    final String detailSameAs = parser.getAttributeValue(null, "same-as");
                    if (detailSameAs != null) {
                        sameAsPages.put(name, detailSameAs);
                        parser.next();
                        break;
                    }

                    page = pageParser.parse(context, parser);
                    spec.setDetailPage(page);
                    break;
                case "search":
                    final String searchSameAs = parser.getAttributeValue(null, "same-as");
                    if (searchSameAs != null) {
                        sameAsPages.put(name, searchSameAs);
                        parser.next();
                        break;
                    }

                    page = pageParser.parse(context, parser);
                    spec.setSearchPage(page);
                    break;
                case "tabs":
                    final String tabsSameAs = parser.getAttributeValue(null, "same-as");
                    if (tabsSameAs != null) {
                        sameAsPages.put(name, tabsSameAs);
                        parser.next();
                        break;
                    }

                    page = pageParser.parse(context, parser);
                    spec.setTabsPage(page);
                    break;
                case "filter":
                    spec.setFilterPage(pageParser.parse(context, parser));
                    break;
                case "filter-source":
                    spec.setFilterResourceId(getResourceId(context, readText(parser)));
                    break;
                case "name":
                    spec.setName(readText(parser));
                    break;
                case "host":
                    spec.setHost(resolveString(context, readText(parser)));
                    break;
                case "modifier":
                    spec.addRequestModifier(readModifier(context, parser));
                    break;
                default:
                    if (!name.equals("spec")) {
                        skip(parser);
                    }
                    break;
            }
        }

        // Pages declared with same-as reuse the page they point to
        for (final String key : sameAsPages.keySet()) {
            // Only list, search and detail keys are resolved, each by copying the target page
            // reference, so after <list same-as="search"/> both slots hold the same Page and share
            // one layout; a target outside these names leaves the slot empty.
            final String value = sameAsPages.get(key);
            switch (key) {
                case "list":
                    if (value.equals("search")) {
                        spec.setListPage(spec.getSearchPage());
                    } else if (value.equals("detail")) {
                        spec.setListPage(spec.getDetailPage());
                    }
                    break;
                case "search":
                    if (value.equals("detail")) {
                        spec.setSearchPage(spec.getDetailPage());
                    } else if (value.equals("list")) {
                        spec.setSearchPage(spec.getListPage());
                    }
                    break;
                case "detail":
                    if (value.equals("search")) {
                        spec.setDetailPage(spec.getSearchPage());
                    } else if (value.equals("list")) {
                        spec.setDetailPage(spec.getListPage());
                    }
                    break;
            }
        }
        // Runs after aliases are resolved, so an aliased list or detail slot is registered with
        // its target's layout.
        onParseComplete(spec);
        return spec;
    }

    /**
     * With a parent, createNewPage builds the page from the parent and readPage then reads this
     * element into it; without one, parse builds the page from scratch.
     */
    private <T extends Page> T readPageWithParent(Context context, XmlPullParser parser, PageParser<T> pageParser, Page parentPage) throws XmlPullParserException, IOException {
        final T result;
        if (parentPage != null) {
            result = pageParser.createNewPage(parentPage);
            pageParser.readPage(context, parser, result);
        } else {
            result = pageParser.parse(context, parser);
        }
        return result;
    }

    /**
     * Publishes the finished spec into the Specs registries, all keyed by its resource name. The
     * filter page's layout is cast to FilterUIBinder, so any other layout type throws
     * ClassCastException here. finishInflating runs after the layouts are stored. A spec with no
     * resource name is logged and kept out of Specs.specs and Specs.specNames, and a resource id
     * of zero or below is never mapped.
     */
    protected void onParseComplete(Spec spec) {
        if (spec.hasListPage()) {
            final Layout layout = spec.getListPage().getLayout();
            Specs.listLayouts.put(spec.getResourceName(), layout);
        }

        if (spec.hasDetailPage()) {
            final Layout layout = spec.getDetailPage().getLayout();
            Specs.detailLayouts.put(spec.getResourceName(), layout);
        }

        if (spec.hasFilterPage()) {
            Specs.filterLayouts.put(spec.getResourceName(), (FilterUIBinder) spec.getFilterPage().getLayout());
        }
        spec.finishInflating();
        if (spec.getResourceName() == null) {
            Log.e("Circuitry", "Spec without Name");
        } else {
            Specs.specs.put(spec.getResourceName(), spec);
            final int resId = getResId();
            if (resId > 0) {
                Specs.specNames.put(resId, spec.getResourceName());
            }
        }
    }

    /**
     * Creates the authorization from the auth element's type attribute, then reads children until
     * the auth end tag: url text becomes the URL, and each param adds its key and value
     * attributes, with next() stepping past the param's end tag so the loop stays inside auth.
     */
    private Authorization readAuthorization(XmlPullParser parser) throws IOException, XmlPullParserException {
        final Authorization authorization = AuthFactory.create(parser.getAttributeValue(null, "type"));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String name = parser.getName();
            switch (name) {
                case "url":
                    authorization.setUrl(readText(parser));
                    break;
                case "param":
                    final String parameterName = parser.getAttributeValue(null, "key");
                    final String parameterValue = parser.getAttributeValue(null, "value");
                    authorization.addParameter(parameterName, parameterValue);
                    parser.next();
                    break;
            }
        }
        return authorization;
    }
}
