package com.priviza.android.coreux;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.priviza.android.R;
import com.priviza.android.cell.CellListFragment;
import com.priviza.android.common.Result;
import com.priviza.android.content.RequestExecutorFactory;
import com.priviza.android.model.Page;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.parse.Specs;
import com.priviza.android.tab.TabDelegateFragment;
import com.priviza.android.util.StringUtil;
import com.priviza.android.view.CircuitryLayoutInflaterFactory;

/**
 * An {@link Activity} implementation that supports loading a {@link com.priviza.android.bind.Layout}
 * and attaching it in the {@link Activity}'s layout. The main benefit for this {@link Activity} is that
 * it can compose lists and tabs from different parsed spec files and show them in the much
 * the same way.
 */
public class PageActivity extends AppCompatActivity {

    private Bundle metaData;

    private LayoutInflater layoutInflater;

    /**
     * Same merging as ListActivity: the Uri is parsed, the Boolean is normalised, and everything
     * is copied into the intent extras.
     */
    protected boolean resolveMetaDataIfNecessary() {
        if (metaData == null) {
            try {
                metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    if (metaData.containsKey("com.priviza.uri")) {
                        metaData.putParcelable("com.priviza.uri", Uri.parse(metaData.getString("com.priviza.uri")));
                    }
                    if (metaData.containsKey("com.priviza.bind_with_activity") && !(metaData.get("com.priviza.bind_with_activity") instanceof Boolean)) {
                        metaData.putBoolean("com.priviza.bind_with_activity", Boolean.parseBoolean(metaData.getString("com.priviza.bind_with_activity")));
                    }
                    getIntent().putExtras(metaData);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resolveMetaDataIfNecessary();

        String pageName = getIntent().getStringExtra("com.priviza.page_name");
        Result<Page> cachedPageResult = null;
        Result<Page> pageResult = null;

        // A page cached by name is tried first. The spec XML is loaded only when there is no name
        // or no page is cached under it.
        if (StringUtil.isUsable(pageName)) {
            final Page cachedPage = Specs.getPageByName(pageName);
            cachedPageResult = new Result<Page>(cachedPage);
        }

        if (cachedPageResult == null || !cachedPageResult.isSuccess()) {
            // getPageXMLResId may return -1 when no spec id is declared.
            pageResult = Specs.loadPage(PageActivity.this, getPageXMLResId(), createRequestExecutor());
        } else {
            pageResult = cachedPageResult;
        }

        // A failed load, or a page that is neither a list nor tabs, leaves the activity with no
        // content view.
        if (pageResult.isSuccess()) {
            Page pageResultResult = pageResult.getResult();
            if (pageResultResult.isList()) {
                // A layout id of 0 or less means no custom layout, so activity_list is used.
                if (pageResultResult.getLayout() != null && pageResultResult.getLayout().getId() > 0) {
                    setContentView(pageResultResult.getLayout().getId());
                } else {
                    setContentView(R.layout.activity_list);
                }

                showList(pageResultResult);
            } else if (pageResultResult.isTabs()) {
                setContentView(R.layout.activity_detail);
                showTabs(pageResultResult);
            }
        }
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resId, boolean first) {
        super.onApplyThemeResource(theme, resId, first);

        // make sure we've applied the default styles for the StatusView
        theme.applyStyle(R.style.statusViewDefaultStyle, false);

        theme.applyStyle(R.style.tabsDefaultStyle, false);
    }

    @Override
    public Object getSystemService(String name) {
        Object result = super.getSystemService(name);
        if (result instanceof LayoutInflater) {
            if (layoutInflater != null) {
                result = layoutInflater;
            } else {
                result = CircuitryLayoutInflaterFactory.getInstance((LayoutInflater) result);
                layoutInflater = (LayoutInflater) result;
            }
        }
        return result;
    }

    protected void showList(Page pageResult) {
        // NOTE: Don't do anything if this activity has already been created...this avoids
        // re-creating the list fragment with the default state.
        if (getSupportFragmentManager().findFragmentById(R.id.list) == null) {
            CellListFragment listFragment = createListFragment(pageResult);
            if (listFragment != null) {
                if (metaData != null) {
                    // createListFragment always sets arguments. Meta-data overrides the page name
                    // placed there earlier.
                    listFragment.getArguments().putAll(metaData);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.list, listFragment, "list").commit();
            }
        }
    }

    protected void showTabs(Page pageResult) {
        // NOTE: Don't do anything if this activity has already been created...this avoids
        // re-creating the tab fragment with the default state.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            Fragment delegateFragment = new TabDelegateFragment();
            delegateFragment.setArguments(new Bundle());
            if (metaData != null) {
                delegateFragment.getArguments().putAll(metaData);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, delegateFragment, "tabs").commit();
        }
    }

    protected CellListFragment onCreateListFragment() {
        return new CellListFragment.Builder().build();
    }

    private CellListFragment createListFragment(Page pageResult) {
        CellListFragment fragment = onCreateListFragment();
        if (fragment != null) {
            Bundle b = fragment.getArguments();
            if (b == null) {
                b = new Bundle();
                fragment.setArguments(b);
            }
            // Set before the hook so that onCreateListArguments can override it.
            b.putString("com.priviza.page_name", pageResult.getName());
            onCreateListArguments(b);
        }
        return fragment;
    }

    protected void onCreateListArguments(Bundle b) {
    }

    /**
     * Hook subclasses can use to supply the resource ID of the spec XML for this page.
     * @return The spec's resource ID, or -1 if none is declared.
     */
    protected int getPageXMLResId() {
        // When the activity has meta-data only that is read, even if it lacks the key and the
        // intent carries one.
        return metaData != null ? metaData.getInt("com.priviza.spec_res_id", -1) : getIntent().getIntExtra("com.priviza.spec_res_id", -1);
    }

    /**
     * Creates the request executor to use when fetching data for parsing.
     * @return The request executor to use.
     */
    protected RequestExecutor createRequestExecutor() {
        return RequestExecutorFactory.getFactory().create(this).executor;
    }
}
