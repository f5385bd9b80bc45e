/*
 * Loads a list cursor through the LoaderManager and hands the result to ListCallbacks. loadContent
 * with an offset writes that offset to the provider with update and then forces the existing
 * loader to reload. The paging flag stops that reload from clearing the current list.
 * onCreateDelegateLoader picks the loader type and attaches any form action from the page.
 * onLoadFinished unwraps the cursor and routes it to the loaded or failed callback.
 */
package com.priviza.android.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.form.FormActionInfo;
import com.priviza.android.form.FormSubmitter;
import com.priviza.android.model.Page;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.ErrorUtil;

import java.util.Map;

/**
 * A ContentDelegate Model which returns a list of Models.
 */
public class ListDelegate extends AbstractDelegate {
    private ListCallbacks callbacks;
    private ItemSelectedListener listener;
    private boolean paging;
    /**
     * Offsets the loader id so that several delegates can share one LoaderManager. For example, a
     * mask of 0 gives id 2 and a mask of 100 gives id 102.
     */
    private final int idMask;

    public ListDelegate(Uri uri) {
        this(uri, 0);
    }

    public ListDelegate(Uri uri, int idMask) {
        super(uri);

        this.idMask = idMask;
    }

    @Override
    public void initialize(Context context, LoaderManager loaderManager) {
        super.initialize(context, loaderManager);

        // The listener is set only when the context implements ItemSelectedListener. Otherwise it
        // stays null.
        if (context instanceof ItemSelectedListener) {
            listener = (ItemSelectedListener) context;
        }
    }

    /**
     * Loads the next set of data.
     *
     * @param newOffset The amount to set the offset to.
     */
    public void loadContent(int newOffset) {
        markStartLoadingBegan();
        // The flag is set before the reload and is cleared in onLoadFinished only when a cursor
        // and callbacks are both present.
        paging = true;

        Log.d("ListDelegate", "loading page " + newOffset);
        ContentValues values = new ContentValues();
        values.put("offset", newOffset);

        // The new offset reaches the provider through update, before the loader queries again.
        getResolver().update(getUri(), values, null);

        LoaderManager loaderManager = getLoaderManager();

        if (loaderManager != null) {
            loaderManager.getLoader(getId()).forceLoad();
        }
    }

    @Override
    protected int getId() {
        return idMask + 2;
    }

    public void setListCallbacks(ListCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected Loader<Cursor> onCreateDelegateLoader(int id, Bundle args) {
        Uri uri = getAdjustedUri(args);

        AttributedCursorLoader loader;

        // Instant Apps, and URIs with no scheme, use DataSourceLoader. Both loader kinds are
        // AttributedCursorLoader, so attributes can be added to either.
        if (isInstantApp() || TextUtils.isEmpty(uri.getScheme())) {
            loader = new DataSourceLoader(getContext(), uri, getType());
        } else {
            loader = new AttributedCursorLoader(getContext(), uri, getType());
        }

        Page page = resolvePage(getContext());

        if (page != null) {
            FormActionInfo formActionInfo = page.getFormActionInfo();

            if (formActionInfo != null) {
                loader.putAttribute(FormSubmitter.class.getName(), formActionInfo.createAction(getContext()));
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        markLoadingEnded();

        // The error is read from the cursor as it was delivered, before unwrapping replaces c.
        Throwable e = ErrorUtil.getError(c);

        c = CursorUtil.unwrapCursor(c);

        // If unwrapping yields null or no callbacks are set, nothing is reported and paging stays
        // true.
        if (c != null && callbacks != null) {
            // Only a load that is not a page load can clear the list before the new data arrives.
            if (!paging && loadListsIntoCleanSlate()) {
                callbacks.onListDestroyed();
            }

            if (e != null) {
                callbacks.onListLoadFailed(e);
            } else if (loader instanceof AttributedCursorLoader) {
                callbacks.onListLoaded(c, ((AttributedCursorLoader) loader).getAttributes());
            } else {
                callbacks.onListLoaded(c);
            }

            paging = false;
        }
    }

    private boolean loadListsIntoCleanSlate() {
        // Whether the list is cleared before new data is loaded; defaults to true when the
        // argument is absent.
        Bundle args = getArguments();

        // When there is no arguments bundle at all, the result is false.
        return args != null && args.getBoolean("com.priviza.load_lists_into_clean_slate", true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callbacks != null) {
            callbacks.onListDestroyed();
        }
    }

    public interface ItemSelectedListener {
        void onItemSelected(Cursor c);
    }

    public interface ListCallbacks {
        void onListLoaded(Cursor c);

        void onListDestroyed();

        void onListLoadFailed(Throwable e);

        void onListLoaded(Cursor c, Map<String, Object> attributes);
    }

    public interface RefreshCallback {
        void refreshList();
    }
}
