package com.priviza.android.cursor;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.priviza.android.db.DatabaseQuery;
import com.priviza.android.db.DbManager;
import com.priviza.android.db.TableCreator;

import java.util.List;

/**
 * Represents a cursor that is backed by the database. It is primarily a wrapper for the internal
 * database workings.
 */
public final class HashCursorTable {

    private String name;
    /**
     * The name of the resource.
     */
    private String resource;
    /**
     * The hashed table name
     */
    private String hashedName;
    private final DbManager manager;
    private boolean inMemoryOnly;
    private boolean createCalled;
    private boolean isNoSQL;
    private boolean isLocal;


    public HashCursorTable(DbManager manager) {
        this.manager = manager;
    }

    /**
     * Wraps the result cursor so that it exposes json values or metadata extras.
     *
     * @param cursor the original result cursor.
     * @return the wrapped cursor, or null if the original was null.
     */
    private final Cursor rectifyCursor(Cursor cursor) {
        if (cursor != null) {
            cursor = isNoSQL ? new NoSqlCursor(cursor) : new MetadataCursorWrapper(cursor);
        }
        return cursor;
    }

    private final String columnsAsString() {
        return isNoSQL? "json" : "*";
    }

    /**
     * Array counterpart of {@link #columnsAsString()}.
     *
     * @return the json column only, or null for all columns.
     */
    private final String[] columnsAsArray() {
        return isNoSQL? new String[]{"json"} : null;
    }

    public void setName(String name) {
        this.name = name;
        updateHashedName(this.isLocal);
    }

    public void setInMemoryOnly(boolean inMemoryOnly) {
        this.inMemoryOnly = inMemoryOnly;
    }

    public void deleteTable() {
        String name = this.getHashedName();
        String query = "delete from " + name + ";";
        this.manager.execSQL(query);
    }

    private void updateHashedName(boolean isLocal) {
        if (this.name != null) {
            if (isLocal) {
                String updatedName = this.name.replace(" ", "");
                if (updatedName.length() > 0 && TextUtils.isDigitsOnly(updatedName)) {
                    this.hashedName = "\"" + updatedName + "\"";
                } else {
                    this.hashedName = updatedName;
                }
            } else {
                this.hashedName = "hash" + Math.abs(this.name.hashCode());
            }
        }
    }

    public void createTableIfNotExist() {
        if (this.hashedName == null) {
            throw new NullPointerException("A table without a name cannot be allowed to exist.");
        }
        this.createCalled = true;
        this.manager.createTableWithSchema(resource, this.hashedName);
    }

    public Cursor query() {
        if (this.createCalled) {
            String tableName = this.getHashedName();
            DatabaseQuery allRowsQuery = new DatabaseQuery(true, true, tableName, this.columnsAsArray(), null, null, null, null);
            return rectifyCursor(this.manager.query(allRowsQuery));
        } else {
            return null;
        }
    }


    public Cursor queryForMatch(String field, String value) {
        if (this.createCalled) {
            String tableName = this.getHashedName();
            String[] columns = this.columnsAsArray();
            return rectifyCursor(this.manager.query(new DatabaseQuery(tableName, columns, field + " = ?", new String[]{value})));
        } else {
            return null;
        }
    }

    public Cursor query(String query) {
        if (this.createCalled) {
            if (TextUtils.isEmpty(query)) {
                return query();
            }
            String queryColumns = this.columnsAsString();
            String tableName = this.getHashedName();
            String rawQuery = "select " + queryColumns + " from " + tableName + " where " + query + ";";
            return rectifyCursor(this.manager.rawQuery(rawQuery, tableName));
        } else {
            return null;
        }
    }

    /**
     * @param text       the text to search
     * @param whereAdded some search optimization based on an existing where clause.
     * @return a cursor pointing to the result set.
     */
    public Cursor search(String text, String whereAdded) {
        if (this.createCalled) {
            String tableName = this.getHashedName();
            String columns = this.columnsAsString();
            List<TableCreator.Column> tableColumns = this.manager.schema.getSearchableColumns(tableName);
            // The text travels as the statement's parameter ?1, not inside the SQL.
            String sourceQuery = "%" + text.replace(" ", "%") + "%";

            StringBuilder searchQueryBuilder = new StringBuilder();
            searchQueryBuilder.append("SELECT ").append(columns).append(" FROM ").append(tableName).append(" WHERE ");
            StringBuilder searchClause = PreparedQuery.partialSearchClause("?1", tableColumns, new PreparedQuery.ColumnConstraint() {
                @Override
                public String constraintFor(TableCreator.Column column) {
                    return column.getName();
                }
            });
            if (!TextUtils.isEmpty(whereAdded)) {
                searchClause.append(" AND (").append(whereAdded).append(")");
            }
            searchQueryBuilder.append(searchClause.toString()).append(";");

            Cursor wrapped = this.manager.rawQuery(searchQueryBuilder.toString(), tableName, sourceQuery);
            return wrapped != null && isNoSQL? new NoSqlCursor(wrapped) : wrapped;
        } else {
            return null;
        }
    }

    public String getHashedName() {
        return this.hashedName;
    }

    /**
     * Insert the content values into the tables.
     *
     * @param values a collection of key-value pairs to insert.
     */
    public void insert(ContentValues values) {
        insert(this.resource, values);
        insert(this.getHashedName(), values);
    }

    private void insert(String name, ContentValues values) {
        if (this.inMemoryOnly){
            this.manager.insertInMemory(name, "", values);
        }else {
            if (this.manager.insert(name, "", values).diskResult.hasMissingColumnError()) {
                this.manager.deleteTable(name);
                createTableIfNotExist();
                this.manager.insert(name, "", values);
            }
        }
    }

    public void clear() {
        try {
            this.manager.clearTable(getHashedName());
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public boolean hasName(String name) {
        return this.name.equals(name);
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
        this.createCalled = isLocal;
        updateHashedName(this.isLocal);
    }

    /**
     * Sets whether or not the table already exists or not.
     *
     * @param created the value to set to.
     */
    public void setIsCreated(boolean created) {
        this.createCalled = created;
    }

    /**
     * Get the rest resource name.
     *
     * @return the resource name.
     */
    public String getResourceName() {
        return this.resource;
    }

    /**
     * Sets whether the cursor should wrap data around a json object.
     *
     * @param b the boolean to set.
     */
    public void setIsNoSQL(boolean b) {
        this.isNoSQL = b;
    }

    public void setKeys(String[] keys) {
    }
}
