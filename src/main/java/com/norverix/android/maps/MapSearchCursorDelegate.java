/*
 * Limits map search suggestions to rows marked both suggested and landmark, whatever the typed
 * text.
 */
package com.norverix.android.maps;

import android.content.Context;

import com.priviza.android.cursor.SearchCursorDelegate;
import com.priviza.android.db.DatabaseQuery;
import com.priviza.android.db.DbManager;

public class MapSearchCursorDelegate extends SearchCursorDelegate {

    public MapSearchCursorDelegate(Context context, DbManager dbManager) {
        super(context, dbManager);
    }

    @Override
    protected DatabaseQuery getDatabaseQueryForSuggestions(String searchTerm, boolean hasSearchText) {
        // hasSearchText is ignored, so the same filter applies with or without typed text.
        return new DatabaseQuery(searchTerm, null, "suggested='true' AND landmark='true'", null);
    }
}
