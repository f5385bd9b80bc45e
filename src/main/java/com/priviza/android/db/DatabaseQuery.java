/*
 * Holds a query description in final fields set once: table, projection, selection with its
 * arguments, sort order, limit and two flags for whether the disk and memory databases are
 * consulted. The static helpers and short constructors fill the rest with nulls and set both flags
 * to true.
 */
package com.priviza.android.db;

/**
 * Defines a database query.
 */
public class DatabaseQuery {

    /**
     * Single-column projection shared by jsonIn; each such query hands back this same array from
     * getProjection.
     */
    private static final String[] ALL_JSON = new String[] { "json" };

    public static DatabaseQuery everythingIn(String table) {
        // Null projection and null limit; selection and sort order are null as well.
        return new DatabaseQuery(table, null, null);
    }

    public static DatabaseQuery jsonIn(String table, String limit) {
        return new DatabaseQuery(table, ALL_JSON, limit);
    }

    private final boolean checkDiskDb;
    private final boolean checkMemoryDb;
    private final String tableName;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private final String limit;

    public DatabaseQuery(String tableName, String[] projection, String limit) {
        // Leaves selection, its arguments and sort order null.
        this(true, true, tableName, projection, null, null, null, limit);
    }

    public DatabaseQuery(String tableName, String[] projection, String where, String[] whereArgs) {
        // No sort order or limit.
        this(true, true, tableName, projection, where, whereArgs, null, null);
    }

    /**
     * Full form; the other constructors delegate here.
     */
    public DatabaseQuery(boolean checkDiskDb, boolean checkMemoryDb, String tableName, String[] projection,
                  String where, String[] whereArgs, String sortOrder, String limit) {
        this.checkDiskDb = checkDiskDb;
        this.checkMemoryDb = checkMemoryDb;
        this.tableName = tableName;
        this.projection = projection;
        this.selection = where;
        this.selectionArgs = whereArgs;
        this.sortOrder = sortOrder;
        this.limit = limit;
    }

    public boolean shouldCheckDiskDb() {
        return checkDiskDb;
    }

    public boolean mayCheckMemoryDb() {
        return checkMemoryDb;
    }

    public String getTableName() {
        return tableName;
    }

    public String[] getProjection() {
        return projection;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getLimit() {
        return limit;
    }
}
