/*
 * Turns filter form state, held as ContentValues rows keyed by field, into query text or plain
 * maps. getParametersAsString and convertToStringMap both walk fieldMap and file each row under
 * its own id when it has no parent, or under its parent_id otherwise. For a child row,
 * multi_select is read from the parent's row in groupMap, so every parent_id must be present
 * there. Text for each control builds up in its own StringBuilder, which later rows may extend or
 * overwrite, and the finished builders are joined in HashMap order, which is unspecified.
 */
package com.priviza.android.filter;

import android.content.ContentValues;
import android.text.TextUtils;

import com.priviza.android.script.Evaluator;
import com.priviza.android.script.VariableUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ParameterUtil
{

    public static String getParametersAsString(Map<String, ContentValues> groupMap,
                                               Map<String, ContentValues> fieldMap,
                                               String delimiter)
    {
        Map<String, StringBuilder> clauses = new HashMap<>();
        boolean multiSelect = false;
        ContentValues values;
        String operation;
        String controlId;
        boolean isChild;
        // With the " AND " delimiter the output is SQL-like, so multi-select controls become an
        // in-list; any other delimiter gives key=value pairs with comma-joined selections.
        String operator = delimiter.equals(" AND ") ? " in (" : "=";
        for (Map.Entry<String, ContentValues> field : fieldMap.entrySet())
        {
            values = field.getValue();
            controlId = values.getAsString("parent_id");
            operation = values.getAsString("operation");
            if (operation == null)
            {
                operation = "=";
            }
            String value;
            String display;
            boolean selected;
            StringBuilder builder;
            String format;
            String where;
            if (TextUtils.isEmpty(controlId))
            {
                controlId = values.getAsString("id");
                isChild = false;
                multiSelect = false;
                if (values.containsKey("multi_select"))
                {
                    multiSelect = values.getAsInteger("multi_select") == 1;
                }
            } else
            {
                // children are grouped under their parent's key
                multiSelect = groupMap.get(controlId).getAsInteger("multi_select") == 1;
                isChild = true;
            }
            where = values.getAsString("where");
            // A where value that is an expression is replaced by its evaluated result; plain text
            // has its variables filled from this same row.
            if (Evaluator.isExpression(where))
            {
                where = (String) Evaluator.compile(where).evaluate();
            } else if (!TextUtils.isEmpty(where))
            {
                where = VariableUtil.replaceInString(where, values);
            }

            // The first row seen for a control decides how its clause starts, and later rows for
            // that control reuse the same builder.
            builder = clauses.get(controlId);
            if (builder == null)
            {
                if (multiSelect)
                {
                    builder = new StringBuilder();
                    builder.append(controlId).append(operator);
                    clauses.put(controlId, builder);
                } else if (!TextUtils.isEmpty(where))
                {
                    clauses.put(controlId, new StringBuilder(where));
                    // A single-select control whose first row carries a where clause uses that
                    // text as its whole clause, and the rest of this row is skipped.
                    continue;
                } else
                {
                    builder = new StringBuilder();
                    builder.append(controlId).append(operation);
                    clauses.put(controlId, builder);
                }
            }
            display = values.getAsString("id");
            value = values.getAsString("value");
            selected = Boolean.parseBoolean(value);
            format = values.getAsString("format");
            // Example with " AND ": children red (value "true"), blue ("false") and green ("true")
            // of control color build "color in ('red','green',", which the final loop closes as
            // "color in ('red','green')"; with "&" the same rows give "color=red,green".
            if (multiSelect)
            {
                if (selected)
                {
                    builder.append(escape(display, delimiter, format)).append(",");
                }

            } else
            {
                if (isChild)
                {
                    if (selected)
                    {
                        if (!TextUtils.isEmpty(where))
                        {
                            // A selected child with its own where clause replaces the whole
                            // control clause, and the where text "clear" empties it so the control
                            // drops out of the result.
                            builder.delete(0, builder.length());
                            if (!"clear".equalsIgnoreCase(where))
                            {
                                builder.append(where);
                            }
                        } else
                        {
                            if ("clear".equalsIgnoreCase(display))
                            {
                                builder.delete(0, builder.length());
                            } else
                            {
                                // Keeps everything up to and including the first '=' and replaces
                                // any value an earlier selected child left, so the last selected
                                // child in iteration order wins.
                                int begin = builder.indexOf("=") + 1;
                                if (begin != builder.length())
                                {
                                    builder.delete(begin, builder.length());
                                }
                                builder.append(escape(display, delimiter, format));
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(value))
                {
                    // A top-level control contributes its own value, not its id; a null or empty
                    // value adds nothing.
                    builder.append(escape(value, delimiter, format));
                }
            }
        }

        String result = "";
        for (StringBuilder builder : clauses.values())
        {
            String query = builder.toString();
            // Builders that are empty or still end in the bare operator received no value, so
            // controls with nothing chosen produce no clause.
            if (query.isEmpty() || query.endsWith("=") || query.endsWith("("))
            {
                continue;
            }

            // Drops the trailing comma that multi-select appends; only the " AND " form opened a
            // parenthesis, so only that form closes one.
            if (builder.lastIndexOf(",") == builder.length() - 1)
            {
                builder.deleteCharAt(builder.length() - 1);
                if (delimiter.equals(" AND "))
                {
                    builder.append(")");
                }
            }
            result += builder.toString() + delimiter;
        }
        // Removes the delimiter after the last clause; with no clauses the result is the empty
        // string.
        result = result.length() > 0 ? result.substring(0, result.length() - delimiter.length()) : result;
        return result;
    }

    /**
     * Only the " AND " form is quoted: the value is formatted with format when one is given and
     * then wrapped in single quotes, so "O'Neil" becomes "'O''Neil'". Quotes inside format itself
     * are not doubled, and any other delimiter returns the value untouched and ignores format.
     */
    private static String escape(String value, String delimiter, String format)
    {
        if (" AND ".equals(delimiter))
        {
            // double single quotes so the value cannot end the literal early
            String quoted = value == null ? null : value.replace("'", "''");
            if (!TextUtils.isEmpty(format))
            {
                value = String.format(format, quoted);
                value = "\'" + value + "\'";
            } else
            {
                value = "\'" + quoted + "\'";
            }
        }
        return value;
    }

    /**
     * Maps each control id to its raw selection, with no quoting or operators: the comma-joined
     * ids of selected children for multi-select, the id of the selected child for single select,
     * or a top-level row's value. Only children consult multi_select, and a row counts as a child
     * when parent_id is non-null, even if it is empty.
     */
    public static Map<String, String> convertToStringMap(Map<String, ContentValues> groupMap, Map<String, ContentValues> fieldMap)
    {
        Map<String, StringBuilder> controlValues = new HashMap<>();
        boolean isChild;
        ContentValues values;
        String controlId;
        boolean multiSelect = false;
        for (Map.Entry<String, ContentValues> field : fieldMap.entrySet())
        {
            values = field.getValue();
            String parent = values.getAsString("parent_id");
            String value;
            String display;
            boolean selected;
            StringBuilder builder;

            if (parent == null)
            {
                controlId = values.getAsString("id");
                isChild = false;
                multiSelect = false;
            } else
            {
                multiSelect = groupMap.get(parent).getAsInteger("multi_select") == 1;
                isChild = true;
                controlId = parent;
            }

            builder = controlValues.get(controlId);
            if (builder == null)
            {
                builder = new StringBuilder();
                controlValues.put(controlId, builder);
            }

            display = values.getAsString("id");
            value = values.getAsString("value");
            selected = Boolean.parseBoolean(value);

            if (multiSelect)
            {
                if (selected)
                {
                    builder.append(display).append(",");
                }

            } else
            {
                if (isChild)
                {
                    if (selected)
                    {
                        // Each selected child overwrites the builder, so the last selected one in
                        // iteration order is kept.
                        builder.delete(0, builder.length());
                        builder.append(values.getAsString("id"));
                    }
                } else
                {
                    if (value != null)
                    {
                        builder.append(value);
                    }
                }
            }
        }

        Map<String, String> map = new HashMap<>();
        for (String key : controlValues.keySet())
        {
            StringBuilder builder = controlValues.get(key);
            // Controls with nothing selected and no value are left out of the map, and a trailing
            // comma is stripped from what remains.
            if (builder.length() > 0)
            {
                if (builder.lastIndexOf(",") == builder.length() - 1)
                {
                    builder.deleteCharAt(builder.length() - 1);
                }
                map.put(key, builder.toString());
            }
        }

        return map;
    }


    /**
     * Joins pairs as key=value with '&' in HashMap order. Only the value is URL-encoded as UTF-8,
     * so a space becomes '+', while keys are used as given. A pair whose encoding throws is
     * skipped after its stack trace is printed.
     */
    public static String convertToUrlEncodedString(HashMap<String,String> params){
        String parameters = "";
        for (String key: params.keySet()) {
            String value = params.get(key);
            try {
                String pair = key + "=" + URLEncoder.encode(value, "utf-8");
                parameters += parameters.isEmpty() ? pair : "&" + pair;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parameters;
    }
}
