/*
 * Describes one SQLite table as a list of columns and turns it into a CREATE TABLE IF NOT EXISTS
 * statement. Columns are added through newColumn and set up with chained setters;
 * getCreateStatements feeds each column's name, type, inline constraints and foreign key into
 * QueryBuilder, which joins them with commas. create runs the statements under the creator's own
 * name or any given name, so one creator can serve as a template for several tables. alias returns
 * a creator that shares this one's column list under a new name.
 */
package com.priviza.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableCreator
{
    protected static final String COMMA_SEP = ",";

    protected static final String TYPE_BOOLEAN = " BOOLEAN";
    protected static final String TYPE_INTEGER = " INTEGER";
    protected static final String TYPE_TEXT = " TEXT";
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS ";

    private final List<Column> columns = new ArrayList<>();
    private final List<Column> searchableColumns = new ArrayList<>();

    private boolean isNoSQL;
    private String[] columnNames;

    private String tableName;

    public String[] getColumnNames()
    {
        // The array is cached on first call, so columns added afterwards do not appear in it.
        if (columnNames == null)
        {
            columnNames = new String[columns.size()];
            for (int i = 0; i < columnNames.length; i++)
            {
                Column column = columns.get(i);
                columnNames[i] = column.getName();
            }
        }

        return columnNames;
    }

    public Column newColumn()
    {
        Column column = new Column();
        columns.add(column);
        return column;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setName(String name)
    {
        this.tableName = name;
    }

    public List<String> getCreateStatements(String table)
    {
        List<String> statements;
        // A creator with no columns produces no statements, so create runs nothing.
        if (getColumns().isEmpty())
        {
            statements = Collections.emptyList();
        }
        else
        {
            QueryBuilder builder = new QueryBuilder(table);
            for (Column column : getColumns())
            {
                // getInLineConstraints already starts with a space, and addColumn adds another,
                // giving for example "id TEXT  PRIMARY KEY".
                builder.addColumn(column.getName(), column.getType(), column.getInLineConstraints());
                builder.addForeignKeyConstraint(column.getForeignKeyConstraint());
            }
            // Documents stored this way get an extra json TEXT column after the declared ones.
            if (isNoSQL())
            {
                builder.addColumn("json", TYPE_TEXT);
            }
            // Always at most one statement; the list form lets create loop without knowing the
            // count.
            statements = Collections.singletonList(builder.build());
        }

        return statements;
    }

    public List<String> getCreateStatements()
    {
        return getCreateStatements(getTableName());
    }

    public final void create(SQLiteDatabase database)
    {
        for (String statement : getCreateStatements())
        {
            database.execSQL(statement);
        }
    }

    /**
     * Used by DbManager.createTableWithSchema to build a table from this column set under another
     * name.
     */
    public final void create(SQLiteDatabase database, String tableName)
    {
        for (String statement : getCreateStatements(tableName))
        {
            database.execSQL(statement);
        }
    }

    public void delete(SQLiteDatabase database)
    {
        database.execSQL(SQL_DELETE_TABLE + getTableName());
    }

    public TableCreator alias(String tableName)
    {
        // The alias shares this creator's column list, so columns added here later also appear in
        // the alias.
        return new AliasCreator(tableName);
    }

    public List<Column> getColumns()
    {
        return columns;
    }

    public List<Column> getSearchableColumns()
    {
        return searchableColumns;
    }

    public void setIsNoSQL(boolean isNoSQL)
    {
        this.isNoSQL = isNoSQL;
    }

    public boolean isNoSQL()
    {
        return isNoSQL;
    }

    public void setNoSQL(boolean noSQL)
    {
        isNoSQL = noSQL;
    }

    public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }

    public class Column
    {
        private String name;
        private String type;
        private boolean isPrimary;
        private boolean isUnique;
        private boolean isSearchable;
        private boolean isNotNullable;
        private String defaultValue;
        private String check;

        private String foreignKeyConstraint;

        public Column setCheck(String check)
        {
            this.check = check;
            return this;
        }

        public Column setIsPrimary(boolean isPrimary)
        {
            this.isPrimary = isPrimary;
            return this;
        }

        public Column setIsUnique(boolean isUnique)
        {
            this.isUnique = isUnique;
            return this;
        }

        public Column setIsNotNullable(boolean isNotNullable)
        {
            this.isNotNullable = isNotNullable;
            return this;
        }

        public Column setDefault(String defaultValue)
        {
            this.defaultValue = defaultValue;
            return this;
        }

        public String getName()
        {
            return name;
        }

        public Column setName(String name)
        {
            this.name = name;
            return this;
        }

        public String getType()
        {
            // An unset or empty type becomes TEXT and is stored, so later calls return the same
            // value.
            if (TextUtils.isEmpty(type))
            {
                type = "TEXT";
            }
            return type;
        }

        public Column setType(String type)
        {
            this.type = type;
            return this;
        }

        /**
         * Order is fixed: PRIMARY KEY, UNIQUE, NOT NULL, DEFAULT, CHECK; an example is " PRIMARY
         * KEY NOT NULL DEFAULT 'x'".
         */
        public String getInLineConstraints()
        {
            String constraints = "";

            if (isPrimary)
            {
                constraints += " PRIMARY KEY";
            }

            if (isUnique)
            {
                constraints += " UNIQUE";
            }

            if (isNotNullable)
            {
                constraints += " NOT NULL";
            }

            if (!TextUtils.isEmpty(defaultValue))
            {
                // The default is always quoted as a string literal, so 5 becomes DEFAULT '5'.
                constraints += " DEFAULT '" + defaultValue + "'";
            }

            if (!TextUtils.isEmpty(check))
            {
                constraints += " CHECK (" + check + ")";
            }

            return constraints;
        }

        public String getForeignKeyConstraint()
        {
            return foreignKeyConstraint;
        }

        public Column setForeignKeyConstraint(String foreignKeyConstraint)
        {
            this.foreignKeyConstraint = foreignKeyConstraint;
            return this;
        }

        /**
         * Column is an inner class, so this adds to the enclosing creator's searchable list;
         * calling it with true twice adds the column twice.
         */
        public Column setIsSearchable(boolean isSearchable)
        {
            this.isSearchable = isSearchable;
            if (isSearchable)
            {
                searchableColumns.add(this);
            }
            return this;
        }
    }

    /**
     * Builds one statement: columns and foreign keys are each written followed by a comma, and
     * build closes the list.
     */
    public static class QueryBuilder
    {
        final StringBuilder mBuilder;
        final StringBuilder foreignKeys = new StringBuilder();

        public QueryBuilder(String tableName)
        {
            mBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        }

        public QueryBuilder addColumn(String columnName, String type, String... constraints)
        {
            mBuilder.append(columnName).append(" ").append(type);
            if (constraints != null)
            {
                for (String constraint : constraints)
                {
                    mBuilder.append(" ").append(constraint);
                }
            }

            mBuilder.append(COMMA_SEP);
            return this;
        }

        public String build()
        {
            // these were built to go at the end
            if (foreignKeys.length() > 0)
            {
                // Foreign keys follow every column because table constraints must come after
                // column definitions in CREATE TABLE.
                mBuilder.append(foreignKeys.toString());
            }

            // Removes only a trailing comma: for columns a and b the text "(a TEXT ,b TEXT ,"
            // becomes "(a TEXT ,b TEXT )".
            int lastIndex = mBuilder.lastIndexOf(COMMA_SEP);
            if (lastIndex == mBuilder.length() - 1)
            {
                mBuilder.deleteCharAt(lastIndex);
            }
            mBuilder.append(")");
            return mBuilder.toString();
        }

        public QueryBuilder addForeignKeyConstraint(String constraint)
        {
            // Null or empty constraints are skipped so no stray comma is added.
            if (!TextUtils.isEmpty(constraint))
            {
                foreignKeys.append(constraint).append(COMMA_SEP);
            }

            return this;
        }
    }

    /**
     * Delegates columns and names to the enclosing creator while keeping its own table name.
     */
    private class AliasCreator extends TableCreator
    {
        AliasCreator(String name)
        {
            this.setName(name);
        }

        @Override
        public List<Column> getColumns()
        {
            return TableCreator.this.getColumns();
        }

        @Override
        public String[] getColumnNames()
        {
            return TableCreator.this.getColumnNames();
        }

        @Override
        public List<String> getCreateStatements()
        {
            // Uses the alias's name with the shared columns, so create on an alias builds a second
            // table with the same layout.
            return TableCreator.this.getCreateStatements(getTableName());
        }
    }
}
