/*
 * Builds the search-suggestion query from the user's text, with the condition header != 'true', so
 * rows marked as headers are left out of the suggestions.
 */
package com.norverix.android.directory;

import android.content.Context;

import com.priviza.android.cursor.SearchCursorDelegate;
import com.priviza.android.db.DatabaseQuery;
import com.priviza.android.db.DbManager;

public class DirectoryCursorDelegate extends SearchCursorDelegate {


    public DirectoryCursorDelegate(final Context context, final DbManager dbManager) {
        super(context, dbManager);
    }

    @Override
    protected DatabaseQuery getDatabaseQueryForSuggestions(final String query, final boolean sendAll) {
        return new DatabaseQuery(true, true, query, null, "header !='true'", null, null, "10");
    }
}
