package com.priviza.android.cursor;

import com.priviza.android.db.TableCreator;

import java.util.Iterator;
import java.util.List;

/**
 * A helper class that builds SQL where clauses.
 * It is used to offer client-side support for writing queries against our tables.
 */
public final class PreparedQuery {

    /**
     * A dynamic constraint builder. It generates specifications that should be added to a new
     * query.
     */
    public interface ColumnConstraint {
        /**
         * Used to generate a specification for a given column.
         *
         * @param column the column.
         * @return the specification as a clause that can be added to input SQL.
         */
        String constraintFor(TableCreator.Column column);
    }

    /**
     * Generates a like-style query for the column list.
     *
     * @param query       the SQL parameter that carries the matching text, such as ?1
     * @param columns     the columns to search for.
     * @param constraints the column name constraints.
     * @return a where clause that can start a partial search
     */
    public static StringBuilder partialSearchClause(String query, List<TableCreator.Column> columns, ColumnConstraint constraints) {
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        for (Iterator<TableCreator.Column> iterator = columns.iterator(); iterator.hasNext(); ) {
            TableCreator.Column column = iterator.next();
            selection.append(column.getName());
            selection.append(" LIKE ");
            selection.append(query);
            if (iterator.hasNext()) {
                selection.append(" OR ");
            }
        }
        selection.append(")");
        return selection;
    }

    /**
     * Generates a like-style query for the column list, where the header column only matches
     * non-header rows.
     *
     * @param query       the SQL parameter that carries the matching text, such as ?1
     * @param columns     the columns to search for.
     * @param constraints the column name constraints.
     * @return a where clause that can start a partial search
     */
    public static StringBuilder partialSearchClauseNoHeader(String query, List<TableCreator.Column> columns, ColumnConstraint constraints) {
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        // The text may match any column (OR), and the header test holds for the row (AND).
        StringBuilder header = new StringBuilder();
        for (Iterator<TableCreator.Column> iterator = columns.iterator(); iterator.hasNext(); ) {
            TableCreator.Column column = iterator.next();
            String name = column.getName();
            if (name.equals("header")) {
                header.append(name)
                        .append(" LIKE ")
                        .append("'")
                        .append("%false%")
                        .append('\'');
            } else {
                if (selection.length() > 1) {
                    selection.append(" OR ");
                }
                selection.append(name)
                        .append(" LIKE ")
                        .append(query);
            }
        }
        if (header.length() > 0) {
            selection.append(selection.length() > 1 ? ") AND (" : "").append(header);
        }
        selection.append(")");
        return selection;
    }

    /**
     * Generates a clause that only matches non-header rows. The arguments are not used.
     *
     * @param query       matching string field
     * @param columns     the columns to search for.
     * @param constraints the column name constraints.
     * @return a where clause excluding header rows
     */
    public static StringBuilder searchClauseNoHeader(String query, List<TableCreator.Column> columns, ColumnConstraint constraints) {
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        selection.append("header").append(" LIKE ").append("'")
                .append("%false%")
                .append('\'');
        selection.append(")");
        return selection;
    }

}
