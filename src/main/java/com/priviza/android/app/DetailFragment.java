/*
 * Shows one item's detail page, whose layout comes from a spec page chosen by name. Creation runs
 * in lifecycle order: onCreate builds the content delegate from the uri argument, onCreateView
 * picks and inflates the layout and tells the delegate the page type, onViewCreated binds the
 * arguments and published fields into the view, and onActivityCreated wires the delegate to the
 * layout and starts loading. Loaded content and load errors come back through the delegate's
 * listener callbacks.
 */
package com.priviza.android.app;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.R;
import com.priviza.android.bind.BundleCursor;
import com.priviza.android.bind.Layout;
import com.priviza.android.content.DetailDelegate;
import com.priviza.android.coreux.ActionTriggers;
import com.priviza.android.dialog.DialogFactory;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.Page;
import com.priviza.android.model.Spec;
import com.priviza.android.parse.Specs;
import com.priviza.android.util.StringUtil;
import com.priviza.android.view.CircuitryLayoutInflaterFactory;

import java.util.Objects;

/**
 * This is the base class for detail views.
 */
public class DetailFragment extends DialogFragment implements DetailDelegate.OnContentLoadedListener {
    /**
     * Null when the spec has no matching page or layout; then no view is inflated and binding is
     * skipped.
     */
    private Layout layout;
    private DetailDelegate delegate;

    public DetailFragment() {
    }

    /**
     * Creates an instance of the given fragment class, falling back to the default one.
     */
    public static DetailFragment newInstance(Class<? extends DetailFragment> detailClass, Uri uri, String specName, String id) {
        Bundle args = new Bundle();

        args.putParcelable("com.priviza.uri", uri);
        args.putString("com.priviza.spec_name", specName);
        args.putString("com.priviza.id", id);

        DetailFragment fragment = null;

        // A class that cannot be instantiated, or any other failure creating it, is logged and
        // replaced by the base DetailFragment, so a fragment is always returned.
        try {
            if (detailClass != null) {
                fragment = detailClass.newInstance();
            } else {
                fragment = new DetailFragment();
            }
        } catch (Throwable t) {
            Logger.getGlobal().log("Slight issue using custom detail fragment; switching to standard issue", t);
            fragment = new DetailFragment();
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses the default detail fragment.
     * @param uri the content uri
     */
    public static DetailFragment newInstance(Uri uri, String specName, String id) {
        return newInstance(DetailFragment.class, uri, specName, id);
    }

    /**
     * Throws NullPointerException with this message when no arguments were set.
     */
    public final Bundle requireArguments() {
        return Objects.requireNonNull(this.getArguments(), "As a fragment of circuitry, this must have arguments.");
    }

    protected Bundle getPublishedFields() {
        return requireArguments().getBundle("published_fields");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView, which runs later, already calls setType on the
        // delegate.
        delegate = new DetailDelegate((Uri) requireArguments().getParcelable("com.priviza.uri"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and onViewCreated, so the layout and view are set by the time
        // they are passed on; the listener is registered before loadContent.
        delegate.initialize(requireContext(), getLoaderManager());
        delegate.setContentLoadedListener(this);
        delegate.setLayout(layout, (ViewGroup) getView(), this);
        delegate.setArguments(requireArguments());
        delegate.loadContent();

        // The toolbar is optional: it becomes the support action bar only when the layout has one
        // and the host is an AppCompatActivity.
        Toolbar toolbar = getView() != null ? (Toolbar) getView().findViewById(R.id.toolbar) : null;
        FragmentActivity a = getActivity();

        if (toolbar != null && a instanceof AppCompatActivity) {
            ((AppCompatActivity) a).setSupportActionBar(toolbar);
        }
    }

    /**
     * This creates the view from the layout of the spec's page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // newInstance does not store the resource id or page name, so they read as 0 and null
        // unless added elsewhere; a page name StringUtil rejects falls back to detail.
        int specResId = args.getInt("com.priviza.spec_res_id");
        String specName = args.getString("com.priviza.spec_name");
        String pageName = args.getString("com.priviza.page_name");

        if (!StringUtil.isUsable(pageName)) {
            pageName = "detail";
        }

        Spec spec = Specs.loadIfNecessary(inflater.getContext(), specName, specResId);
        this.delegate.setType(pageName);
        this.layout = chooseLayoutModel(spec, specName, pageName);
        View v = null;

        if (layout != null) {
            v = CircuitryLayoutInflaterFactory.getInstance(inflater).inflate(layout.getId(), container, false);
        }

        return v;
    }

    protected Layout chooseLayoutModel(Spec spec, String specName, String pageName) {
        Page page;

        // A loaded spec is searched directly; otherwise the page is looked up by page and spec
        // name.
        if (spec != null) {
            page = Specs.getPage(spec, pageName);
        } else {
            page = Specs.getPage(pageName, specName);
        }

        Layout layout = null;

        if (page != null) {
            layout = page.getLayout();
        }

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.layout == null) {
            return;
        }

        Bundle args = requireArguments();

        this.layout.bind(view, BundleCursor.create(args), this, args.getBundle("published_fields"));
        this.layout.setTransitionNames(view, args.getBundle("defaults"));
        this.layout.sendScreenView(getContext());
    }

    public boolean onBackPressed(AppCompatActivity activity) {
        boolean consumed = false;

        // Before onCreate there is no delegate, so the back press is reported as not consumed.
        if (delegate != null) {
            consumed = ActionTriggers.invokeReplacementBackAction(activity, this, delegate, requireArguments());
        }

        return consumed;
    }

    public void setItemId(String id) {
        this.delegate.setItemId(id);
    }

    /**
     * Does nothing here; subclasses such as AutoDetailFragment override it to show the loaded
     * cursor.
     */
    @Override
    public void onContentLoaded(Cursor c) {

    }

    @Override
    public void onLoadError(Throwable t, Cursor c) {
        // The error dialog is shown only while the fragment is visible, so errors arriving while
        // it is hidden are dropped.
        if (isVisible()) {
            DialogFactory.showErrorDialog(getContext(), c, t);
        }
    }
}
