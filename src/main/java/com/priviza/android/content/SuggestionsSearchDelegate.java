package com.priviza.android.content;

import android.net.Uri;
import android.os.Bundle;

import com.priviza.android.data.ParameterModifier;

/**
 * Will hit the suggestions path for a particular uri. So if we had "companies" as the uri, this
 * would be "companies/suggestions".
 */
public class SuggestionsSearchDelegate extends ListDelegate {
    /**
     * Starts empty. loadContent is not overridden, so loads run even before a search and send an
     * empty q.
     */
    private String query = "";

    public SuggestionsSearchDelegate(Uri listUri) {
        super(listUri.buildUpon().appendPath("suggestions").build());
    }

    /**
     * Searches for a string!
     */
    public void search(String query) {
        this.query = query;

        reloadDataWithModifier(new ParameterModifier("q", "q", query));
    }

    @Override
    protected Uri getAdjustedUri(Bundle args) {
        Uri uri = super.getAdjustedUri(args);

        return uri.buildUpon().appendQueryParameter("q", query).build();
    }

    public void updateSuggestions(String s) {
        search(s);
    }

    /**
     * Adds a search to the recent searches.
     */
    public void addToRecentSearches(String search) {
        getResolver().insert(getUri().buildUpon().appendQueryParameter("q", search).build(),
                null);
    }

    @Override
    public String getType() {
        // Passed to the loaders as the delegate type.
        return "search";
    }
}
