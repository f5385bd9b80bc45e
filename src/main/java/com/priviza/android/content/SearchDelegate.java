package com.priviza.android.content;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.priviza.android.data.ParameterModifier;

/**
 * Will hit the suggestions path for a particular uri. So if we had "companies" as the uri, this
 * would be "companies/suggestions".
 */
public class SearchDelegate extends ListDelegate {
    private String query;

    public SearchDelegate(Uri listUri) {
        // For example, ".../companies" becomes ".../companies/suggestions".
        super(listUri.buildUpon().appendPath("suggestions").build());
    }

    /**
     * Searches for a string!
     */
    public void search(String query) {
        // Stored before the reload so getAdjustedUri appends it to the loaded URI.
        this.query = query;

        reloadDataWithModifier(new ParameterModifier("q", "q", query));
    }

    @Override
    protected Uri getAdjustedUri(Bundle args) {
        Uri uri = super.getAdjustedUri(args);

        // Appended on every load, so later reloads keep the current search.
        return uri.buildUpon().appendQueryParameter("q", query).build();
    }

    /**
     * Doesn't load content via reloader unless we can guarantee there is a search going on.
     */
    @Override
    public void loadContent() {
        // Nothing loads until search has set a non-empty query.
        if (!TextUtils.isEmpty(query)) {
            super.loadContent();
        }
    }

    public void updateSuggestions(String s) {
        search(s);
    }

    /**
     * Adds a search to the recent searches.
     */
    public void addToRecentSearches(String search) {
        // A recent search is recorded by inserting the URI with a q parameter and null values.
        getResolver().insert(getUri().buildUpon().appendQueryParameter("q", search).build(),
                null);
    }
}
