/*
 * Reads a page definition from an XML pull parser into a Page, or into the subclass given by
 * class. It walks the child tags of the root element and hands each tag, by name, to a reader that
 * fills one part of the page. readPage picks the layout binder, records the root's name and
 * attributes, then loops until the root's end tag. Subclasses can take over unknown tags through
 * onParseTag and finish the page in onParseComplete. Tag order matters: "animations" works on the
 * layout set by an earlier layout tag, and "actions" receives the fields set by an earlier
 * "publish" tag.
 */
package com.priviza.android.parse;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.bind.AnimationGroup;
import com.priviza.android.bind.ConditionalLayout;
import com.priviza.android.bind.Layout;
import com.priviza.android.coreux.CoreUXAnimator;
import com.priviza.android.data.ResponseTransformer;
import com.priviza.android.filter.FilterUIBinder;
import com.priviza.android.form.FormActionInfo;
import com.priviza.android.form.FormSubmitter;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.MenuInfo;
import com.priviza.android.model.Page;
import com.priviza.android.model.SectionInfo;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.model.WindowInfo;
import com.priviza.android.util.DataMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PageParser<T extends Page> extends com.priviza.android.parse.BaseParser<T> {

    /**
     * Passed as the namespace to getAttributeValue; a null namespace matches attributes by name
     * alone.
     */
    private static final String ns = null;
    /**
     * Class used to instantiate pages by reflection; when null, plain Page objects are created.
     */
    private final Class<T> pageClass;

    /**
     * With no class given, createNewPage always returns plain Page instances.
     */
    public PageParser() {
        this(null);
    }

    public PageParser(Class<T> cls) {
        this.pageClass = cls;
    }

    @Override
    public T parse(Context context, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // The parser may sit on the page's start tag or before it, since readPage first advances
        // to the first named event.
        return readPage(context, xmlPullParser, createNewPage());
    }

    public T createNewPage() {
        T retVal;
        if (pageClass != null) {
            try {
                // Needs an accessible no-argument constructor; on any failure the stack trace is
                // printed and a plain Page is returned instead.
                retVal = pageClass.newInstance();
            } catch (Throwable t) {
                retVal = (T) new Page();
                t.printStackTrace();
            }
        } else {
            retVal = (T) new Page();

        }
        return retVal;
    }

    public T createNewPage(Page page) {
        T retVal;
        if (pageClass != null) {
            try {
                // Copies through a constructor that takes a Page; if there is none, or it throws,
                // a plain copy built with Page(Page) is returned.
                retVal = pageClass.getConstructor(Page.class).newInstance(page);
            } catch (Throwable t) {
                retVal = (T) new Page(page);
                t.printStackTrace();
            }
        } else {
            retVal = (T) new Page(page);

        }
        return retVal;
    }

    public T readPage(Context context, XmlPullParser parser, T page) throws XmlPullParserException, IOException {
        Layout l;
        // Checked before advancing, so a filter binder is chosen only when the parser is already
        // on a "filter" tag; from START_DOCUMENT the name is null and a plain Layout is used.
        final boolean isFilter = "filter".equals(parser.getName());
        if (isFilter) {
            l = new FilterUIBinder();
        } else {
            l = new Layout();
        }

        // Advances until an event has a name, or until the document ends, in which case the type
        // below is set from a null name.
        while (parser.getName() == null && parser.next() != XmlPullParser.END_DOCUMENT) {
            // wait for our first tag
        }


        String tag;
        // The root tag name, for example "filter", becomes the page type.
        page.setType(parser.getName());

        readPageAttributes(context, parser, page);

		/*
         * Process our sub tags
		 */
        while ((parser.next() != XmlPullParser.END_TAG)) {

            // next() keeps returning END_DOCUMENT at the end of input, so without this break a
            // truncated document would never reach an END_TAG and the loop would not stop.
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                Log.w("Circuitry", "Unexpected end of document");
                break;
            }

            // Text, comments and other non-start events between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            tag = parser.getName();
            switch (tag) {
                case "host":
                    page.setHost(resolveString(context, readText(parser)));
                    break;
                case "path":
                    page.setPath(readText(parser));
                    break;
                case "key":
                    // Reads the key's "from" and "to" attributes; the element is expected to be
                    // empty, so next() moves onto its own end tag and the outer loop continues
                    // past it.
                    page.setKeyAdapter(
                            parser.getAttributeValue(ns, "from"),
                            parser.getAttributeValue(ns, "to")
                    );
                    parser.next();
                    break;
                case "pagination":
                    // null tolerant parsing of parameters
                    boolean isMultiplier = Boolean.parseBoolean(parser.getAttributeValue(ns, "multiplier"));
                    // Defaults to 20 when "size" is missing or not a number; parseInt(null) throws
                    // and the catch keeps the default, just as a missing "multiplier" parses as
                    // false.
                    int size = 20;
                    try {
                        size = Integer.parseInt(parser.getAttributeValue(ns, "size"));
                    } catch (Throwable t) {
                    }
                    page.setPagination(size, isMultiplier);
                    parser.next();
                    break;
                case "requires":
                    page.setRequiredUris(readRequires(context, parser));
                    break;
                case "transformation":
                    // The element text is a class name, instantiated through AccessUtil and cast
                    // to a ResponseTransformer.
                    page.setResponseTransformer((ResponseTransformer) com.priviza.android.script.AccessUtil.newInstance(
                                    readText(parser)
                            )
                    );
                    break;
                case "modifier":
                    page.addRequestModifier(readModifier(context, parser));
                    break;
                case "layout":
                    // Fills the binder chosen at the top, so a filter page's layout is a
                    // FilterUIBinder.
                    page.setLayout(readLayout(context, parser, l, page));
                    break;
                case "conditional-layout":
                    page.setLayout(readConditionalLayout(context, parser, page));
                    break;
                case "window":
                    page.setWindowInfo(readWindowInfo(context, parser));
                    break;
                case "actions":
                    // Uses whatever published fields the page holds at this point, so a "publish"
                    // tag must come earlier to take effect here.
                    page.setActions(readActions(context, parser, page.getPublishedFields()));
                    break;
                case "animations":
                    // Attaches animations to the page's current layout, so a "layout" or
                    // "conditional-layout" tag should come first.
                    readAnimations(page.getLayout(), context, parser);
                    break;
                case "response":
                    page.setDataPath(readDataPath(parser));
                    break;
                case "publish":
                    page.setPublishedFields(readPublishedFields(parser));
                    break;
                case "form-submitter":
                    page.setFormActionInfo(readFormSubmitter(context, parser));
                    break;
                case "data-map":
                    page.setDataMapper(readDataMapper(parser));
                    break;
                case "cells":
                    page.setCells(readCells(context, parser, page, page.getCellsInfo()));
                    break;
                case "sections":
                    page.setSections(readSections(context, parser));
                    break;
                // Nothing is skipped, so the nested page's children are read by this loop as if
                // they belonged to this page, and the nested page's end tag then ends the loop.
                case "page":
                    // A page tag nested inside a page: its children are read here. DO NOT SKIP
                    break;
                default:
                    // A subclass returns true when it has consumed the tag; otherwise the whole
                    // element, with its children, is skipped.
                    if (!onParseTag(context, parser, page, tag)) {
                        // Skip unrecognized tags
                        skip(parser);
                    }
                    break;
            }
        }

        // Runs once after the loop, also when the document ended early.
        onParseComplete(page);

        return page;
    }

    protected boolean onParseTag(Context context, XmlPullParser parser, T page, String tag) throws XmlPullParserException, IOException {
        return false;
    }

    protected void onParseComplete(T page) {
        // stub method
    }

    /**
     * Missing boolean attributes parse as false, and "src" is passed through resolvePackageName
     * before being stored.
     */
    protected void readPageAttributes(Context context, XmlPullParser parser, Page page) {
        page.setName(parser.getAttributeValue(ns, "name"));
        page.setSource(com.priviza.android.util.UriUtil.resolvePackageName(context, parser.getAttributeValue(ns, "src")));
        page.setIsLocal(Boolean.parseBoolean(parser.getAttributeValue(ns, "local")));
        page.setFilteringLocal(Boolean.parseBoolean(parser.getAttributeValue(ns, "filter-local")));
        page.setSearchLocal(Boolean.parseBoolean(parser.getAttributeValue(ns, "search-local")));
        page.setRequiresFilters(Boolean.parseBoolean(parser.getAttributeValue(ns, "requires-filters")));
    }

    private FormActionInfo readFormSubmitter(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {

        // Attributes are captured while the parser is still on the form-submitter start tag,
        // before readAction is called with it.
        final String method = parser.getAttributeValue(null, "method");
        final String host = parser.getAttributeValue(null, "host");
        final String path = parser.getAttributeValue(null, "path");
        final String format = parser.getAttributeValue(null, "format");

        final FormActionInfo info = (FormActionInfo) readAction(context, parser, new FormActionInfo(), FormSubmitter.class);
        info.setMethod(method);
        // The host goes through resolveString like the page host, with null as the second
        // argument.
        info.setHost(resolveString(context, host), null);
        info.setUri(path);
        info.setFormat(format);
        return info;
    }

    protected WindowInfo readWindowInfo(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        final com.priviza.android.model.WindowInfo windowInfo = new com.priviza.android.model.WindowInfo();
        windowInfo.backPressActionId = parser.getAttributeValue(ns, "back-press-action");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch(name){
                case "menu":
                    // The "id" attribute is looked up as a menu resource and "anchor" as an id
                    // resource, next to the plain type and name strings.
                    final MenuInfo menuInfo = new MenuInfo(
                            getResourceId(context, parser, "id", "menu"),
                            getResourceId(context, parser, "anchor", "id"),
                            parser.getAttributeValue(ns, "type"),
                            parser.getAttributeValue(ns, "spec-name"),
                            parser.getAttributeValue(ns, "page-name")
                    );
                    // Menus that are not viable are dropped silently.
                    if (menuInfo.isViable()) {
                        windowInfo.addMenuInfo(menuInfo);
                    }
                    // Menu elements are expected to be empty, so this steps onto the menu's end
                    // tag.
                    parser.next();
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return windowInfo;
    }

    protected ConditionalLayout readConditionalLayout(Context context, XmlPullParser parser, final Page page) throws XmlPullParserException, IOException {
        final ConditionalLayout conditionalLayout = new ConditionalLayout();
        final List<ViewInfo> commonBindings = new ArrayList<>();
        conditionalLayout.setId(getResourceId(context, parser, "layout"));
        conditionalLayout.setScreenId(parser.getAttributeValue(null, "screen-id"));
        // Falls back to a first-match operation when the condition attribute is missing or does
        // not compile.
        com.priviza.android.script.Evaluator evaluator = com.priviza.android.script.Evaluator.compileIfValid(parser.getAttributeValue(null, "condition"));
        if (evaluator == null) {
            evaluator = com.priviza.android.script.Evaluator.of(new com.priviza.android.script.Evaluator.FirstMatchOperation());
        }
        // Case children are registered on this switch operation; it is null when the evaluator's
        // operation is of another kind.
        final com.priviza.android.script.Evaluator.SwitchOperation operation = evaluator.getOperation() instanceof com.priviza.android.script.Evaluator.SwitchOperation
                ? (com.priviza.android.script.Evaluator.SwitchOperation) evaluator.getOperation() : null;
        conditionalLayout.setCondition(evaluator);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Labelled so "binding" can leave the switch without skipping; a binding's children
            // are then read here as though they were direct children, and its end tag stops the
            // loop.
            primary:
            switch (parser.getName()) {
                case "binding":
                    break primary;
                case "conditional-view":
                    commonBindings.add(readConditionalView(context, parser));
                    break;
                case "view":
                    commonBindings.add(readView(context, parser));
                    break;
                case "case":
                    // Each case is an inner Case of this layout, keyed by its "is" clause and
                    // filled by readLayout like an ordinary layout.
                    final ConditionalLayout.Case caze = conditionalLayout.new Case();
                    operation.addCase(caze.setIsClause(parser.getAttributeValue(null, "is")));
                    readLayout(context, parser, caze, page);
                    break;
                default:
                    skip(parser);
                    break;

            }
        }

        // When the loop stopped on a binding's end tag rather than on this element's own, step one
        // event further before returning.
        if (parser.getEventType() == XmlPullParser.END_TAG && "binding".equals(parser.getName())) {
            parser.next();
        }

        conditionalLayout.setCommonBindings(commonBindings);
        // Groups common bindings by their group name, creating a group on first use; for example,
        // two views with group "hdr" end up in a single AnimationGroup.
        for (ViewInfo info : commonBindings) {
            if (info.group != null) {
                AnimationGroup animationGroup = conditionalLayout.animationGroups.get(info.group);
                if (animationGroup == null) {
                    animationGroup = new AnimationGroup();
                    conditionalLayout.animationGroups.put(info.group, animationGroup);
                }
                animationGroup.addElement(info);
            }
        }
        onLayoutCreated(conditionalLayout);
        return conditionalLayout;
    }

    private void readAnimations(final Layout layout, Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        while ((parser.next() != XmlPullParser.END_TAG)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch(parser.getName()){
                case "animation":
                    final String group = parser.getAttributeValue(ns, "group");
                    final String cls = parser.getAttributeValue(ns, "cls");
                    final String duration = parser.getAttributeValue(ns, "duration");
                    try {
                        CoreUXAnimator animator;
                        // Class names starting with this prefix are relative and get a package
                        // prefix prepended; any other value is loaded as a full class name.
                        if (cls.startsWith(".rumba.")) {
                            animator = (CoreUXAnimator) Class.forName("com.fuzz.android" + cls).newInstance();
                        } else {
                            animator = (CoreUXAnimator) Class.forName(cls).newInstance();
                        }
                        // A group is created on the first animation naming it and seeded with the
                        // layout's views of that group; TextUtils.equals lets a null group match
                        // views with no group.
                        AnimationGroup animationGroup = layout.animationGroups.get(group);
                        if (animationGroup == null) {
                            animationGroup = new AnimationGroup();
                            layout.animationGroups.put(group, animationGroup);
                            for (ViewInfo info : layout.getViewInfos()) {
                                if (TextUtils.equals(group, info.group)) {
                                    animationGroup.elements.add(info);
                                }
                            }
                        }
                        animationGroup.setAnimation(animator);
                        // Child parameters are read into a Bundle that is passed to the animator's
                        // onCreate after the duration is set.
                        final Bundle animParams = readParams(context, parser);
                        if (!TextUtils.isEmpty(duration)) {
                            animator.setDuration(Long.parseLong(duration));
                        }
                        animator.onCreate(context, animParams);
                    } catch (Throwable t) {
                        skip(parser);
                        Logger.getGlobal().log("Loading animation failed.");
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
    }

    private Page.SectionsInfo readSections(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        final Page.SectionsInfo sectionsInfo = new Page.SectionsInfo();
        sectionsInfo.setOnChangeAction(parser.getAttributeValue(ns, "on-change"));
        // This is the list held by sectionsInfo itself, so adding to it fills the result directly.
        final List<SectionInfo> result = sectionsInfo.getSectionInfos();
        while ((parser.next() != XmlPullParser.END_TAG)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "section":
                    final SectionInfo sectionInfo = new SectionInfo();
                    sectionInfo.setTitle(parser.getAttributeValue(ns, "title"));
                    sectionInfo.setEventId(parser.getAttributeValue(ns, "event-id"));
                    sectionInfo.setUri(com.priviza.android.util.UriUtil.resolvePackageName(context, parser.getAttributeValue(ns, "uri")));
                    sectionInfo.setSpec(parser.getAttributeValue(ns, "spec"));
                    result.add(sectionInfo);
                    // Static sections are expected to be empty elements, so this steps onto the
                    // section's end tag.
                    parser.next();
                    break;
                case "for-each-section":
                    final SectionInfo forEachSection = new SectionInfo();
                    forEachSection.setTitle(parser.getAttributeValue(ns, "title"));
                    forEachSection.setList(parser.getAttributeValue(ns, "list"));
                    forEachSection.setItemsKey(parser.getAttributeValue(ns, "items"));
                    forEachSection.setSectionIdKey(parser.getAttributeValue(ns, "key"));
                    forEachSection.setEventId(parser.getAttributeValue(ns, "event-id"));
                    forEachSection.setUri(com.priviza.android.util.UriUtil.resolvePackageName(context, parser.getAttributeValue(ns, "uri")));
                    forEachSection.setSpec(parser.getAttributeValue(ns, "spec"));
                    // The display and the filter are created from class names given in the "cls"
                    // and "filter" attributes.
                    forEachSection.setDisplay((SectionInfo.Display) com.priviza.android.script.AccessUtil.newInstance(parser.getAttributeValue(ns, "cls")));
                    forEachSection.setFilter((SectionInfo.Filter) com.priviza.android.script.AccessUtil.newInstance(parser.getAttributeValue(ns, "filter")));
                    // Marks the section as generated from the "list" data rather than fixed.
                    forEachSection.setIsDynamic(true);
                    result.add(forEachSection);
                    // Reads the exclude rules and consumes the rest of this for-each-section
                    // element.
                    readSectionInnerTags(context, parser, forEachSection);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return sectionsInfo;
    }

    protected void readSectionInnerTags(final Context context, final XmlPullParser parser, final SectionInfo sectionInfo) throws XmlPullParserException, IOException {
        // An "exclude" wrapper is entered without skipping, so its "match" children are read by
        // this same loop and its end tag stops the loop.
        boolean hasExcludeWrapper = false;
        while ((parser.next() != XmlPullParser.END_TAG)) {
            final String tag = parser.getName();
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (tag) {
                case "exclude":
                    hasExcludeWrapper = true;
                    break;
                case "match":
                    final String key = parser.getAttributeValue(null, "key");
                    final String value = parser.getAttributeValue(null, "value");
                    sectionInfo.addExclude(key, value);
                    parser.next();
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // After the wrapper's end tag, one more step is taken so the for-each-section's own end
        // tag is consumed.
        if (hasExcludeWrapper) {
            parser.next();
        }
    }

    protected DataMapper readDataMapper(XmlPullParser parser) throws XmlPullParserException, IOException {
        final DataMapper dataMapper = new DataMapper();
        while ((parser.next() != XmlPullParser.END_TAG)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                // Each empty "data" element adds one mapping from its "to" name to its "from"
                // name.
                case "data":
                    String to = parser.getAttributeValue(null, "to");
                    String from = parser.getAttributeValue(null, "from");
                    dataMapper.put(to, from);
                    parser.next();
                    break;
                default:
                    skip(parser);
                    break;

            }
        }
        return dataMapper;
    }

}
