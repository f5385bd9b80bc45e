/*
 * Hosts a filter screen whose layout binder is found by spec name. onCreate builds the animation
 * provider, the filter delegate and the binder from the arguments; onActivityCreated starts the
 * delegate and registers this fragment for its callbacks. Loaded filters are kept by id and bound
 * into the view between the binder's startLoad and finishLoad calls.
 */
package com.priviza.android.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.priviza.android.content.FilterDelegate;
import com.priviza.android.filter.Filter;
import com.priviza.android.filter.FilterHost;
import com.priviza.android.filter.FilterUIBinder;
import com.priviza.android.parse.Specs;
import com.priviza.android.rumba.AnimationProvider;
import com.priviza.android.rumba.Rumba;

import java.util.HashMap;
import java.util.Map;

public class FilterFragment extends Fragment implements FilterDelegate.FilterCallbacks, FilterHost {

    /**
     * These keys differ from DetailFragment's "com.priviza." keys.
     */
    private static final String ARG_RESOURCE_NAME = "spec";
    private static final String ARG_URI = "uri";

    private FilterUIBinder layout;
    private FilterDelegate delegate;
    private AnimationProvider provider;

    /**
     * Keyed by filter id; a filter loaded again with the same id replaces the earlier one.
     */
    private Map<String, Filter> filters = new HashMap<>();

    public FilterFragment() {
    }

    public static FilterFragment newInstance(Uri uri, String specName) {

        Bundle args = new Bundle();

        args.putParcelable(ARG_URI, uri);
        args.putString(ARG_RESOURCE_NAME, specName);

        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null falls back to the fragment framework's default animation handling.
        return provider != null ? provider.createAnimation(getView(), enter) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        provider = Rumba.createAnimationProviderFromBundle(getArguments());
        // Subclasses can supply their own delegate type through onCreateFilterDelegate.
        delegate = onCreateFilterDelegate((Uri) getArguments().getParcelable(ARG_URI));
        layout =  Specs.getFilterLayout(getArguments().getString(ARG_RESOURCE_NAME));
        // isManualApply is read once here, so an override must return its value without depending
        // on later state.
        layout.setManualApply(isManualApply());
        layout.setFilterDelegate(delegate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        delegate.initialize(getContext(), getLoaderManager());
        delegate.setFilterCallbacks(this);
    }

    protected FilterDelegate onCreateFilterDelegate(Uri uri) {
        return new FilterDelegate(uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onCreate having set the binder, which the fragment lifecycle runs first.
        return inflater.inflate(layout.getId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layout.sendScreenView(getContext());
    }

    @Override
    public void onFilterLoaded(Filter filter) {
        this.filters.put(filter.getId(), filter);
        this.layout.bindFilter(this.getView(), filter);
    }

    protected boolean isFiltersEmpty() {
        return this.filters.isEmpty();
    }

    @Override
    public void onFilterLoadComplete() {
        layout.finishLoad();
    }

    @Override
    public void onFilterLoadStart() {
        layout.startLoad();
    }

    @Override
    public Filter getFilterById(String id) {
        // Returns null for an id that has not been loaded.
        return this.filters.get(id);
    }

    @Override
    public void setFilter(Filter filter) {
        // Passed to the binder, which decides whether the filter can be applied.
        layout.applyFilterIfPossible(filter);
    }

    protected void applyFilters() {
        layout.apply();
    }

    /**
     * Subclasses override this to change how the binder applies filters.
     */
    protected boolean isManualApply() {
        return false;
    }
}
