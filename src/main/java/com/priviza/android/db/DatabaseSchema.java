/*
 * Collects TableCreators keyed by table name along with the schema's name, version and memory-only
 * flag, filled in by the parser and queried by table name.
 */
package com.priviza.android.db;

import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains the information about the database schema.
 */
public class DatabaseSchema {

    private String name;
    private boolean isMemoryOnly;
    private int version;
    /**
     * Adding a table under an existing name replaces the earlier entry.
     */
    private final Map<String, TableCreator> creators = new HashMap<>();

    public int getVersion() {
        return version;
    }

    public void addTable(TableCreator creator) {
        creators.put(creator.getTableName(), creator);
    }

    public TableCreator getTable(String tableName) {
        return creators.get(tableName);
    }

    public Collection<TableCreator> getCreators() {
        // Returns the map's values view, so later additions show up in it.
        return creators.values();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setIsMemoryOnly(boolean isMemoryOnly) {
        this.isMemoryOnly = isMemoryOnly;
    }

    public String getName() {
        return name;
    }

    public boolean isInMemoryOnly() {
        return isMemoryOnly;
    }

    public void addTable(String tableName, String sameAs) {
        // The sameAs table must already be present, since its creator is looked up and aliased
        // under the new name.
        creators.put(tableName, creators.get(sameAs).alias(tableName));
    }

    public List<TableCreator.Column> getSearchableColumns(String tableName) {
        return this.creators.get(tableName).getSearchableColumns();
    }

    public boolean isNoSQL(String tableName) {
        final TableCreator creator = creators.get(tableName);
        // An unknown table only logs a warning and is reported as no-sql.
        if (creator == null) {
            Log.w("Circuitry", "No table found. Assuming 'no sql mode' for table: " + tableName);
        }
        return creator == null || creator.isNoSQL();
    }
}
