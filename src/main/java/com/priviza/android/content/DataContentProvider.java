/*
 * Serves cursors for the pages of a spec. query() loads the spec, picks the page named by the type
 * argument or the URI fragment, and applies request modifiers from the page, from a "modifier" URI
 * parameter and from filters chosen through update(). It then either fetches remote data through
 * the RequestExecutor or reads local tables through DbManager. Filter state lives in instance maps
 * that update() and getFilters() fill and that later queries turn into SQL where clauses or URL
 * parameters. Sectioned responses are kept in sectionedData, and NoSQL or sectioned content is
 * copied to local tables by a background AsyncTask.
 */
package com.priviza.android.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.R;
import com.priviza.android.auth.Authorization;
import com.priviza.android.cursor.HashCursorTable;
import com.priviza.android.cursor.MetadataCursorWrapper;
import com.priviza.android.cursor.SearchCursorDelegate;
import com.priviza.android.cursor.SimpleErrorCursor;
import com.priviza.android.data.Request;
import com.priviza.android.data.RequestBuilder;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.db.DatabaseQuery;
import com.priviza.android.db.DbManager;
import com.priviza.android.db.TableCreator;
import com.priviza.android.db.TextTableCreator;
import com.priviza.android.filter.Filter;
import com.priviza.android.filter.ParameterUtil;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.Page;
import com.priviza.android.model.SectionInfo;
import com.priviza.android.model.Spec;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.ExpandableCursor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.parse.DataReaderFiltersParser;
import com.priviza.android.parse.FiltersParser;
import com.priviza.android.parse.Specs;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.DataMapper;
import com.priviza.android.util.StringUtil;
import com.priviza.android.util.UriUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A ContentProvider implementation which fetches data described by a Spec
 * from remote servers, caching results in a local database.
 */
public class DataContentProvider extends ContentProvider implements DataSource {

    private final static ContentValues EMPTY_VALUES = new ContentValues();

    /**
     * Loaded lazily by loadSpecIfNecessary from specResourceId; stays null if loading throws, and
     * the load is then retried on each later call.
     */
    private Spec spec;

    /**
     * Filled on first use by getAuthority() and reused afterwards.
     */
    String myAuthority;
    /**
     * Last sectioned response, stored by the cache-then-network and within-sections paths.
     * getRemoteContentWithinSections reuses it instead of sending a new request, and
     * getLocalContent searches it for section items.
     */
    DataAccessor sectionedData;

    private RequestExecutor requestExecutor;
    /**
     * Read from the factory bundle in onCreate(); stays 0 when no bundle was supplied.
     */
    private int specResourceId;
    private DbManager dbManager;
    /**
     * Column set computed once by buildSchema and never reset, so the first data passed to
     * buildSchema fixes the columns for the provider's lifetime.
     */
    private String[] keysArray;
    /**
     * Every known filter keyed by filter id, filled by getFilters(). update() looks up parents,
     * multi-select children and filterUri keys here, so filters must have been loaded for those
     * lookups to find anything.
     */
    protected Map<String, ContentValues> parameters = new HashMap<String, ContentValues>();
    /**
     * Filters chosen through update() when no section_value is given; also the fallback in
     * doQueryWithParameters when a section has no map of its own.
     */
    protected Map<String, ContentValues> selectedParameters = new HashMap<String, ContentValues>();
    /**
     * One selection map per section_value, created on demand by update() so that each section
     * keeps independent filter choices.
     */
    protected Map<String, Map<String, ContentValues>> sectionSelectedParameters = new HashMap<String, Map<String, ContentValues>>();
    /**
     * Values whose "id" was "q"; getQuery() reads its "q" entry as the search text. Null until
     * update() sets it.
     */
    protected ContentValues queryValue;
    /**
     * Set only after a non-null filter list was parsed, so a failed load leaves it false and the
     * next "filter" query tries again.
     */
    private boolean filtersLoaded;
    private String resourceName;
    private String searchDelegateName;
    private String lastSearchQuery;
    /**
     * Last "offset" value passed to update(); -1 until one arrives.
     */
    int page = -1;
    /**
     * Written by update() and read by addFilterModifiers(), which may run on other binder threads,
     * hence the synchronized list and the copy taken under its lock before iterating.
     */
    List<RequestModifier> activeParameterModifiers = Collections.synchronizedList(new ArrayList<RequestModifier>());
    /**
     * Toggled by insert() through the "enable" parameter; while false, update() ignores filter
     * changes but still applies "offset".
     */
    private boolean updateEnabled = true;

    /**
     * Separator ParameterUtil places between selected parameters when building a URL query string.
     */
    public static final String FORMAT_URL = "&";
    /**
     * Separator used when the same selections become an SQL where clause for local tables.
     */
    public static final String FORMAT_SQL = " AND ";

    /**
     * Assigned in loadSpecIfNecessary(); handles the "search" and "data_search" types and the
     * "suggestions" insert and delete calls.
     */
    SearchCursorDelegate search;
    private List<ContentValues> selectedValues = new ArrayList<ContentValues>();

    /**
     * Builds the provider URI from the class name: "Content" and "Provider" are removed before
     * separateCamelCase runs, so a class named MovieContentProvider hands "Movie" to StringUtil
     * and the result to UriUtil.make.
     */
    public static Uri fromName(Context context, Class<? extends DataContentProvider> cls) {
        return UriUtil.make(context, StringUtil.separateCamelCase(cls.getSimpleName().replace("Content", "").replace("Provider", ""), ""));
    }

    /**
     * Takes the executor and an optional configuration bundle from the factory; without a bundle
     * the spec resource id stays 0 and the search delegate and resource names stay null. The
     * provider registers itself and always reports success.
     */
    @Override
    public boolean onCreate() {
        AbstractRequestExecutorFactory.Result result = RequestExecutorFactory.getFactory().create(getContext(), getAuthority());
        requestExecutor = result.executor;
        if (result.bundle != null) {
            Bundle bundle = result.bundle;
            specResourceId = bundle.getInt("com.priviza.spec_res_id");
            searchDelegateName = bundle.getString("com.priviza.search_delegate");
            resourceName = bundle.getString("resourceName", null);
        }
        ContentProviderRegistrar.register(this);
        return true;
    }

    protected String getAuthority() {
        if (myAuthority == null) {
            myAuthority = UriUtil.getAuthority(this);
        }
        return myAuthority;
    }

    protected void setRequestExecutor(RequestExecutor requestExecutor) {
        this.requestExecutor = requestExecutor;
    }

    protected RequestExecutor getRequestExecutor() {
        return requestExecutor;
    }

    /**
     * Resolves a page through Specs, which loads the spec first via getSpec(); returns whatever
     * Specs gives for an unknown id, which the callers treat as null.
     */
    Page getPage(String id) {
        return Specs.getPage(getSpec(), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String type, String[] selectionArgs, String sortOrder) {
        // Refuses to run on the thread with id 1, which the message treats as the main thread,
        // because the paths below may do network and disk work.
        if (Thread.currentThread().getId() == 1L) {
            throw new RuntimeException(DataContentProvider.class.getSimpleName()+" should not be on the main thread");
        }
        loadSpecIfNecessary();
        Cursor returnCursor;
        if (uri.getFragment() != null) {
            type = uri.getFragment();
        }
        // Search types go to the delegate with the resource name from getType(); they bypass page
        // lookup, modifiers and notification URIs.
        if ("search".equals(type)) {
            return search.query(getType(uri), uri);
        } else if ("data_search".equals(type)) {
            return search.queryData(getType(uri), uri);
        } else {
            Page page = getPage(type);
            // With no matching page, a URI that carries a query string is answered from the local
            // table named by getType(), matched on its "id" parameter; any other URI fails.
            if (page == null) {
                if (!TextUtils.isEmpty(uri.getQuery())) {
                    HashCursorTable table = new HashCursorTable(dbManager);
                    table.setName(getType(uri));
                    table.setIsLocal(true);
                    table.setIsNoSQL(dbManager.schema.isNoSQL(getType(uri)));
                    return table.queryForMatch("id", uri.getQueryParameter("id"));
                } else {
                    throw new NullPointerException("No page in "+spec+" with the name "+type);
                }
            } else if (useSectionedData(type) && page.isLocal()) {
                return XMLDataLoader.getCursorForPage(page);
            } else {
                RequestBuilder requestBuilder = page.newRequestBuilder(uri);
                RequestModifier requestModifierFromUri = getRequestModifierFromUri(uri);

                ResolverProxy proxy = ResolverFactory.create(getContext());
                boolean modified = false;
                java.util.Collection<RequestModifier> modifiers = requestBuilder.getModifiers();
                // Walks the page's own modifiers. One whose name equals the URI modifier is
                // replaced by it. Authorization modifiers and those without a source act on the
                // executor directly; the others first read their source provider, passing on
                // calling_component and reload, and modify the request from that cursor.
                for (RequestModifier modifier : modifiers) {
                    RequestModifier toUseModifier = modifier;
                    if (requestModifierFromUri != null && requestModifierFromUri.getName().equals(modifier.getName())) {
                        toUseModifier = requestModifierFromUri;
                        modified = true;
                    }
                    if (toUseModifier instanceof Authorization || TextUtils.isEmpty(toUseModifier.getSource())) {
                        toUseModifier.modify(requestBuilder, requestExecutor);
                    } else {
                        Cursor cursor = proxy.query(Uri.parse("content://"+toUseModifier.getSource()).buildUpon()
                                        .appendQueryParameter("calling_component", uri.getQueryParameter("calling_component"))
                                        .appendQueryParameter("reload", String.valueOf(uri.getBooleanQueryParameter("reload", false)))
                                        .build()
                        );
                        toUseModifier.modify(requestBuilder, cursor);
                        cursor.close();
                    }
                }
                // A URI modifier that matched no page modifier is still applied afterwards, the
                // same way but without forwarding the reload flag to its source provider.
                if (!modified && requestModifierFromUri != null) {
                    if (!(requestModifierFromUri instanceof Authorization) && !TextUtils.isEmpty(requestModifierFromUri.getSource())) {
                        Cursor cursor = proxy.query(Uri.parse("content://"+requestModifierFromUri.getSource()).buildUpon()
                                        .appendQueryParameter("calling_component", uri.getQueryParameter("calling_component"))
                                        .build()
                        );
                        requestModifierFromUri.modify(requestBuilder, cursor);
                        cursor.close();
                    } else {
                        requestModifierFromUri.modify(requestBuilder, requestExecutor);
                    }
                }
                // Filter-driven modifiers are applied last, after page and URI modifiers, so they
                // act on the request those already shaped.
                addFilterModifiers(requestBuilder, proxy, uri);
                // The "filter" type returns the filter list instead of data; selectedOnly=true
                // limits it to the current selections, and notifyOnChange=true adds a notification
                // URI.
                if ("filter".equals(type)) {
                    returnCursor = getFilters(page, requestBuilder, uri, uri.getBooleanQueryParameter("selectedOnly", false));
                    if (returnCursor != null && uri.getBooleanQueryParameter("notifyOnChange", false)) {
                        returnCursor = InstantAppURINotificationManager.setNotificationUri(getContext(), returnCursor, uri);
                    }
                } else {
                    // queries with filters
                    returnCursor = doQueryWithParameters(page, requestBuilder, uri, type);
                }
                // For list pages with sections, the first dynamic section decides how rows are
                // expanded; when ExpandableCursor can wrap the result, the original cursor is
                // closed and replaced.
                if (page.getSectionsInfo() != null && page.isList()) {
                    SectionInfo sectionToExpand = null;
                    // Look for the first section that is Dynamic
                    List<SectionInfo> allSections = page.getSections();
                    for (SectionInfo section : allSections) {
                        if (section.isDynamic()) {
                            sectionToExpand = section;
                            break;
                        }
                    }
                    if (sectionToExpand != null && returnCursor != null) {
                        Cursor expandableCursor = ExpandableCursor.createIfPossible(returnCursor, sectionToExpand.getSectionIdKey(), sectionToExpand.getItemsKey());
                        if (expandableCursor != null) {
                            returnCursor.close();
                            returnCursor = expandableCursor;
                        }
                    }
                }
            }

            // Notification URIs go on "list" results and on any type Specs does not treat as
            // special.
            if (returnCursor != null && ("list".equals(type) || !Specs.isSpecialPage(type))){
                // set the notification URI for instant apps support
                returnCursor = InstantAppURINotificationManager.setNotificationUri(getContext(), returnCursor, uri);
            }

            return returnCursor;
         }
    }

    /**
     * Copies the modifier list under its lock, then, outside the lock, queries each modifier's
     * source provider and lets the modifier change the builder from the returned cursor.
     */
    private void addFilterModifiers(RequestBuilder builder, ResolverProxy proxy, Uri uri) {
        List<RequestModifier> snapshot;
        synchronized (activeParameterModifiers) {
            snapshot = new ArrayList<RequestModifier>(activeParameterModifiers);
        }
        Iterator<RequestModifier> modifiers = snapshot.iterator();
        while (modifiers.hasNext()) {
            RequestModifier modifier = modifiers.next();
            Cursor cursor = proxy.query(Uri.parse("content://"+modifier.getSource()).buildUpon()
                    .appendQueryParameter("calling_component", uri.getQueryParameter("calling_component"))
                    .build());
            modifier.modify(builder, cursor);
            cursor.close();
        }
    }

    /**
     * Reads the "modifier" query parameter; query() only uses the result when it is non-null.
     */
    private RequestModifier getRequestModifierFromUri(Uri uri) {
        return RequestModifier.parse(uri.getQueryParameter("modifier"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String function, String[] args) {
        if (updateEnabled) {
            if (values == null) {
                values = EMPTY_VALUES;
            }

            // Chooses the selection map: the global one, or the per-section map for section_value,
            // created empty the first time that section is seen.
            Map<String, ContentValues> selectedParameters = this.selectedParameters;
            String sectionValue = uri.getQueryParameter("section_value");
            if (!TextUtils.isEmpty(sectionValue)) {
                selectedParameters = sectionSelectedParameters.get(sectionValue);
                if (selectedParameters == null) {
                    selectedParameters = new HashMap<String, ContentValues>();
                    sectionSelectedParameters.put(sectionValue, selectedParameters);
                }
            }

            // Clears the chosen map only, while modifiers and the search query are reset for every
            // section.
            if ("@clear_all".equals(function)) {
                selectedParameters.clear();
                activeParameterModifiers.clear();
                queryValue = EMPTY_VALUES;
            } else if (values.containsKey("filterUri")) {
                Uri parseUri = Uri.parse(values.getAsString("filterUri"));
                for (String key : parseUri.getQueryParameterNames()) {
                    String value = parseUri.getQueryParameter(key);
                    ContentValues foundParameter = parameters.get(key);
                    if (foundParameter != null) {
                        Filter filter = new Filter(foundParameter);
                        if (filter.isMultiSelect()) {
                            String[] split = value.split(",");
                            for (String multiKey : split) {
                                ContentValues cv = parameters.get(multiKey);
                                Filter multiFilter = new Filter(cv);
                                multiFilter.setValue(true);
                                selectedParameters.put(multiKey, multiFilter.toContentValues());
                            }
                        } else {
                            filter.setValue(value);
                        }
                        selectedParameters.put(key, filter.toContentValues());
                    }
                }
            } else {
                // An id of "q" is a search query unless the search page requires filters, in which
                // case it is stored like any other filter selection.
                String key = values.getAsString("id");
                Page searchPage = getPage("search");
                if ("q".equals(key) && (searchPage == null || !searchPage.isRequiresFilters()) ) {
                    queryValue = values;
                } else if (!TextUtils.isEmpty(key)) {
                    selectedParameters.put(key, values);
                    String parent_id = values.getAsString("parent_id");
                    // Selecting a filter also selects its ancestors: with parent_id "city" whose
                    // parent_id is "country", both parents are copied from parameters. The walk
                    // stops at an empty parent_id or at a parent that is not a known filter.
                    while (parent_id != null && !TextUtils.isEmpty(parent_id)) {
                        ContentValues parent = parameters.get(parent_id);
                        if (parent == null) {
                            parent_id = null;
                        } else {
                            selectedParameters.put(parent_id, parent);
                            parent_id = parent.getAsString("parent_id");
                        }
                    }
                    // A filter may name a RequestModifier class. It is instantiated and, when the
                    // filter's "value" parses as true, added to the active list unless an equal
                    // instance is already there; otherwise an equal instance is removed.
                    String modifier = values.getAsString("modifier");
                    if (!TextUtils.isEmpty(modifier)) {
                        RequestModifier mod = (RequestModifier) AccessUtil.newInstance(modifier);
                        boolean selected = Boolean.parseBoolean(values.getAsString("value"));
                        if (selected) {
                            if (!activeParameterModifiers.contains(mod)) {
                                activeParameterModifiers.add(mod);
                            }
                        } else {
                            activeParameterModifiers.remove(mod);
                        }
                    }
                }
            }
            // "notify" tells observers of this URI after the state change so that open queries can
            // reload.
            if ("notify".equals(function)) {
                ResolverFactory.create(getContext()).notifyChange(uri);
            }
        }
        // The offset is recorded even while updates are disabled.
        if (values != null && values.containsKey("offset")) {
            page = values.getAsInteger("offset");
        }
        return 0;
    }

    /**
     * Resource name from the bundle, else from the spec, else the last dot-separated part of the
     * authority (for "com.example.movies" that is "movies"). It is cached once found, and the uri
     * argument does not affect it, which is why callers pass Uri.EMPTY.
     */
    @Override
    public String getType(Uri uri) {
        if (resourceName == null) {
            Spec specToTest = getSpec();
            if (specToTest != null) {
                resourceName = specToTest.getResourceName();
            }
            if (resourceName == null) {
                String auth = getAuthority();
                String[] split = auth.split("\\.");
                resourceName = split[split.length - 1];
            }
        }
        return resourceName;
    }

    /**
     * "suggestions" URIs store a search suggestion; any other insert only switches update() on or
     * off through the "enable" parameter, default true. The given URI is always returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        loadSpecIfNecessary();
        String last = uri.getLastPathSegment();
        if ("suggestions".equals(last)) {
            search.insert(uri);
        } else {
            updateEnabled = uri.getBooleanQueryParameter("enable", true);
        }
        return uri;
    }

    /**
     * Only search suggestions can be deleted; any other URI throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        loadSpecIfNecessary();
        if ("suggestions".equals(uri.getLastPathSegment())) {
            return search.delete(uri, selection, selectionArgs);
        } else {
            throw new UnsupportedOperationException("Read only Provider, use update() to set filters");
        }
    }

    /**
     * Returns the stored "q" text, or "" when there is none; queryValue is null until update()
     * sets it, and the catch turns that failure into "".
     */
    protected String getQuery() {
        String q = "";
        try {
            String queryAttempt = queryValue.getAsString("q");
            if (queryAttempt != null) {
                q = queryAttempt;
            }
        } catch (Throwable failed) {
        }
        return q;
    }

    /**
     * Must run before dbManager, search or spec are used. A named search delegate is instantiated
     * anew on every call through its (Context, DbManager) constructor, while the default delegate
     * is built only once. A spec load failure is printed and leaves spec null.
     */
    protected void loadSpecIfNecessary() {
        if (dbManager == null) {
            dbManager = DbManager.getInstance(getContext());
        }
        if (!TextUtils.isEmpty(searchDelegateName)) {
            search = (SearchCursorDelegate) AccessUtil.newInstance(searchDelegateName, 
                    new Class<?>[] { Context.class, DbManager.class }, 
                    new Object[] { getContext(), dbManager });
        }
        if (search == null) {
            search = new SearchCursorDelegate(getContext(), dbManager);
        }
        if (spec == null) {
            try {
                spec = Specs.loadIfNecessary(getContext(), null, getSpecResourceId());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Loads filters once, from the spec's filter XML when its resource id is positive, otherwise
     * from the page's response list fetched with the same request builder. Each filter is stored
     * under its id, so a later filter with the same id replaces an earlier one. Rows come out in
     * HashMap iteration order.
     */
    protected Cursor getFilters(Page page, RequestBuilder requestBuilder, Uri uri, boolean justSelected) {
        if (!filtersLoaded) {
            try {
                List<Filter> filters;
                int filterResId = getFilterXMLResourceId();
                if (filterResId > 0) {
                    Resources resources = getContext().getResources();
                    XmlResourceParser xmlResourceParser = resources.getXml(filterResId);
                    FiltersParser parser = new FiltersParser();
                    try {
                        filters = parser.parse(getContext(), xmlResourceParser);
                    } finally {
                        xmlResourceParser.close();
                    }
                } else {
                    RequestResult<DataAccessor> filterResults = doRequest(requestBuilder, uri);
                    DataAccessor result = filterResults.getResult();
                    DataAccessor filterData = page.getResponseList(result);
                    DataReaderFiltersParser parser = new DataReaderFiltersParser();
                    filters = parser.parse(getContext(), filterData);
                }
                if (filters != null) {
                    Iterator<Filter> iterator = filters.iterator();
                    while (iterator.hasNext()) {
                        Filter filter = iterator.next();
                        parameters.put(filter.getId(), filter.toContentValues());
                    }
                    filtersLoaded = true;
                }
                
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        Map<String, ContentValues> map = justSelected ? selectedParameters : parameters;
        MatrixCursor returnCursor = new MatrixCursor(Filter.getNames(), map.size());
        Iterator<String> valueitr = map.keySet().iterator();
        while (valueitr.hasNext()) {
            String key = valueitr.next();
            ContentValues value = map.get(key);
            returnCursor.addRow(Filter.toObjectArray(value));
        }
        return returnCursor;
    }
    
    /**
     * Joins the selections into a where clause and goes remote unless the page is local, or
     * filtering is local and some filter is selected, or search is local and a query exists. A
     * remote page with local filtering and no selection still goes remote.
     */
    protected Cursor doQueryWithParameters(Page page, RequestBuilder requestBuilder, Uri uri, String type) {
        Map<String, ContentValues> toUse = null;
        String sectionValue = uri.getQueryParameter("section_value");
        if (!TextUtils.isEmpty(sectionValue)) {
            toUse = sectionSelectedParameters.get(sectionValue);
        }
        if (toUse == null) {
            toUse = selectedParameters;
        }
        String query = ParameterUtil.getParametersAsString(parameters, toUse, FORMAT_SQL);
        if (!page.isLocal() && (!page.isFilteringLocal() || TextUtils.isEmpty(query))
                            && (!page.isSearchLocal() || TextUtils.isEmpty(getQuery()))) {
                return getRemoteContent(page, requestBuilder, uri, type, toUse);
        } else {
            return getLocalContent(page, uri, query);
        }
    }

    /**
     * Finds the data for one section in a sectioned response. With both key and value known, the
     * first item of a dynamic section whose key holds that value supplies its items, as a direct
     * cursor for NoSQL resources or written into the table and queried otherwise. Without a value
     * the whole section list is returned. A missing key defaults to the first dynamic section's id
     * key, and the URI is attached as an extra.
     */
    private Cursor getSectionData(Page page, DataAccessor dataReader, HashCursorTable table, String sectionKey, String sectionValue, Uri uri) {
        Cursor returnCursor = null;
        List<SectionInfo> sections = page.getSections();
        SECTIONS: for (SectionInfo section : sections) {
            if (section.isDynamic()) {
                DataAccessor lister = dataReader.getReader(section.getList());
                if (lister != null) {
                    if (TextUtils.isEmpty(sectionKey)) {
                        sectionKey = section.getSectionIdKey();
                    }
                    if (sectionKey != null && sectionValue != null) {
                        for (int i = 0; i < lister.size(); i++) {
                            DataAccessor accessor = lister.getItemAt(i);
                            if (accessor.containsKeyWithValue(sectionKey, sectionValue)) {
                                // expanded data
                                DataAccessor retrieved = accessor.getReader(section.getItemsKey());
                                if (dbManager.schema.isNoSQL(table.getResourceName())) {
                                    returnCursor = new DataAccessorCursor(retrieved);
                                } else {
                                    TableCreator creator = creatorFor(table);
                                    parseJSONArray(retrieved, creator.getColumnNames(), false, table);
                                    returnCursor = table.query();
                                }
                                break SECTIONS;
                            }
                        }
                    } else {
                        returnCursor = new DataAccessorCursor(lister);
                    }
                }
            }
        }
        if (returnCursor != null) {
            returnCursor.getExtras().putParcelable("com.priviza.uri", uri);
        }
        if (returnCursor == null) {
            // Returned when no dynamic section had a list, or no item matched the requested key
            // and value.
            returnCursor = new SimpleErrorCursor(new IllegalArgumentException("Could not match requested SectionInfo with returned data."));
        }
        return returnCursor;
    }

    /**
     * Runs on the background thread started by writeData(). For each dynamic section, each item's
     * nested list is written to the main table; NoSQL rows also go to a table named after that
     * item's section id value. An empty list path means the response itself is the list. Pages
     * without sections write the whole response.
     */
    private void writeSectionData(Page page, DataAccessor dataReader, HashCursorTable table, HashCursorTable sectionTable) {
        if (page.hasSections()) {
            List<SectionInfo> sections = page.getSections();
            for (SectionInfo section : sections) {
                if (section.isDynamic()) {
                    DataAccessor lister;
                    if (TextUtils.isEmpty(section.getList())) {
                        lister = dataReader;
                    } else {
                        lister = dataReader.getReader(section.getList());
                    }
                    if (lister == null) {
                        continue;
                    }
                    for (int i = 0; i < lister.size(); i++) {
                        DataAccessor accessor = lister.getItemAt(i);
                        DataAccessor retrieved = accessor.getReader(section.getItemsKey());
                        if (dbManager.schema.isNoSQL(table.getResourceName())) {
                            DataMapper mapper = page.getDataMapper();
                            TableCreator creator = creatorFor(table);
                            if (creator != null) {
                                sectionTable.setName(accessor.getAsString(section.getSectionIdKey()));
                                sectionTable.createTableIfNotExist();
                                parseJSONArrayNoSql(retrieved, creator.getColumnNames(), table, sectionTable, mapper);
                            }
                        } else {
                            parseJSONArray(retrieved, creatorFor(table).getColumnNames(), false, table);
                        }
                    }
                }
            }
        } else {
            if (dbManager.schema.isNoSQL(table.getResourceName())) {
                DataMapper mapper = page.getDataMapper();
                TableCreator creator = creatorFor(table);
                if (creator != null) {
                    parseJSONArrayNoSql(dataReader, creator.getColumnNames(), table, null, mapper);
                }
            } else {
                parseJSONArray(dataReader, creatorFor(table).getColumnNames(), false, table);
            }
        }
    }

    /**
     * Looks up the schema entry for the table's resource name.
     */
    private TableCreator creatorFor(HashCursorTable table) {
        return dbManager.schema.getTable(table.getResourceName());
    }

    /**
     * Non-empty search text switches the target table to a "_search" variant, so "movies" with
     * query "star" uses "movies_search". The filter selections joined for URLs are only used by
     * the sectioned path, which attaches them as an extra.
     */
    protected Cursor getRemoteContent(final Page thePage, RequestBuilder requestBuilder, Uri uri, String type, Map<String, ContentValues> toUse) {
        final String params = ParameterUtil.getParametersAsString(parameters, toUse, DataContentProvider.FORMAT_URL);
        Logger.getGlobal().log("DataContentProvider --- "+params);
        String id = uri.getQueryParameter("id");
        final String tableName;
        final String searchQuery;
        boolean actLikeIdExists = uri.getBooleanQueryParameter("com.priviza.act_like_id_exists", false);
        boolean isQuery;
        if (isQuery = !(searchQuery = this.getQuery()).isEmpty()) {
            tableName = getType(uri)+'_'+"search";
        } else {
            tableName = getType(uri);
        }

        // if the user is asking for an actual item, look it up first
        if (checkDatabaseCacheFirst(type, id, actLikeIdExists)) {
            // Single-item requests try the local cache before the network.
            return getRemoteContentFromCacheThenFromNetwork(thePage, requestBuilder, uri, id, tableName);
        }
        // Check for special data
        if (useSectionedData(type)) {
            // Sectioned pages are served from the whole sectioned response.
            return getRemoteContentWithinSections(requestBuilder, uri, params);
        }
        // Everything else is fetched, with bundled data, error fallback and type-specific cursor
        // building.
        return getRemoteContentWithUncertainties(thePage, requestBuilder, uri, type, toUse, searchQuery, isQuery, tableName);
    }

    /**
     * Only the "tabs" type is treated as sectioned here; subclasses may override this.
     */
    protected boolean useSectionedData(String type) {
        if ("tabs".equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * True for any non-"list" type that names an id or sets the act-like-id flag; "detail" with
     * id=42 checks the cache, "list" with id=42 does not.
     */
    protected boolean checkDatabaseCacheFirst(String type, String id, boolean actLikeIdExists) {
        return !"list".equals(type) && (!TextUtils.isEmpty(id) || actLikeIdExists);
    }

    /**
     * For local pages, rows matching the id are read first and returned when any exist. Otherwise
     * the request goes to the network, unless the bundled seed covers the table.
     */
    private Cursor getRemoteContentFromCacheThenFromNetwork(Page page, RequestBuilder requestBuilder, Uri uri, String id, String tableName) {
        Cursor returnCursor = null;
        if (page.isLocal()) {
            returnCursor = dbManager.query(new DatabaseQuery(tableName, null, idSelection(id), null));
        }
        if (returnCursor == null || returnCursor.getCount() == 0) {
            // The "directory" table is answered from a bundled raw JSON resource instead of the
            // network. For pages with sections this builds the section cursor, keeps the content
            // in sectionedData and stores it in the background; without sections the local query
            // result, possibly null, is returned unchanged. An IOException falls through to the
            // network request.
            if (tableName.equals("directory")) {
                // if this is the directory page, read it from the bundled seed resource
                try {
                    InputStream rawStream = getContext().getResources().openRawResource(R.raw.seed_directory);
                    byte[] buffer = new byte[rawStream.available()];
                    rawStream.read(buffer);
                    rawStream.close();

                    String resultSet = new String(buffer, "UTF-8");
                    // create fake RequestResult
                    RequestResult<DataAccessor> requestResult = new RequestResult<>();
                    DataAccessor dataAccessor = new JSONDataAccessor(resultSet);
                    requestResult.setResult(dataAccessor);
                    DataAccessor returned = requestResult.getResult();
                    DataAccessor transformed = page.transformResponse(getContext(), uri, returned);

                    // IF this page has array and sections
                    if (page.hasSections()) {
                        DataAccessor content = page.getResponse(transformed);
                        if (returnCursor != null) {
                            returnCursor.close();
                        }
                        returnCursor = page.getSectionCursor(content);
                        this.sectionedData = content;
                        writeData(content, page, tableName);
                    }
                    return returnCursor;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (returnCursor != null) {
                returnCursor.close();
            }
            // Network fallback, used when no local rows were found or the bundled read failed.
            RequestResult<DataAccessor> result = doRequest(requestBuilder, uri);
            DataAccessor content;

            // On failure, cached rows for the id are still returned with the error attached as an
            // extra; only when no cursor is available is a bare error cursor returned.
            if (result.isError()) {
                returnCursor = dbManager.query(new DatabaseQuery(tableName, null, idSelection(id), null));
                if (returnCursor != null) {
                    MetadataCursorWrapper withError = new MetadataCursorWrapper(returnCursor);
                    withError.putExtra("error", result.getError());
                    returnCursor = withError;
                } else {
                    returnCursor = new SimpleErrorCursor(result.getError());
                }
            } else {
                DataAccessor returned = result.getResult();
                DataAccessor transformed = page.transformResponse(getContext(), uri, returned);
                // IF this page has array and sections
                if (page.hasSections()) {
                    content = page.getResponse(transformed);
                    returnCursor = page.getSectionCursor(content);
                    sectionedData = content;
                    writeData(content, page, tableName);
                } else if (page.hasDynamicDataPath(uri)) {
                    if (page.isList()) {
                        DataAccessor lister = page.getResponseList(transformed, uri);
                        if (lister.size() > 0) {
                            HashCursorTable table = new HashCursorTable(dbManager);
                            table.setName(uri.toString());
                            table.setResource(getType(Uri.EMPTY));
                            parseJSONArray(lister, getTableSchema(), true, table);
                            try {
                                returnCursor = table.query();
                            } catch (Throwable t) {
                                returnCursor = new SimpleErrorCursor(t);
                            }
                        } else {
                            returnCursor = new MatrixCursor(new String[]{}, 0);
                        }
                    } else {
                        returnCursor = fromDataReader(transformed, getTableSchema());
                    }
                } else {
                    // Other pages use the response content directly; NoSQL resources wrap it,
                    // others map it to the resource's columns.
                    content = page.getResponse(transformed);
                    if (dbManager.schema.isNoSQL(tableName)) {
                        returnCursor = new DataAccessorCursor(content);
                    } else {
                        returnCursor = fromDataReader(content, getTableSchema());
                    }
                }
            }
        }
        return returnCursor;
    }

    /**
     * Builds an escaped equality clause, so id 4'2 becomes id='4''2'; a null id is turned into the
     * text "null" by String.valueOf before escaping.
     */
    private static String idSelection(String id) {
        return "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
    }

    /**
     * Reuses the cached sectioned response when present, so only the first sectioned query in the
     * provider's life sends a request; a failed request is not cached. The table is named and
     * created only when both section_value and section_table are given.
     */
    private Cursor getRemoteContentWithinSections(RequestBuilder requestBuilder, Uri uri, String params) {
        Cursor returnCursor;
        DataAccessor dataReader = this.sectionedData;
        if (dataReader == null) {
            RequestResult<DataAccessor> result = doRequest(requestBuilder, uri);
            if (result.isError()) {
                return new SimpleErrorCursor(result.getError());
            }
            dataReader = result.getResult();
            this.sectionedData = dataReader;
        }
        Page sections = getPage("tabs");
        HashCursorTable table = new HashCursorTable(dbManager);

        String sectionValue = uri.getQueryParameter("section_value");
        String sectionKey = uri.getQueryParameter("section_key");
        String sectionResourceName = uri.getQueryParameter("section_table");

        if (sectionValue != null && sectionResourceName != null) {
            table.setName(sectionValue);
            table.setResource(sectionResourceName);
            if (sections != null) {
                table.setIsLocal(sections.isLocal());
            }
            table.createTableIfNotExist();
        }

        if (sections != null) {
            returnCursor = getSectionData(sections, dataReader, table, sectionKey, sectionValue, uri);
        } else {
            returnCursor = new SimpleErrorCursor( new IllegalArgumentException("Unable to find SectionInfo data for this \""+resourceName+"\" query.") );
        }
        // Exposes the URL-formatted filter selections to the caller as a cursor extra.
        returnCursor.getExtras().putString("com.priviza.where", params);

        return returnCursor;
    }

    /**
     * Prefers the spec's list page URL over the page's own, and uses the page's URL only when no
     * spec or list page exists.
     */
    private String getUrlForContent(Page page) {
        Page listPage;
        if (spec != null) {
            listPage = getSpec().getListPage();
        } else {
            listPage = null;
        }
        Page pageToUse = listPage != null ? listPage : page;
        return pageToUse.getUrl();
    }

    /**
     * Search text swaps the base URL for the spec's search URL, and every selected filter becomes
     * a request parameter. The table is keyed by the base URL, so each distinct URL caches its own
     * rows.
     */
    private Cursor getRemoteContentWithUncertainties(Page page, RequestBuilder requestBuilder
            , Uri uri, String type, Map<String, ContentValues> toUse,
            String searchQuery, boolean isQuery, String tableName) {
        String baseUrl;
        if (searchQuery.isEmpty()) {
            baseUrl = getUrlForContent(page);
        } else {
            baseUrl = getSpec().getSearchUrl(searchQuery);
            requestBuilder.setBaseUrl(baseUrl);
        }
        requestBuilder.addAllParameters(ParameterUtil.convertToStringMap(parameters, toUse));

        HashCursorTable table = new HashCursorTable(dbManager);
        table.setName(baseUrl);
        table.setResource(getType(uri));

        Cursor returnCursor;
        // This table is answered from bundled raw JSON: "available_filters" uses the filter file,
        // "list" picks a file by the first category substring found in the URI, and anything else
        // uses the default. It is then processed as a list; an IOException falls through to the
        // network request.
        if (tableName.equals("view_finder")) {
            try {
                int defaultResource = R.raw.locations_landmarks;
                int selectedResourceId = defaultResource;
                switch (type) {
                    case "available_filters":
                        selectedResourceId = R.raw.filters;
                        break;
                    case "list":
                        // pick the bundled list matching the category named in the URI
                        String strUri = uri.toString();
                        if (strUri.contains("architecture"))
                            selectedResourceId = R.raw.locations_architecture;
                        else if (strUri.contains("pop_culture"))
                            selectedResourceId = R.raw.locations_pop_culture;
                        else if (strUri.contains("neighborhoods"))
                            selectedResourceId = R.raw.locations_neighborhoods;
                        break;

                }

                InputStream rawStream = getContext().getResources().openRawResource(selectedResourceId);
                byte[] buffer = new byte[rawStream.available()];
                rawStream.read(buffer);
                rawStream.close();

                String resultSet = new String(buffer, "UTF-8");
                // create fake RequestResult
                RequestResult<DataAccessor> specialRequest = new RequestResult<>();
                DataAccessor dataAccessor = new JSONDataAccessor(resultSet);
                specialRequest.setResult(dataAccessor);

                // Clearing first keeps rows from an earlier response from mixing with the bundled
                // rows.
                table.clear();
                return getRemoteContentLikeAList(page, uri, searchQuery, isQuery, tableName, table, specialRequest);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        RequestResult<DataAccessor> result = doRequest(requestBuilder, uri);

        // On failure, whatever the table already holds is returned, or an empty cursor, passed
        // through the subclass hook and tagged with the error. If reading the table throws, only
        // the error is returned.
        if (result.isError()) {
            try {
                table.createTableIfNotExist();
                returnCursor = table.query();
                if (returnCursor == null) {
                    returnCursor = CursorUtil.emptyCursor();
                }
                returnCursor = onCreateCursorForRequest(result, returnCursor);
                MetadataCursorWrapper withError = new MetadataCursorWrapper(returnCursor);
                withError.putExtra("error", result.getError());
                returnCursor = withError;
            } catch (Throwable t) {
                //-- Table does not exist error, just return error cursor
                returnCursor = new SimpleErrorCursor(result.getError());
            }
        } else {
            // remove the entries 535 and 536 and any edges to them
            JSONDataAccessor jsonDataAccessor = (JSONDataAccessor) result.getResult();
            // Removes listed nodes by id, then the edges in every remaining node that point at
            // those ids, and writes the pruned edge list back into each node.
            jsonDataAccessor.remove("id", "535");
            jsonDataAccessor.remove("id", "536");
            for (int i = 0; i < jsonDataAccessor.size(); i++) {
                DataAccessor node = jsonDataAccessor.getItemAt(i);
                DataAccessor edgeDataAccessor = node.getReader("edges");
                if (edgeDataAccessor != null) {
                    edgeDataAccessor.remove("neighbor", "535");
                    edgeDataAccessor.remove("neighbor", "536");
                    node.put("edges", edgeDataAccessor);
                }
            }
            // Fresh results replace everything previously cached under this base URL.
            table.clear();
            DataAccessor returned = result.getResult();
            // Dynamic data paths take precedence over the type, then "detail" and "list" have
            // their own builders, and any other type is built from the page's response.
            if (page.hasDynamicDataPath(uri)) {
                returnCursor = handleDynamicPage(page, uri, result);
            } else if ("detail".equals(type)) {
                if (dbManager.schema.isNoSQL(tableName)) {
                    returnCursor = new DataAccessorCursor(returned);
                } else {
                    returnCursor = fromDataReader(returned, buildSchema(page, returned));
                }
            } else if ("list".equals(type)) {
                returnCursor = getRemoteContentLikeAList(page, uri, searchQuery, isQuery, tableName, table, result);
            } else {
                returnCursor = getRepresentationOfDataForPage(page, uri, tableName, returned);
            }
        }
        return returnCursor;
    }

    /**
     * Transforms the result and extracts the page's response. NoSQL resources return a cursor over
     * it directly and also write it to the table in the background; other resources convert it
     * with CursorUtil, falling back to an empty cursor.
     */
    private Cursor getRepresentationOfDataForPage(Page page, Uri uri, String tableName, DataAccessor returned) {
        Cursor returnCursor;
        DataAccessor transformed = page.transformResponse(getContext(), uri, returned);
        DataAccessor content = page.getResponse(transformed);

        if (dbManager.schema.isNoSQL(getType(uri))) {
            returnCursor = new DataAccessorCursor(content);
            writeData(content, page, tableName);
        } else {
            returnCursor = CursorUtil.fromDataReader(content);
        }
        if (returnCursor == null) {
            returnCursor = CursorUtil.emptyCursor();
        }
        return returnCursor;
    }

    /**
     * Transforms the result and extracts the response list; a null list means the spec's
     * transformation did not match, which is logged and returned as an error cursor.
     */
    private Cursor getRemoteContentLikeAList(Page page, Uri uri, String searchQuery, boolean isQuery, String tableName, HashCursorTable table, RequestResult<DataAccessor> result) {
        Cursor returnCursor;
        DataAccessor returned = result.getResult();
        DataAccessor transformed = page.transformResponse(getContext(), uri, returned);
        DataAccessor content = page.getResponseList(transformed);
        String debug;
        if (content == null) {
            debug = "The Response Transformation for "+uri.toString()+" has failed. Please check your spec.";
            Log.e("Circuitry", debug);
            return new SimpleErrorCursor(new IllegalArgumentException(debug));
        }
        if (isQuery) {
            // remember the last search query
            if (!searchQuery.equals(lastSearchQuery)) {
                lastSearchQuery = searchQuery;
            }
        }
        // NoSQL content is returned at once while the table write happens in the background.
        if (dbManager.schema.isNoSQL(getType(uri))) {
            returnCursor = new DataAccessorCursor(content);
            writeData(content, page, tableName);
        } else {
            // Rows are written to the table only when the list is non-empty and the resource has a
            // schema; otherwise the list is converted directly, so an empty result never reaches
            // the table or the hook.
            boolean writtenToTable = false;
            if (content.size() > 0) {
                if (getTableSchema() != null) {
                    parseJSONArray(content, getTableSchema(), isQuery, table);
                    writtenToTable = true;
                }
            }
            if (!writtenToTable) {
                returnCursor = CursorUtil.fromDataReader(content);
                if (returnCursor == null) {
                    returnCursor = CursorUtil.emptyCursor();
                }
            } else {
                try {
                    returnCursor = table.query();
                    if (returnCursor == null) {
                        returnCursor = CursorUtil.emptyCursor();
                    }
                    returnCursor = onCreateCursorForRequest(result, returnCursor);
                } catch (Throwable t) {
                    //-- Table does not exist error, just return error cursor
                    returnCursor = new SimpleErrorCursor(t);
                }
            }
        }
        return returnCursor;
    }

    /**
     * Creates the main table synchronously so it exists when this returns, then copies the content
     * on an AsyncTask; the caller's cursor is built from the content itself, not from this write.
     * The section table's name is set per section inside writeSectionData().
     */
    private void writeData(final DataAccessor finalContent, final Page page, final String tableName) {
        if (finalContent != null) {
            //-- Prepare the tables, then write the data in the background
            final HashCursorTable table = new HashCursorTable(dbManager);
            table.setIsLocal(true);
            table.setResource(tableName);
            table.setName(tableName);
            table.createTableIfNotExist();
            final HashCursorTable sectionTable = new HashCursorTable(dbManager);
            sectionTable.setIsLocal(true);
            sectionTable.setResource(tableName);


            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    writeSectionData(page, finalContent, table, sectionTable);
                    return null;
                }
            }.execute();
        } else {
            Logger.getGlobal().log("DataContentProvider -- attempted to record a null DataAccessor");
        }
    }

    /**
     * Works on the result as returned, without page.transformResponse. List pages write the list
     * found at the URI's data path into a table named by the URI, cleared first so earlier rows
     * for the same URI are replaced; an empty list gives a cursor with no columns, and single
     * items are converted directly.
     */
    private Cursor handleDynamicPage(Page page, Uri uri, RequestResult<DataAccessor> result) {
        Cursor returnCursor;
        DataAccessor transformed = result.getResult();
        if (page.isList()) {
            DataAccessor lister = page.getResponseList(transformed, uri);
            if (lister.size() > 0) {
                HashCursorTable table = new HashCursorTable(dbManager);
                table.setName(uri.toString());
                table.setResource(getType(Uri.EMPTY));
                table.clear();
                parseJSONArray(lister, getTableSchema(), true, table);
                try {
                    returnCursor = table.query();
                } catch (Throwable t) {
                    returnCursor = new SimpleErrorCursor(t);
                }
            } else {
                returnCursor = new MatrixCursor(new String[]{}, 0);
            }
        } else {
            returnCursor = fromDataReader(transformed, getTableSchema());
        }
        return returnCursor;
    }

    /**
     * With a section_value, the item is first sought in the cached sectioned response by section
     * and then by id; any failure there, such as no cached response, is logged and the lookup
     * falls back to the table named by the section value. Without one the resource name is used.
     */
    protected Cursor getLocalContent(Page page, Uri uri, String where) {
        Cursor cursor = null;
        String detailId = uri.getQueryParameter("id");

        String actualSectionValue = uri.getQueryParameter("section_value");
        String resourceName = TextUtils.isEmpty(actualSectionValue) ? 
                getType(Uri.EMPTY) : actualSectionValue;

        if (!TextUtils.isEmpty(actualSectionValue)) {
            try {
                Page sectionPage = getPage("tabs");
                List<SectionInfo> sections = sectionPage.getSections();
                SECTIONS: for (SectionInfo section :sections) {
                    if (section.isDynamic()) {
                        DataAccessor lister = sectionedData.getReader(section.getList());
                        String key = section.getSectionIdKey();
                        for (int i = 0; i < lister.size(); i++) {
                            DataAccessor accessor = lister.getItemAt(i);
                            if (accessor.containsKeyWithValue(key, actualSectionValue)) {
                                DataAccessor retrieved = accessor.getReader(section.getItemsKey());
                                retrieved = retrieved.find("id", detailId);
                                if (retrieved != null) {
                                    cursor = new DataAccessorCursor(retrieved);
                                }
                                break SECTIONS;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                Logger.getGlobal().log("Searching for local data in sectioned Data failed.", t);
            }
        }

        if (cursor == null) {
            Logger.getGlobal().log("WHERE -- "+where);

            HashCursorTable table = new HashCursorTable(dbManager);
            table.setIsNoSQL(dbManager.schema.isNoSQL(resourceName));
            table.setIsLocal(true);
            table.setName(resourceName);

            // An id takes precedence: the row is matched by id and the where clause and search
            // text are ignored.
            if (detailId != null && !detailId.isEmpty()) {
                cursor = table.queryForMatch("id", detailId);
            } else {
                String search = getQuery();
                try {
                    if (!TextUtils.isEmpty(search)) {
                        cursor = table.search(search, where);
                    } else {
                        cursor = table.query(where);
                    }
                } catch (Throwable t) {
                    cursor = new SimpleErrorCursor(t);
                }
            }
        }

        // The URI and where clause are attached so that callers can resolve nested data from the
        // cursor.
        if (cursor != null) {
            // add some extras, as this may be needed to get nested data
            cursor.getExtras().putParcelable("com.priviza.uri", uri);
            cursor.getExtras().putString("com.priviza.where", where);
        }

        return cursor;
    }
    
    /**
     * Columns of the table registered for this resource, or null when the schema has none.
     */
    protected String[] getTableSchema() {
        TableCreator table = dbManager.schema.getTable(getType(Uri.EMPTY));
        return table == null ? null : table.getColumnNames();
    }
    
    /**
     * Puts "_id" before the mapper's keys, so keys [title, year] give [_id, title, year], then
     * creates both a stored table and an in-memory "_search" table with those columns.
     */
    protected String[] buildSchema(Page pager, DataAccessor data) {
        if (keysArray == null) {
            List<String> keysSet = new ArrayList<String>();
            keysSet.add("_id");
            keysSet.addAll(pager.getDataMapper().getKeys(data));
            keysArray = new String[keysSet.size()];
            keysSet.toArray(keysArray);
            dbManager.createTable(new TextTableCreator(getType(Uri.EMPTY), keysArray));
            dbManager.createTableInMemory(new TextTableCreator(getType(Uri.EMPTY)+"_search", keysArray));
        }
        return keysArray;
    }

    protected Cursor fromDataReader(DataAccessor json, String[] columns) {
        return CursorUtil.fromDataReader(json, columns);
    }

    /**
     * Sets the table's columns and creates it if needed, then inserts one row per item; values
     * always come through the spec list page's mapper, whichever page supplied the data.
     */
    protected void parseJSONArray(DataAccessor responses, String[] columns, boolean search, HashCursorTable writeTable) {
        writeTable.setKeys(columns);
        writeTable.createTableIfNotExist();
        DataMapper mapper = getSpec().getListPage().getDataMapper();
        for (int i = 0 ; i < responses.size(); i++) {
            DataAccessor object = responses.getItemAt(i);
            writeTable.insert(reduceToContentValues(object, columns, mapper));
        }
    }
    
    /**
     * Non-array content is skipped. Each row also stores the item's full JSON text in a "json"
     * column and, when a second table is given, is inserted there too.
     */
    protected void parseJSONArrayNoSql(DataAccessor responses, String[] columns, HashCursorTable writeTable, HashCursorTable otherTable, DataMapper mapper) {
        if (responses.isArray()) {
            writeTable.setKeys(columns);
            writeTable.createTableIfNotExist();
            for (int i = 0 ; i < responses.size(); i++) {
                DataAccessor object = responses.getItemAt(i);
                ContentValues values = reduceToContentValues(object, columns, mapper);
                values.put("json", object.toString());
                if (otherTable != null) {
                    otherTable.insert(values);
                }
                writeTable.insert(values);
            }
        }
    }

    /**
     * One entry per column, each value taken from the mapper, so the row has exactly the requested
     * columns.
     */
    protected static ContentValues reduceToContentValues(DataAccessor object, String[] columns, DataMapper mapper) {
        ContentValues values = new ContentValues();
        for (String key:columns) {
            values.put(key, mapper.get(key, object));
        }
        return values;
    }
    
    protected Spec getSpec() {
        loadSpecIfNecessary();
        return spec;
    }
    
    protected int getSpecResourceId() {
        return specResourceId;
    }
    
    /**
     * Reads the id from the spec, so it depends on the spec having loaded.
     */
    protected int getFilterXMLResourceId() {
        return getSpec().getFilterResourceId();
    }

    /**
     * Appends the built parameters to the request URL: "/items" with {a=1} gives "/items?a=1", and
     * "/items?x=1" gives "/items?x=1&a=1". A trailing "&" or a lone "?" is stripped. With
     * reload=true the cache entry for that final URL is dropped first. The parameters are also
     * handed to the executor separately.
     */
    protected RequestResult<DataAccessor> doRequest(RequestBuilder requestBuilder, Uri uri) {
        Request modifiedRequest = requestBuilder.build();
        String url = modifiedRequest.getUrl();
        Map<String, String> parameters = modifiedRequest.getParameters();
        if (!parameters.isEmpty()) {
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("&")) {
                url += "&";
            }
        } else if (url.endsWith("?")) {
            url = url.substring(0, url.length()-1);
        }
        Iterator<String> itr = parameters.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            url += key+"="+parameters.get(key)+"&";
        }
        if (url.endsWith("&")) {
            url = url.substring(0, url.length()-1);
        }
        if (uri.getBooleanQueryParameter("reload", false)) {
            requestExecutor.invalidateCache(url);
        }
        Map<String, String> headers = modifiedRequest.getHeaders();
        DataAccessor body = modifiedRequest.getBody();
        return requestExecutor.doRequest(url, body, parameters, headers);
    }

    // From DataSource; no need to implement these

    @Override
    public Cursor getData(Context context) { return null;}

    /**
     * Unused DataSource member here; always returns null.
     */
    @Override
    public Uri getUri() { return null;}

    /**
     * Subclass hook applied to list results read from the table and to the error fallback; returns
     * the cursor unchanged by default.
     */
    protected Cursor onCreateCursorForRequest(RequestResult<DataAccessor> result, Cursor cursor) {
        return cursor;
    }
}
