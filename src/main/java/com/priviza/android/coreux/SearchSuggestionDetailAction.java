/*
 * Adds the current search text to the analytics values of a detail action fired from a
 * SearchableActivity; any other activity, or null values, leaves them unchanged.
 */
package com.priviza.android.coreux;

import android.app.Activity;
import android.content.ContentValues;

import com.priviza.android.action.Event;
import com.priviza.android.action.ShowDetailAction;

public class SearchSuggestionDetailAction extends ShowDetailAction {

    @Override
    protected void onUpdateAnalyticsValues(Event event, ContentValues analyticsValues) {
        Activity activity = event.getActivity();
        if (activity instanceof SearchableActivity && analyticsValues != null) {
            analyticsValues.put("com.priviza.search_term", ((SearchableActivity) activity).getSearchText());
        }
    }
}
