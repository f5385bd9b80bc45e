package com.priviza.android.db;

import java.util.Collections;
import java.util.List;

/**
 * TablCreators that has a "_id" column and a set of other text columns.
 */
public class TextTableCreator extends TableCreator {

    private final String tableName;

    private String createStatement;

    /**
     * @param tableName - The name of the table.
     * @param columnNames - The names of any columns in the table.  If one of the columns is named "id", then that will be the primary key.
     */
    public TextTableCreator(String tableName, String[] columnNames) {
        this.tableName = tableName;

        // This constructor always declares "_id INTEGER" first, and every column after it ends
        // with a comma, so the last character is always a comma.
        this.createStatement = "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER,";
        for(String columnName : columnNames) {
            // "_id" is skipped because it is already declared above. Listing it again would give a
            // duplicate column.
            if (!"_id".equals(columnName)) {
                // Only a column named exactly "id" becomes the primary key. Other names are plain
                // TEXT.
                if ("id".equals(columnName)) {
                    this.createStatement += columnName + " TEXT PRIMARY KEY,";
                } else {
                    this.createStatement += columnName + " TEXT,";
                }
            }
        }
        // Drops the trailing comma and closes the list. For example, "t" with {"id","name"} gives
        // "CREATE TABLE IF NOT EXISTS t (_id INTEGER,id TEXT PRIMARY KEY,name TEXT);".
        this.createStatement = this.createStatement.substring(0, this.createStatement.length() - 1) + ");";
    }

    /**
     * Constructor for when you don't want to use the default ID column names
     * @param tableName - The table name.
     * @param columnNames - All the columnNames, including the id column name.
     * @param idColumnName - The name of which one of the above column names is to be the 'id' column name.
     * @param useDefaultIdColumn - Whether a _id column should also be created.
     */
    public TextTableCreator(String tableName, String[] columnNames, String idColumnName, boolean useDefaultIdColumn) {
        this.tableName = tableName;

        this.createStatement = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + (useDefaultIdColumn ? "_id INTEGER," : "");
        for(String columnName : columnNames) {
            // "_id" is always skipped, so that column exists only when useDefaultIdColumn is true.
            if (!"_id".equals(columnName)) {
                if (idColumnName.equals(columnName)) {
                    this.createStatement += columnName + " TEXT PRIMARY KEY,";
                } else {
                    this.createStatement += columnName + " TEXT,";
                }
            }
        }
        this.createStatement = this.createStatement.substring(0, this.createStatement.length() - 1) + ");";
    }

    @Override
    public String getTableName() {
        return this.tableName;
    }

    @Override
    public List<String> getCreateStatements() {
        return Collections.singletonList(createStatement);
    }
}
