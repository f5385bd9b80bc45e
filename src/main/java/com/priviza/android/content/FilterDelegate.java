/*
 * Loads the filter list for a uri and sends filter changes back through the resolver. Each query
 * carries the notifyOnChange and selectedOnly flags. A loaded cursor is turned into Filter objects
 * on a background task, parents are linked, and the result goes to the callbacks on the main
 * thread. Changes are written as resolver updates, one at a time or gathered in a stage and
 * committed together.
 */
package com.priviza.android.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.priviza.android.filter.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterDelegate extends AbstractDelegate {

    private boolean notifyOnChange;
    private boolean selectedOnly;
    public static final String CLEAR_ALL = "@clear_all";

    public interface FilterCallbacks {
        void onFilterLoadStart();
        void onFilterLoaded(Filter filter);
        void onFilterLoadComplete();
    }

    private FilterCallbacks listener;
    private ArrayList<Filter> stage = new ArrayList<Filter>();
    private boolean parentOnly;

    public FilterDelegate(Uri uri) {
        super(uri);
    }

    /**
     * Removing first keeps one entry per equal filter and moves it to the end, so the latest
     * staged version is committed last.
     */
    public void stageFilter(Filter filter) {
        stage.remove(filter);
        stage.add(filter);
    }

    /**
     * Each staged filter is written with forceNotify set, and then one change notification is sent
     * for the uri.
     */
    public void commitStage() {
        for (Filter f : stage) {
            setFilter(f, true);
        }
        getResolver().notifyChange(getUri());

    }

    public void setSelectedOnly(boolean selectedOnly) {
        this.selectedOnly = selectedOnly;
    }
    
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

	public void setFiltersFromUri(Uri filterUri) {
		reloadDataWithParameter(new KeyValueParameter("filterUri", filterUri.toString()));
	}

    private String filterUri;
    
    @Override
    protected Loader<Cursor> onCreateDelegateLoader(int id, Bundle args) {
    	Uri adjustedUri = getAdjustedUri(args);
        // Both flags are read here, so they must be set before loadContent to affect the query.
        // They travel as "true" or "false" query parameters, with "filter" as the selection.
        return new CursorLoader(getContext(), adjustedUri.buildUpon()
        		.appendQueryParameter("notifyOnChange", String.valueOf(notifyOnChange))
        		.appendQueryParameter("selectedOnly", String.valueOf(selectedOnly))
        		.build(), null, "filter", null, null);
    }

    public void setFilterCallbacks (FilterCallbacks callbacks) {
        listener = callbacks;
    }

    public void setFilter(Filter filter) {
        setFilter(filter, false);
    }

    public void setFilter(Filter filter, boolean forceNotify) {
        // The selection string acts as a flag to the provider: it is empty when forceNotify is
        // true and "notify" otherwise.
        getResolver().update(getUri(), filter.toContentValues(), forceNotify ? "" : "notify");
    }

    public void clearAll() {
        getResolver().update(getUri(), new ContentValues(), CLEAR_ALL);
    }

    @Override
    public void loadContent() {
        markStartLoadingBegan();
        restartLoaderWith( null );
    }


    public void setOrphansOnly(boolean scopeToOrphans) {
        parentOnly = scopeToOrphans;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        markLoadingEnded();
        if (data != null && listener != null) {
            class BuilderTask extends AsyncTask<Void, Void, List<Filter>> {
                @Override
                protected List<Filter> doInBackground(Void... params) {
                    HashMap<Object, Filter> lookup = new HashMap<Object, Filter>();
                    List<Filter> filters = new ArrayList<Filter>();
                    ArrayList<Filter> allFilters = new ArrayList<Filter>();
                    // Rewinds before reading, because the cursor may already have been moved;
                    // every row becomes one Filter.
                    data.moveToPosition(-1);

                    while (data.moveToNext()) {
                        Filter filter = new Filter(data);
                        lookup.put(filter.getId(), filter);
                        // When orphans-only is set, child filters are left out of the returned
                        // list, but they stay in the lookup and still get linked.
                        if (!parentOnly || !filter.hasParent()) {
                            filters.add(filter);
                        }
                        allFilters.add(filter);
                    }
                    // Linking runs as a second pass so that a parent appearing after its child is
                    // still found. A parent id with no matching row yields setParent(null).
                    for (Filter filter : allFilters) {
                        if (filter.hasParent()) {
                            filter.setParent(lookup.get(filter.getParentId()));
                        }
                    }
                    return filters;
                }

                @Override
                protected void onPostExecute(List<Filter> filters) {
                    // Filter updates are switched off at the provider while the callbacks receive
                    // each filter, and switched back on before onFilterLoadComplete.
                    setEnableFilterUpdates(false);
                    listener.onFilterLoadStart();
                    for (Filter filter : filters) {
                        listener.onFilterLoaded(filter);
                    }
                    setEnableFilterUpdates(true);
                    listener.onFilterLoadComplete();
                }
            }
            new BuilderTask().execute();
        }
    }

    private void setEnableFilterUpdates(boolean enable) {
        getResolver().insert(getUri().buildUpon().appendQueryParameter("enable", String.valueOf(enable)).build(), null);
    }

}
