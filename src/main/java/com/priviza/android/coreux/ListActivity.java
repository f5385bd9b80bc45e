/*
 * Hosts a list screen configured from the activity's manifest meta-data. onCreate reads that
 * meta-data once, copies it into the intent extras, picks the layout, adds optional header and
 * footer views, attaches a CellListFragment, binds spec layouts to fill publishedFields, and may
 * create a ListDelegate that loads cursors. Loaded cursors come back through the ListCallbacks
 * methods, are cached in data and forwarded to the fragment. Search text, clear-search, paging and
 * refresh requests go to the delegate when one exists, otherwise to the fragment. Back presses
 * pass through search, the fragment and a replacement back action before the default.
 */
package com.priviza.android.coreux;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.R;
import com.priviza.android.action.PublishedFieldsContainer;
import com.priviza.android.app.DetailFragment;
import com.priviza.android.bind.BindPassResult;
import com.priviza.android.bind.Layout;
import com.priviza.android.cell.CellListFragment;
import com.priviza.android.content.ListDelegate;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.filter.QueryParameter;
import com.priviza.android.model.Page;
import com.priviza.android.model.Spec;
import com.priviza.android.pager.DataPager;
import com.priviza.android.parse.Specs;
import com.priviza.android.search.CoreUXSearchFragment;
import com.priviza.android.util.PublishFieldUtil;

import java.util.Map;

/**
 * Receives list events from ListDelegate, page requests from DataPager and search text from
 * CoreUXSearchFragment, and exposes publishedFields as a PublishedFieldsContainer.
 */
public class ListActivity extends AppCompatActivity implements ListDelegate.ItemSelectedListener,
        ListDelegate.ListCallbacks, ListDelegate.RefreshCallback, DataPager.PagerListener, CoreUXSearchFragment.OnSearchListener, PublishedFieldsContainer {

    /**
     * Manifest meta-data, null until resolveMetaDataIfNecessary finds some; after that it is a
     * private copy with typed values.
     */
    Bundle metaData;

    /**
     * Most recent cursor from a load callback, kept so that a list fragment attached later can be
     * handed it.
     */
    private Cursor data;

    private ListDelegate listDelegate;

    /**
     * Cached spec name; while it is empty, getSpecName looks it up again on each call.
     */
    private String specName;

    private CellListFragment listFragment;

    private boolean isTablet;

    protected Bundle getMetaData() {
        return metaData;
    }

    protected Uri getContentUri() {
        // Works only because resolveMetaDataIfNecessary stored a parsed Uri under this key;
        // returns null when there is no meta-data or no such key.
        return resolveMetaDataIfNecessary() ? (Uri) metaData.getParcelable("com.priviza.uri") : null;
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // Passing false for force keeps any attribute the theme already sets, so the default style
        // fills only the unset values.
        super.onApplyThemeResource(theme, resid, first);
        // make sure we've applied the default styles for the StatusView
        theme.applyStyle(R.style.statusViewDefaultStyle, false);
    }

    /**
     * Loads meta-data lazily; when the activity declares none, or the lookup fails, metaData stays
     * null and every later call tries again.
     */
    protected boolean resolveMetaDataIfNecessary() {
        if (metaData == null) {
            try {
                metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    // A copy of its own: the package manager may hand back the same Bundle each time.
                    metaData = new Bundle(metaData);
                    if (metaData.containsKey("com.priviza.uri")) {
                        // Manifest values arrive as strings. This one is replaced in the copy by a
                        // parsed Uri so that getParcelable works later.
                        metaData.putParcelable("com.priviza.uri", Uri.parse(metaData.getString("com.priviza.uri")));
                    }
                    // Converts a manifest value that is not already a Boolean; Bundle.getString
                    // returns null for a non-String value, and parseBoolean of null gives false.
                    if (metaData.containsKey("com.priviza.bind_with_activity") && !(metaData.get("com.priviza.bind_with_activity") instanceof Boolean)) {
                        metaData.putBoolean("com.priviza.bind_with_activity", Boolean.parseBoolean(metaData.getString("com.priviza.bind_with_activity")));
                    }
                    // Merges the meta-data into the intent extras, so code reading
                    // getIntent().getExtras(), such as the bind calls and the delegate arguments,
                    // sees the manifest values too.
                    getIntent().putExtras(metaData);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData != null;
    }

    protected String getSpecName() {
        if (TextUtils.isEmpty(specName)) {
            // The intent extra wins; once meta-data has been merged into the extras, a spec name
            // declared in the manifest also arrives this way.
            specName = getIntent().getStringExtra("com.priviza.spec_name");
            if (TextUtils.isEmpty(specName) && resolveMetaDataIfNecessary()) {
                // With no com.priviza.spec_res_id key, getInt yields 0.
                Spec spec = Specs.loadIfNecessary(ListActivity.this, "", metaData.getInt("com.priviza.spec_res_id"));
                if (spec != null) {
                    specName = spec.getResourceName();
                }
            }
        }
        return specName;
    }

    protected CellListFragment getListFragment() {
        return listFragment;
    }

    protected ListDelegate getListDelegate() {
        return listDelegate;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupSearchIfNecessary(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.search) {
            handled = true;
            showSearch();
        }
        // Only the search item is consumed here; every other item goes to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    private void setupSearchIfNecessary(Menu menu) {
        // Reads the field without resolving it, relying on onCreate having resolved meta-data
        // first; the item is added only when the activity declares a searchable configuration.
        if (metaData != null && metaData.containsKey("android.app.searchable")) {
            menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.search)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setIcon(R.drawable.ic_search_black_24px);
        }
    }

    protected int getPageSpec() {
        // Zero means no page spec, and onCreate then skips the asynchronous bind.
        return resolveMetaDataIfNecessary() ? metaData.getInt("com.priviza.page_spec") : 0;
    }

    protected String getPageName() {
        String pageName = resolveMetaDataIfNecessary() ? metaData.getString("com.priviza.page_name") : null;
        // "list" is the default, and setupSpecs then uses the spec's list page.
        if (TextUtils.isEmpty(pageName)) {
            pageName = "list";
        }
        return pageName;
    }

    protected int getLayoutId() {
        int layoutId = resolveMetaDataIfNecessary() ? metaData.getInt("com.priviza.layout") : 0;
        // Zero covers both a missing key and absent meta-data.
        if (layoutId == 0) {
            layoutId = R.layout.activity_list;
        }
        return layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: the layout id, content Uri, search menu and intent extras used below
        // all depend on the resolved meta-data.
        resolveMetaDataIfNecessary();

        setContentView(getLayoutId());

        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
        }

        // A custom layout needs a top_container (and a bottom_container below) whenever the
        // matching hook returns a view, because addView is called on the result of this lookup.
        ViewGroup topContainer = (ViewGroup) findViewById(R.id.top_container);
        View headerView = onCreateHeaderView(getLayoutInflater(), topContainer, savedInstanceState);
        if (headerView != null) {
            topContainer.addView(headerView);
        }

        ViewGroup bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        View footerView = onCreateFooterView(getLayoutInflater(), bottomContainer, savedInstanceState);
        if (footerView != null) {
            bottomContainer.addView(footerView);
        }

        setupFragments();

        if (getPageSpec() != 0) {
            // Binds the page-spec layout once it has loaded; the callback replaces publishedFields
            // and, if a delegate exists by then, wires action triggers to it.
            Specs.asyncBind(this, this, getPageSpec(), layout -> {
                layout.bind(ListActivity.this, getIntent().getExtras(), ListActivity.this);
                publishedFields = PublishFieldUtil.extractFields(layout, getIntent().getExtras());
                BindPassResult bindPassResult = layout.bind(ListActivity.this, getIntent().getExtras(), ListActivity.this);
                ListDelegate listDelegate = getListDelegate();
                if (listDelegate != null) {
                    ActionTriggers.bindActivityTriggers(listDelegate, bindPassResult, publishedFields);
                }
            });
        }

        setupSpecs();

        // A delegate is made when no list fragment exists or a subclass asks for one through
        // shouldCreateDelegate; otherwise loading, search and paging fall to the fragment.
        if (listFragment == null || shouldCreateDelegate()) {
            listDelegate = new ListDelegate(getContentUri());
            listDelegate.setType(getPageName());
            listDelegate.setArguments(getIntent().getExtras());
            listDelegate.initialize(this, getSupportLoaderManager());
            listDelegate.setListCallbacks(this);
        }
    }

    protected void setupSpecs() {
        Spec spec = Specs.loadIfNecessary(this, getSpecName(), 0);
        if (spec != null) {
            String pageName = getPageName();
            // A page name other than empty or "list" selects that named page; otherwise the spec's
            // list page is used. Example: page_name "favorites" leads to
            // spec.getPage("favorites").
            Page page = !TextUtils.isEmpty(pageName) && !"list".equals(pageName) ? spec.getPage(pageName) : spec.getListPage();
            if (page != null) {
                Layout layout = page.getLayout();
                if (layout != null) {
                    // The extracted fields replace publishedFields and are passed to bind in place
                    // of the raw intent extras.
                    publishedFields = PublishFieldUtil.extractFields(layout, getIntent().getExtras());
                    BindPassResult bindPassResult = layout.bind(this, publishedFields, this);
                    ListDelegate listDelegate = getListDelegate();
                    if (listDelegate != null) {
                        ActionTriggers.bindActivityTriggers(listDelegate, bindPassResult, publishedFields);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each handler gets a chance in turn: an open search is closed, then the list fragment,
        // then a replacement back action built from the published fields; only when all of them
        // decline does the default back behaviour run.
        boolean closed = CoreUXSearchFragment.closeIfVisible(this);
        if (!closed && listFragment != null) {
            closed = listFragment.onBackPressed(this);
        }
        if (!closed) {
            ListDelegate listDelegate = getListDelegate();
            if (listDelegate != null) {
                closed = ActionTriggers.invokeReplacementBackAction(this, listFragment, listDelegate, getPublishedFields());
            }
        }
        if (!closed) {
            super.onBackPressed();
        }
    }

    protected void showSearch() {
        // Layouts without a search_layer host the search UI in top_layer.
        int hostId = findViewById(R.id.search_layer) != null ? R.id.search_layer : R.id.top_layer;

        CoreUXSearchFragment.show(getSupportFragmentManager(), getContentUri(), hostId, "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Lets the search fragment act on a new intent delivered to this running activity.
        CoreUXSearchFragment.handleIntentIfNecessary(getSupportFragmentManager(), intent);
    }

    /**
     * Clears the current search and reloads the list.
     *
     * @param view The View that was clicked. (This field is ignored.)
     */
    public void clearSearch(View view) {
        // Empty query parameters reset the search; the delegate, when present, takes precedence
        // over the fragment, as in onSearch.
        if (listDelegate != null) {
            listDelegate.reloadDataWithParameter(new QueryParameter("", ""));
        } else if (listFragment != null) {
            listFragment.reloadDataWithParameter(new QueryParameter("", ""));
        }
    }

    protected void setupFragments() {
        // After recreation the fragment manager has already restored the old fragment, so this
        // lookup finds it and no new one is built.
        listFragment = (CellListFragment) getSupportFragmentManager().findFragmentById(R.id.list);
        if (listFragment == null) {
            showList(null);
        }
    }

    protected CellListFragment onCreateListFragment() {
        return new CellListFragment.Builder().build();
    }

    private CellListFragment createListFragment() {
        // A subclass may return null from onCreateListFragment, and then no list is shown.
        CellListFragment fragment = onCreateListFragment();
        if (fragment != null) {
            Bundle b = fragment.getArguments();
            if (b == null) {
                b = new Bundle();
                fragment.setArguments(b);
            }
            // Subclass arguments go in first, so the spec name and published fields written next
            // override any equal keys.
            onCreateListArguments(b);
            // On a first onCreate this runs from setupFragments, before setupSpecs has refreshed
            // publishedFields.
            b.putString("com.priviza.spec_name", getSpecName());
            b.putAll(publishedFields);
        }
        return fragment;
    }

    protected void onCreateListArguments(Bundle b) {
    }

    protected boolean shouldCreateDelegate() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases this activity's reference to the last cursor; nothing here closes it.
        data = null;
    }

    @Override
    public void onSearch(String searchText) {
        if (listDelegate != null) {
            listDelegate.reloadDataWithParameter(new QueryParameter(searchText));
        } else if (listFragment != null) {
            listFragment.reloadDataWithParameter(new QueryParameter(searchText));
        }

        // Runs whichever receiver handled the search; subclasses override this hook to show a
        // header.
        showSearchResultsHeader(searchText);
    }

    protected void showSearchResultsHeader(String searchText) {
        // can be overridden by sub-classes
    }

    /**
     * Shared by spec binding, the list fragment arguments and getPublishedFields; setupSpecs and
     * the async bind replace the Bundle rather than changing it in place.
     */
    Bundle publishedFields = new Bundle();

    @Override
    public Bundle getPublishedFields() {
        return publishedFields;
    }

    public void showList(View view) {
        // Skips creation when a fragment already sits in R.id.list, so a restored list keeps its
        // state.
        if (getSupportFragmentManager().findFragmentById(R.id.list) == null) {
            listFragment = createListFragment();
            if (listFragment != null) {
                if (metaData != null) {
                    // createListFragment always attaches an arguments Bundle, so requireArguments
                    // does not throw here; meta-data is merged last and overrides any equal keys.
                    listFragment.requireArguments().putAll(metaData);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.list, listFragment, "list").commit();
            }
        }
    }

    @Override
    public void onAttachFragment(final Fragment fragment) {
        // Posting to the list view defers the hand-off until after the attach, then passes the
        // last cached cursor, which is null if no load has finished yet.
        if (!isTablet && listFragment == fragment) {
            findViewById(R.id.list).post(new Runnable() {
                @Override
                public void run() {
                    listFragment.onListLoaded(data);
                }
            });
        }
    }

    @Override
    public void onItemSelected(Cursor cell) {
        // Opens the detail screen only when the spec defines a detail layout; the item id is read
        // from the selected cursor row.
        if (Specs.getDetailLayout(getSpecName()) != null) {
            startActivity(DetailActivity.createIntent(this, getContentUri(), getDetailFragmentClass(), getSpecName(), new BasicReader(cell).getId()));
        }
    }

    protected Class<? extends DetailFragment> getDetailFragmentClass() {
        return DetailFragment.class;
    }

    @Override
    public void onListLoadFailed(Throwable error) {
        // Shows the error's message briefly, anchored to the whole window.
        Snackbar.make(getWindow().getDecorView(), error.getMessage(), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onListLoaded(Cursor cursor) {
        // The cursor is cached even when no fragment is added yet, so onAttachFragment can deliver
        // it later.
        data = cursor;

        if (listFragment != null && listFragment.isAdded()) {
            listFragment.onListLoaded(cursor);
        }
    }

    @Override
    public void onListLoaded(Cursor cursor, Map<String, Object> metaData) {
        // Same as the single-argument version, but also forwards the metadata map to the fragment.
        data = cursor;

        if (listFragment != null && listFragment.isAdded()) {
            listFragment.onListLoaded(cursor, metaData);
        }
    }

    @Override
    public void onListDestroyed() {
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.onListDestroyed();
        }
    }

    @Override
    public void refreshList() {
        listDelegate.reload();
    }

    @Override
    public void onPageRequested(int pageNumber, Object pageToken, Uri nextPageUri) {
        // Only the page number is passed on; the token and the next-page Uri are not used here.
        listDelegate.loadContent(pageNumber);
    }

    /**
     * Hook for subclasses; a non-null view is added to bottom_container in onCreate.
     */
    protected View onCreateFooterView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Hook for subclasses; a non-null view is added to top_container in onCreate.
     */
    protected View onCreateHeaderView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }
}
