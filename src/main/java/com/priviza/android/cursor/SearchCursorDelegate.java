/*
 * Serves the cursors behind a search screen from a local database. It builds a merged cursor of up
 * to three matching recent searches, a one-row header and suggestion rows from a named view, and
 * it stores and deletes recent searches in a table owned by this instance. The constructor works
 * out the table name and has the DbManager create the table through SearchTableCreator before any
 * query, insert or delete runs. Suggestions come from a plain LIKE search over the view's
 * searchable columns, or, when the URI came from QueryBuilder, from that search joined to the
 * builder's constraint text. PositionDelegatingMergeCursor points column lookups at the
 * suggestions cursor once the position passes the recent and header rows.
 */
package com.priviza.android.cursor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.content.InstantAppURINotificationManager;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.db.DatabaseQuery;
import com.priviza.android.db.DbManager;
import com.priviza.android.db.TableCreator;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class SearchCursorDelegate {

    private final DbManager dbManager;
    private final Context mContext;
    /**
     * Recent-search table name: "recent_searches", or the given search text plus
     * "_recent_searches" when the text is non-empty. For example, "notes" gives
     * "notes_recent_searches", so each search context keeps its own history.
     */
    private final String recentSearchesTableName;
    protected static final String DEFAULT_SEARCH_TABLE = "recent_searches";
    /**
     * QueryBuilder.build sets this query parameter to "true", and getSuggestionsCursor reads it to
     * choose the builder path.
     */
    private static final String KEY_FROM_BUILDER = "from_builder";

    public SearchCursorDelegate(Context context, DbManager dbManager) {
        this(context, dbManager, "");
    }

    public SearchCursorDelegate(Context context, DbManager dbManager, String searchText) {
        this.mContext = context;
        this.dbManager = dbManager;
        if (TextUtils.isEmpty(searchText)) {
            recentSearchesTableName = DEFAULT_SEARCH_TABLE;
        } else {
            recentSearchesTableName = searchText + "_" + DEFAULT_SEARCH_TABLE;
        }
        // A failure to create the table is only printed, so construction still succeeds without
        // the table.
        try {
            dbManager.createTable(new SearchTableCreator());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Uses a single "header" column. An empty title gives zero rows, so the header takes no
     * position in the merged cursor. The title must not be null, because isEmpty is called on it.
     */
    public Cursor makeHeaderCursor(String headerTitle) {
        MatrixCursor headerCursor = new MatrixCursor(new String[]{"header"});
        if (!headerTitle.isEmpty()) headerCursor.addRow(new String[]{headerTitle});
        return headerCursor;
    }

    public Cursor query(String viewName, Uri uri) {
        // A missing header_title becomes empty, which leaves the header cursor with no rows.
        String headerTitle = uri.getQueryParameter("header_title");
        if (headerTitle == null) headerTitle = "";
        // The order matters: PositionDelegatingMergeCursor reads index 0 as recent searches, index
        // 1 as the header and index 2 as suggestions.
        Cursor[] cursors = {
                getRecentSearchesCursor(uri),
                makeHeaderCursor(headerTitle),
                getSuggestionsCursor(viewName, uri)
        };
        PositionDelegatingMergeCursor combinedCursor = new PositionDelegatingMergeCursor(cursors);
        // Saving runs only after the merged cursor's constructor has counted the recent rows, so
        // the position split reflects the table as it was before this insert.
        if (uri.getBooleanQueryParameter("save", false)) {
            insert(uri);
        }
        return combinedCursor;
    }

    /**
     * Returns only the suggestions, without recent searches, a header or saving.
     */
    public Cursor queryData(String viewName, Uri uri) {
        return getSuggestionsCursor(viewName, uri);
    }

    /**
     * Returns distinct "query" values ordered newest time_stamp first, with "3" passed to
     * DatabaseQuery. With no q, the search is not filtered.
     */
    protected Cursor getRecentSearchesCursor(Uri uri) {
        String selection = null;
        String[] selectionArgs = null;

        String searchQuery = uri.getQueryParameter("q");
        if (!TextUtils.isEmpty(searchQuery)) {
            // A '%' typed by the user becomes a space so it cannot act as a wildcard. For example,
            // "50%" gives the pattern "%50 %".
            searchQuery = searchQuery.replace("%", " ");
            searchQuery = '%' + searchQuery + '%';
            selectionArgs = new String[]{searchQuery};
            selection = "query LIKE ?";
        }
        DatabaseQuery query = new DatabaseQuery(true, true, recentSearchesTableName,
                new String[]{"query"}, selection, selectionArgs, "time_stamp DESC", "3");
        Cursor cursor = dbManager.query(query);
        if (cursor != null) {
            // The notification URI is the request URI stripped of its query, so the cursor
            // registers on one base URI whatever the search parameters were. A null cursor is
            // returned as is, and the merged cursor accepts null at index 0.
            cursor = InstantAppURINotificationManager.setNotificationUri(mContext, cursor, uri.buildUpon().clearQuery().build());
        }
        return cursor;
    }

    protected Cursor getSuggestionsCursor(String viewName, Uri uri) {
        Cursor suggestionsCursor;
        // The builder path applies only when the URI carries from_builder=true. Otherwise q takes
        // priority over header, and with neither present the first rows of the view are returned.
        if (uri.getBooleanQueryParameter(KEY_FROM_BUILDER, false)) {
            suggestionsCursor = getSuggestionsCursorFromQueryBuilder(viewName, uri);
        } else {
            boolean isNoSql = dbManager.schema.isNoSQL(viewName);
            String searchQuery = uri.getQueryParameter("q");
            String searchHeader = uri.getQueryParameter("header");
            // Handle not-searching-yet-but-showing-suggestions
            if (!TextUtils.isEmpty(searchQuery)) {
                List<TableCreator.Column> columns = dbManager.schema.getSearchableColumns(viewName);
                // Spaces become wildcards, so "red car" turns into "%red%car%" and matches both
                // words in that order with anything between them. The pattern is bound as ?1.
                searchQuery = '%' + searchQuery.replace(" ", "%") + '%';
                // NoSQL views select only their json column, and the cursor is wrapped in
                // NoSqlCursor further down.
                String rawQuery = "SELECT " + (isNoSql ? "json" : "*") + " FROM " + viewName + " WHERE ";
                rawQuery += PreparedQuery.partialSearchClauseNoHeader("?1", columns, TableCreator.Column::getName);
                rawQuery += ";";
                suggestionsCursor = dbManager.rawQuery(rawQuery, viewName, searchQuery);
            } else if (!TextUtils.isEmpty(searchHeader)) {
                List<TableCreator.Column> columns = dbManager.schema.getSearchableColumns(viewName);
                searchHeader = '%' + searchHeader.replace(" ", "%") + '%';
                String rawQuery = "SELECT " + (isNoSql ? "json" : "*") + " FROM " + viewName + " WHERE ";
                // Unlike the q branch, the pattern is handed to searchClauseNoHeader itself and no
                // bind argument follows the SQL.
                rawQuery += PreparedQuery.searchClauseNoHeader(searchHeader, columns, TableCreator.Column::getName);
                rawQuery += ";";
                suggestionsCursor = dbManager.rawQuery(rawQuery, viewName);
            } else if (isNoSql) {
                suggestionsCursor = dbManager.query(DatabaseQuery.jsonIn(viewName, "4"));
            } else
                suggestionsCursor = dbManager.query(new DatabaseQuery(viewName, null, "4"));
            // A null result becomes an empty cursor with no columns, so callers and the merged
            // cursor always get a cursor from this path.
            if (suggestionsCursor == null)
                suggestionsCursor = new MatrixCursor(new String[]{}, 0);
            else if (isNoSql)
                suggestionsCursor = new NoSqlCursor(suggestionsCursor);
        }
        return suggestionsCursor;
    }

    protected final DbManager getDbManager() {
        return dbManager;
    }

    /**
     * Builds "SELECT … FROM view WHERE " + constraint + "(search clause)". For example, the
     * constraint "type = 'a' AND " gives "WHERE type = 'a' AND (…)". For each searchable column,
     * the clause builder gets that column's URI parameter, which is the fragment QueryBuilder
     * stored under the column's name.
     */
    protected Cursor getSuggestionsCursorFromQueryBuilder(String viewName, Uri uri) {
        boolean isNoSQL = dbManager.schema.isNoSQL(viewName);
        String searchQuery = uri.getQueryParameter("q");
        Cursor cursor;
        // Handle not-searching-yet-but-showing-suggestions
        if (!TextUtils.isEmpty(searchQuery)) {
            List<TableCreator.Column> columns = dbManager.schema.getSearchableColumns(viewName);
            searchQuery = '%' + searchQuery.replace(" ", "%") + '%';
            String rawQuery = "SELECT " + (isNoSQL ? "json" : "*") + " FROM " + viewName + " WHERE ";
            StringBuilder builder = PreparedQuery.partialSearchClause("?1", columns,
                    column -> uri.getQueryParameter(column.getName()));
            rawQuery += uri.getQueryParameter("constraint");
            rawQuery += "(" + builder + ")";
            rawQuery += ";";
            cursor = dbManager.rawQuery(rawQuery, viewName, searchQuery);
        } else
            cursor = dbManager.query(getDatabaseQueryForSuggestions(viewName, isNoSQL));
        if (cursor != null) {
            if (isNoSQL)
                cursor = new NoSqlCursor(cursor);
        } else
            cursor = new MatrixCursor(new String[]{}, 0);
        return cursor;
    }

    /**
     * Same default query as the non-builder path: json rows for NoSQL views, all columns
     * otherwise, both with "4" as the argument.
     */
    protected DatabaseQuery getDatabaseQueryForSuggestions(String viewName, boolean isNoSQL) {
        DatabaseQuery query;
        if (isNoSQL)
            query = DatabaseQuery.jsonIn(viewName, "4");
        else
            query = new DatabaseQuery(viewName, null, "4");
        return query;
    }

    /**
     * Stores q, lowercased and trimmed, with the current time in milliseconds as text. Because
     * query is the primary key, replace turns " Pizza " and "pizza" into one row and refreshes its
     * time_stamp, so it moves to the top of the recent list. Without q nothing is stored. Every
     * path returns null.
     */
    public Uri insert(Uri uri) {
        String query = uri.getQueryParameter("q");
        if (query == null) return null;
        String timeStamp = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("query", query.toLowerCase().trim());
        values.put("time_stamp", timeStamp);
        // A result of -1 from replace means failure, and it is only logged.
        long value = dbManager.replace(recentSearchesTableName, "", values);
        if (value == -1) {
            Log.e("SearchCursor", "Error inserting recent search");
        }
        return null;
    }

    /**
     * When either selection or its arguments are missing, this deletes the row whose query equals
     * the URI's q exactly. Stored queries are lowercased and trimmed, so q must match that form.
     * Observers on the given URI are notified only when at least one row was removed.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selection == null || selectionArgs == null) {
            selectionArgs = new String[]{uri.getQueryParameter("q")};
            selection = "query = ?";
        }
        int result = dbManager.delete(recentSearchesTableName, selection, selectionArgs);
        if (result == -1) {
            Log.e("SearchCursor", "Error deleting recent search");
        } else if (result > 0) {
            // Notify observers that rows were deleted
            ResolverFactory.create(mContext).notifyChange(uri);
        }
        return result;
    }

    /**
     * Builds a URI for getSuggestionsCursorFromQueryBuilder. Each condition is stored twice: as a
     * URI parameter named after its column that holds the SQL fragment, and appended to the
     * constraint text. build adds the constraint and from_builder=true. Every fragment ends in "
     * AND " or " OR ", so the constraint must be followed by the parenthesized search clause.
     */
    public static class QueryBuilder {

        private final Uri.Builder uri;
        /**
         * Collects the fragments in call order; build turns them into the constraint parameter.
         */
        private StringBuilder builder;

        public QueryBuilder(Uri uri) {
            this.uri = uri.buildUpon();
            builder = new StringBuilder();
        }

        public QueryBuilder(String uri) {
            this(Uri.parse(uri));
        }

        public Uri build() {
            return uri
                    .appendQueryParameter("constraint", builder.toString())
                    .appendQueryParameter(KEY_FROM_BUILDER, "true")
                    .build();
        }

        public QueryBuilder query(String query) {
            uri.appendQueryParameter("q", query);
            return this;
        }

        /**
         * For example, and("type", "o'k") stores type = "type = 'o''k' AND " and appends the same
         * text to the constraint. The column is written into the SQL as given, so it must be a
         * plain column name.
         */
        public QueryBuilder and(String column, String value) {
            value = escape(value);
            uri.appendQueryParameter(column, column + " = '" + value + "' AND ");
            builder.append(column).append(" = ").append("'").append(value).append("'").append(" AND ");
            return this;
        }

        /**
         * Same as and, but the fragment ends with " OR ", so the next condition or the search
         * clause is ORed onto this one.
         */
        public QueryBuilder or(String column, String value) {
            value = escape(value);
            uri.appendQueryParameter(column, column + " = '" + value + "' OR ");
            builder.append(column).append(" = ").append("'").append(value).append("'").append(" OR ");
            return this;
        }

        /**
         * The pattern goes into LIKE verbatim apart from quote doubling, so the caller supplies
         * any % wildcards. The fragment is joined with " AND ".
         */
        public QueryBuilder like(String column, String pattern) {
            pattern = escape(pattern);
            uri.appendQueryParameter(column, column + " LIKE '" + pattern + "' AND ");
            builder.append(column).append(" LIKE ").append("'").append(pattern).append("'").append(" AND ");
            return this;
        }

        // Doubles single quotes so values stay inside their SQL string literal
        private static String escape(String value) {
            return value == null ? null : value.replace("'", "''");
        }
    }

    /**
     * Expects exactly three cursors in the order recent, header, suggestions. The header cursor
     * must not be null, while the recent cursor may be null.
     */
    private static class PositionDelegatingMergeCursor extends MergeCursor {

        private int suggestionsStart;
        private Cursor suggestions;

        public PositionDelegatingMergeCursor(Cursor[] cursors) {
            super(cursors);
            suggestions = cursors[2];
            // For example, 3 recent rows plus 1 header row give 4, so positions 4 and above belong
            // to the suggestions.
            suggestionsStart = (cursors[0] == null ? 0 : cursors[0].getCount()) + cursors[1].getCount();
        }

        @Override
        public int getColumnIndex(String columnName) {
            int idx;
            // Suggestion rows have different columns from "query" and "header", so from
            // suggestionsStart onward the index comes from the suggestions cursor itself.
            if (getPosition() >= suggestionsStart)
                idx = suggestions.getColumnIndex(columnName);
            else
                idx = super.getColumnIndex(columnName);
            return idx;
        }

        /**
         * Reads MergeCursor's private mCursor field by reflection to get the sub-cursor at the
         * current position. If reflection fails, it prints the stack trace and returns null.
         */
        Cursor getCurrent() {
            Cursor current;
            try {
                Field field = MergeCursor.class.getDeclaredField("mCursor");
                field.setAccessible(true);
                current = (Cursor) field.get(this);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                current = null;
            }
            return current;
        }
    }

    /**
     * Inner, non-static class, so getTableName reads the enclosing delegate's
     * recentSearchesTableName.
     */
    public class SearchTableCreator extends TableCreator {

        @Override
        public String getTableName() {
            return recentSearchesTableName;
        }

        @Override
        public List<String> getCreateStatements() {
            // query is the text primary key, which makes insert's replace update rather than
            // duplicate. time_stamp stores milliseconds as text, so the DESC order sorts as
            // strings.
            String query = new TableCreator.QueryBuilder(getTableName())
                    .addColumn("query", TYPE_TEXT, "PRIMARY KEY")
                    .addColumn("time_stamp", TYPE_TEXT)
                    .build();
            return Collections.singletonList(query);
        }
    }
}
