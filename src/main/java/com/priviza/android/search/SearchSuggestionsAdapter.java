package com.priviza.android.search;

import android.app.Activity;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.widget.SimpleCursorAdapter;

import com.priviza.android.content.ResolverFactory;

public class SearchSuggestionsAdapter extends SimpleCursorAdapter {

    /**
     * Shows the fourth column of SearchRecentSuggestions' one-line projection in text1. It starts
     * with no cursor, and flag 0 disables auto-requery.
     */
    public SearchSuggestionsAdapter(Activity context, int layout) {
        super(
                context,
                layout,
                null,
                new String[]{SearchRecentSuggestions.QUERIES_PROJECTION_1LINE[SearchRecentSuggestions.QUERIES_PROJECTION_DISPLAY1_INDEX]},
                new int[]{android.R.id.text1},
                0);
        changeCursor(ResolverFactory.create(context).query(BaseSearchRecentSuggestionsProvider.URI));
    }

    /**
     * An empty or null query keeps the current cursor. Otherwise it matches saved queries
     * containing the text anywhere, for example "cat" matches "concatenate". The projection keeps
     * the _id column the adapter needs, and the replaced cursor is closed.
     */
    public void updateQuery(String query, Activity context) {
        if (!TextUtils.isEmpty(query)) {
            changeCursor(context.getContentResolver().
                    query(BaseSearchRecentSuggestionsProvider.URI,
                            SearchRecentSuggestions.QUERIES_PROJECTION_1LINE,
                            SearchRecentSuggestions.QUERIES_PROJECTION_1LINE[SearchRecentSuggestions.QUERIES_PROJECTION_DISPLAY1_INDEX] + " LIKE ?",
                            new String[]{"%" + query + "%"},
                            null));
        }
    }
}
