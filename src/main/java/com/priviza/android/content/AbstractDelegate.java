package com.priviza.android.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.priviza.android.action.Action;
import com.priviza.android.bind.ActionOnClickListener;
import com.priviza.android.bind.ConditionalLayout;
import com.priviza.android.bind.Layout;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.model.Page;
import com.priviza.android.parse.Specs;
import com.priviza.android.util.Alias;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a primary cursor under getId() plus one loader per required uri, acting as the callbacks
 * for all of them, and binds the layout once the data is in.
 */
public abstract class AbstractDelegate implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Original uri for the delegate.
     */
    protected Uri uri;

    private WeakReference<Action> backPressActionRef;

    /**
     * Notified when loading data fails.
     */
    interface ErrorListener {
        /**
         * Sub classes of {@link AbstractDelegate} should call this method if an
         * error occurs during a data request or extraction.
         *
         * @param error   The error that occurred.
         * @param cursor  The cursor associated with the error.
         */
        void onLoadError(Throwable error, Cursor cursor);
    }

    public AbstractDelegate(Uri uri) {
        // Starts with an empty reference so getBackPressAction needs no null check. The action is
        // held weakly and can be collected.
        backPressActionRef = new WeakReference<Action>(null);
        this.uri = uri;
    }

    /**
     * Indicates if the app is running as an instant app.
     */
    private boolean isInstantApp;
    /**
     * Application context of the component using this delegate.
     */
    private Context context;
    /**
     * The resolver proxy used to execute data requests.
     */
    private ResolverProxy resolver;
    /**
     * Manager for keep track of requested data.
     */
    private LoaderManager manager;
    /**
     * Keeps track of the original request and its parameters when the screen
     * was first instantiated.
     */
    private Bundle bundle = new Bundle();
    /**
     * Simple key value representations of data fields.
     */
    private Bundle publishedFields = new Bundle();
    /**
     * Type of delegate used.
     */
    private String type = getClass().getSimpleName().toLowerCase().replace("delegate", "");
    /**
     * Indicates if the delegate is being in the process of pulling data.
     */
    private boolean loading;
    /**
     * Layout associated with data bound to it.
     */
    private Layout layout;
    /**
     * View that initially rendered by the layout.
     */
    private ViewGroup rootView;
    /**
     * Extra information that is passed between components in the view system.
     */
    private Object actionDelegate;
    /**
     * Specification associated with this delegate.
     */
    private Page page;
    /**
     * Data from all relevant sources
     */
    private Map<String, Cursor> cursorMap;
    /**
     * Id based mappings from the specified "requires" key
     */
    private SparseArray<String> requiredUriNames;
    /**
     * Required Uris specified by the package file
     */
    private Map<String,Uri> requiredUris;
    /**
     * Keyed by the hashCode of each required name, like requiredUriNames; both are created
     * together in loadRequiredUris.
     */
    private SparseArray<Uri> requiredUrisHashes;
    /**
     * Namespace for the primary data
     */
    private String namespace = "this";
    /**
     * Action listeners
     */
    protected List<ActionOnClickListener> listeners;

    /**
     *
     * @return true if application is used in instant apps mode.
     */
    public boolean isInstantApp() {
        return isInstantApp;
    }

    /**
     * @return The original uri used to create this delegate.
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * @return the application context
     */
    protected Context getContext() {
        return context;
    }

    /**
     * @return the resolver proxy used to access specified data source
     */
    protected ResolverProxy getResolver() {
        return resolver;
    }

    /**
     * @return the loader manager assigned this delegate
     */
    protected LoaderManager getLoaderManager() {
        return manager;
    }

    /**
     * Links a page to the delegate. This overrides resolving of a delegate
     * from the page name
     *
     * @param page Pre parsed page object
     */
    public void setPage(Page page) {
        this.page = page;
        // A null page keeps whatever required uris were set before.
        if (this.page != null) {
            this.requiredUris = page.getRequiredUris();
        }
    }

    /**
     * Initialize the delegate and kick off URI resolution
     *
     * @param context The context where the delegate is used
     * @param manager Loader manager object
    */
    public void initialize(Context context, LoaderManager manager) {
        // Only the application context is kept; the given context is still used for instant-app
        // detection, page resolution and the calling component.
        this.context = context.getApplicationContext();
        this.manager = manager;
        this.resolver = ResolverFactory.create(this.context);
        this.isInstantApp = InstantAppsUtil.isInstantApp(context);
        // A page set before initialize takes precedence over resolving one from the uri.
        if (page == null){
            setPage(resolvePage(context));
        }
        // Page resolution runs before calling_component is appended, so getType sees the uri
        // without it. Loaders start only after it is appended.
        addCallingComponent(context);
        loadContent();
        loadRequiredUris();
    }

    /**
     * @return the specification associated to this layout.
     */
    public Page getPage() {
        return page;
    }

    /**
     * The spec name falls back from the uri fragment to the page_name argument, then to the type.
     * E.g. a class named ListDelegate with neither set resolves "list".
     */
    protected Page resolvePage(Context context) {
        String contentType = ResolverFactory.create(context).getType(getUri());
        String specName = getUri().getFragment();
        // in case no fragment is specified, check for passed model names
        if (TextUtils.isEmpty(specName)) {
            specName = bundle.getString("com.priviza.page_name");
        }
        if (TextUtils.isEmpty(specName)) {
            specName = getType();
        }
        return Specs.getPage(specName, contentType);
    }

    public void setBackPressAction(Action backPressAction) {
        this.backPressActionRef = new WeakReference<Action>(backPressAction);
    }

    public Action getBackPressAction() {
        return backPressActionRef.get();
    }

    protected void markStartLoadingBegan() {
        this.loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    protected void markLoadingEnded() {
        this.loading = false;
    }

    /**
     * Overridden so data can be reloaded properly.
     *
     * @param args The arguments supplied with reload
     */
    public void setArguments(Bundle args) {
        // Identity check against the shared empty bundle; null or Bundle.EMPTY leaves the current
        // arguments in place.
        if (args == null || args == Bundle.EMPTY) {
            return;
        }
        this.namespace = args.getString("namespace", "this");
        // The caller's bundle is kept. If it carries published_fields, those are adopted;
        // otherwise the current fields are stored into it.
        this.bundle = args;
        Bundle fields = this.bundle.getBundle("published_fields");
        if (fields != null) {
            publishedFields = fields;
        } else {
            this.bundle.putBundle("published_fields", publishedFields);
        }
        // evaluate available configured fields
        if (page != null && page.getPublishedFields() != null) {
            for (Alias alias : page.getPublishedFields()) {
                // Fields already published win; only missing aliases are filled from plain
                // arguments.
                if (!publishedFields.containsKey(alias.alias)) {
                    String value = args.getString(alias.value);
                    if (value != null) {
                        publishedFields.putString(alias.alias, value);
                    }
                }
            }
        }
    }

    /**
     * @return The original arguments associated with this fragment.
     */
    protected Bundle getArguments() {
        return bundle;
    }

    public String getType() {
        return type;
    }

    /**
     * Update set of configured published fields
     *
     * @param cursor data available cursor to take values from
     */
    protected void updatePublishedFields(Cursor cursor) {
        if (page != null && page.getPublishedFields() != null){
            for (Alias name : page.getPublishedFields()) {
                // Dotted values refer to a required uri's data and are handled by the loader
                // overload.
                if (!name.value.contains(".")) {
                    int index = cursor.getColumnIndex(name.value);
                    if(index!=-1) {
                        publishedFields.putString(name.alias, cursor.getString(index));
                    }
                }
            }
        }
    }

    /**
     * Refreshes the field values that can be refreshed. Useful when delegate
     * shares the data model.
     *
     * @param cursor The data.
     */
    protected void updatePublishedFields(Loader<Cursor> loader, Cursor cursor) {
        if (page != null && page.getPublishedFields() != null){
            // Strips the loader's name prefix. E.g. alias value "user.name" from the loader named
            // "user" looks up column "name". Expects an id registered by loadRequiredUris.
            String namespace = requiredUriNames.get(loader.getId()) + ".";
            for (Alias name : page.getPublishedFields()) {
                int index = name.value.startsWith(namespace)
                        ? cursor.getColumnIndex(name.value.substring(namespace.length())) : -1;
                if (index != -1) {
                    publishedFields.putString(name.alias, cursor.getString(index));
                }
            }
            // Listeners get the refreshed fields.
            if (listeners != null) {
                for (ActionOnClickListener listener : listeners) {
                    // make sure actions have access to published fields
                    listener.setPublishedFields(publishedFields);
                }
            }
        }
    }

    /**
     * Gets the adjusted Uri that has applicable parameters based on state.
     *
     * @param newOptions Optional arguments for Uri
     * @return the Uri including modifier and reload url flags.
     */
    protected Uri getAdjustedUri(Bundle newOptions) {
        // A null newOptions returns getUri() as is. The reload parameter is always "true", and
        // only String published fields become query parameters.
        Uri realUri = getUri();
        if (newOptions != null) {
            Uri.Builder builder = realUri.buildUpon();
            if (newOptions.containsKey("modifier")) {
                builder.appendQueryParameter("modifier", newOptions.getString("modifier"));
            }
            if (newOptions.containsKey("reload")) {
                builder.appendQueryParameter("reload", "true");
            }
            // process published fields
            Bundle fields = newOptions.getBundle("published_fields");
            if (fields != null) {
                for(String key : fields.keySet()) {
                    Object value = fields.get(key);
                    if (value instanceof String) {
                        builder.appendQueryParameter(key, (String) value);
                    }
                }
            }
            realUri = builder.build();
        }
        return realUri;
    }

    /**
     * Adds a calling component parameter that is of class type of the parameter
     *
     * @param calling Context of which a class will be added as a calling component
     */
    protected void addCallingComponent(Context calling) {
        // Appends, so each call adds another calling_component parameter.
        uri = uri.buildUpon()
                .appendQueryParameter("calling_component", calling.getClass().getName())
                .build();
    }

    /**
     * Tells the loader manager to load/reload content.
     */
    public void loadContent() {
        // The flag is set even without a manager; reload() then does nothing until
        // markLoadingEnded runs.
        markStartLoadingBegan();
        if (manager != null) {
            // initLoader reuses an existing loader with this id instead of starting over;
            // restartLoaderWith forces a new load.
            manager.initLoader(getId(), getArguments(), this);
        }
    }

    /**
     * Tells the loader manager to load/reload associated data requirements.
     */
    public void loadRequiredUris() {
        if (requiredUris != null) {
            if (requiredUrisHashes == null) {
                requiredUrisHashes = new SparseArray<Uri>();
                requiredUriNames = new SparseArray<String>();
            }
            for ( String name : requiredUris.keySet()) {
                // Loader ids are the names' hash codes; they must not collide with each other or
                // with getId().
                int id = name.hashCode();
                requiredUrisHashes.put(id, requiredUris.get(name));
                requiredUriNames.put(id, name);
                // Requires initialize to have set the manager.
                manager.initLoader(id, null, this);
            }
        }
    }

    /**
     * Destroy the loader. Only used when a new loader needs to be created in
     * place of an existing one.
     */
    public void destroy() {
        LoaderManager manager = getLoaderManager();
        if (manager != null) {
            manager.destroyLoader(getId());
        }
    }

    /**
     * Creates a loader for a required uri, or lets the subclass create the
     * loader for the delegate's own data.
     *
     * @param id   Loader id.
     * @param args Loader arguments.
     * @return the loader for the given id
     */
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Until loadRequiredUris has run, every id goes to the subclass; after it, ids other than
        // getId() get a CursorLoader on their mapped uri.
        if(id != getId() && requiredUrisHashes != null){
            return new CursorLoader(context, requiredUrisHashes.get(id), null, null, null, null);
        }else {
            return onCreateDelegateLoader(id, args);
        }
    }

    abstract Loader<Cursor> onCreateDelegateLoader(int id, Bundle args);

    /**
     * Marks loading as ended when the loader is reset.
     *
     * @param loader The loader being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d("Loader", "RESET");
        markLoadingEnded();
    }

    private Bundle buildReloadBundle() {
        // reload flag plus the original arguments
        Bundle bundle = new Bundle();
        bundle.putBoolean("reload", true);
        // The original arguments are copied after the reload flag, so an argument named reload
        // overwrites it.
        if (this.bundle != Bundle.EMPTY) {
            bundle.putAll(this.bundle);
        }
        return bundle;
    }

    /**
     * Tells the loader manager to reload data.
     */
    public void reload() {
        // A plain reload is skipped while loading; reloadDataWithModifier restarts regardless.
        if (!isLoading()) {
            restartLoaderWith(buildReloadBundle());
        }
    }

    /**
     * Reloads data with the supplied request modifier.
     *
     * @param modifier Modifier added to the reload arguments
     */
    public void reloadDataWithModifier(RequestModifier modifier) {
        Bundle bundle = buildReloadBundle();
        bundle.putString("modifier", modifier.toString());
        restartLoaderWith(bundle);
    }

    protected void restartLoaderWith(Bundle bundle) {
        LoaderManager manager = getLoaderManager();
        if (manager != null) {
            manager.restartLoader(getId(), bundle, this);
        }
    }

    /**
     * Call reload data and Add another parameter into list of parameters.
     *
     * @param parameter New parameter or modified parameter.
     */
    public void reloadDataWithParameter(Parameter parameter) {
        // The update is always sent; the reload after it is skipped if a load is in progress.
        resolver.update(getUri(), parameter.toContentValues(), null);
        reload();
    }

    /**
     * Sets layout involved with rendering the actual data
     *
     * @param layout        Layout.
     * @param rootView      Root view.
     * @param actionDelegate Info sent to the child views.
     */
    public void setLayout(Layout layout, ViewGroup rootView, Object actionDelegate) {
        this.layout = layout;
        this.rootView = rootView;
        this.actionDelegate = actionDelegate;
    }

    /**
     * The primary cursor goes under both the namespace and "this", so with the default namespace
     * it takes one map entry.
     */
    protected void addData(int id,Cursor cursor){
        if (cursorMap == null) {
            cursorMap = new HashMap<String,Cursor>();
        }
        if (id == getId()) {
            cursorMap.put(namespace, cursor);
            cursorMap.put("this", cursor);
        }else{
            cursorMap.put(requiredUriNames.get(id),cursor);
        }
    }

    /**
     * A ConditionalLayout gets its state only once every cursor has arrived: the primary plus one
     * per required uri, e.g. three entries for two required uris. A non-default namespace adds a
     * second entry for the primary cursor. Other layouts bind only when the primary loader
     * delivers.
     */
    protected void updateStateAndBind(int id) {
        if (layout instanceof ConditionalLayout) {
            // check current size
            if (requiredUrisHashes == null || cursorMap.size()
                    == requiredUrisHashes.size() + ("this".equals(namespace) ? 1 : 2)) {
                ((ConditionalLayout) layout).setRootView(rootView);
                ((ConditionalLayout) layout).setTransitionAction( () -> bind(cursorMap.get(namespace)) );
                // Root view and transition action are set before setState so they are in place
                // when the state applies.
                layout.setState(cursorMap);
            }
        } else if (id == getId()) {
            bind(cursorMap.get(namespace));
        }
    }

    /**
     * Associate a cursor with data and rebind its layout.
     *
     * @param cursor The data.
     */
    protected void bind(Cursor cursor) {
        // Binding waits until layout, root view and cursor all exist. Listeners are refreshed
        // after each bind, so updatePublishedFields reaches the current set.
        if (layout != null && rootView != null && cursor != null) {
            layout.bind(rootView, cursor, actionDelegate, publishedFields);
            listeners = layout.getActionListeners();
        }
    }

    /**
     * Override Defined Type
     * @param type The type name for the view
     */
    public void setType(String type) {
        this.type = type;
    }

    protected int getId() {
        // Id of the primary loader; required-uri loader ids must differ from it.
        return 0;
    }

}
