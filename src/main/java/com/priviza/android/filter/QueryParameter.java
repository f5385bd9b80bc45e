/*
 * Builds a search filter whose where text matches the constraint as a substring in each named
 * field, with the field tests joined by AND by default or by OR through
 * whereOnlyOneFieldMustMatch. Its content values carry the constraint under "q".
 */
package com.priviza.android.filter;

import android.content.ContentValues;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QueryParameter extends Filter
{

    private static final int AND = 0;
    private static final int OR = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface JOIN_TYPE{}

    public QueryParameter()
    {
        this("");
    }

    public QueryParameter(String constraint, String... fields)
    {
        this(constraint, AND, fields);
    }

    private QueryParameter(String constraint, @JOIN_TYPE int joinType, String... fields)
    {
        id = "q";
        value = constraint;
        where = "";

        String join;
        if (joinType == OR)
        {
            join = " OR ";
        } else
        {
            join = " AND ";
        }

        // double single quotes so the constraint cannot end the literal early
        String pattern = constraint == null ? null : constraint.replace("'", "''");
        // Empty field names are skipped; for fields name and city, constraint O'Neil and OR, this
        // gives "name LIKE '%O''Neil%' OR city LIKE '%O''Neil%'".
        for (String field : fields)
        {
            if (!TextUtils.isEmpty(field))
                where += field + " LIKE '%" + pattern + "%'" + join;
        }

        // Strips the join left after the last term; with no usable fields, where stays empty.
        if (!TextUtils.isEmpty(where))
        {
            where = where.substring(0, where.length() - join.length());
        }
    }

    public static QueryParameter whereOnlyOneFieldMustMatch(String constraint, String...fields)
    {
        return new QueryParameter(constraint, OR, fields);
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = super.toContentValues();
        values.put("q", value);
        return values;
    }

}
