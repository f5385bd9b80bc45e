/*
 * Applies rows from a Cursor to a RequestBuilder according to the modifier's type string: path
 * values are appended, parameter and header pairs are added, and variable rows fill placeholders
 * in the url. The rows are read through a ListOfMappingsReader wrapped around the cursor. Equality
 * rests on source and type only, and toString writes the semicolon layout that
 * RequestModifier.parse splits.
 */
package com.priviza.android.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.priviza.android.net.RequestExecutor;

/**
 * Provides simple parameterization for APIs through the descriptors available through the generated
 * classes.
 */
public class RequestModifierImpl implements RequestModifier {

    private String scope;
    String name;
    String src;
    String type;

    @Override
    public void onCreate(Context context, Bundle init) {
        // does nothing, declared for subclass customization
    }

    @Override
    public void modify(RequestBuilder requestBuilder, Cursor results) {
        // A null cursor, or a type matching none of the four names, leaves the builder unchanged.
        if (results != null) {
            final ListOfMappingsReader reader = new ListOfMappingsReader(results);
            reader.reset();
            if (isPath()) {
                while (reader.moveToNext()) {
                    requestBuilder.appendToPath(reader.getValue());
                }
            } else if (isParameters()) {
                while (reader.moveToNext()) {
                    requestBuilder.addParameter(reader.getKey(), reader.getValue());
                }
            } else if (isHeaders()) {
                while (reader.moveToNext()) {
                    requestBuilder.addHeader(reader.getKey(), reader.getValue());
                }
            } else if (isVariable()) {
                while (reader.moveToNext()) {
                    // a two-column key/value entry replaces its own variable, otherwise all variables are resolved
                    if (results.getColumnCount() == 2 && reader.hasEntry()) {
                        requestBuilder.replaceInPath("${" + reader.getKey() + "}", reader.getValue());
                    } else {
                        // This resolves the variables from the whole cursor and runs once for each
                        // row read.
                        requestBuilder.replaceVariablesInPath(results);
                    }
                }
            }
        }
    }

    @Override
    public void modify(RequestBuilder requestBuilder, RequestExecutor executor) {
        // does nothing, declared for subclass customization
    }

    @Override
    public String getScope() {
        return scope;
    }

    @Override
    public boolean equals(Object obj) {
        // Name and scope are ignored, so two modifiers with the same source and type compare
        // equal; a null source or type on the other object throws and is reported as not equal.
        try {
            if (obj != this) {
                return (obj instanceof RequestModifier)
                        && ((RequestModifier) obj).getSource().equals(src)
                        && ((RequestModifier) obj).getType().equals(type);
            } else {
                return true;
            }
        } catch (Throwable t) {
            // treated as not equal
        }

        return false;
    }

    /**
     * Type checks are exact, case-sensitive comparisons and are false when type is null.
     */
    public boolean isHeaders() {
        return "header".equals(type);
    }

    public boolean isPath() {
        return "path".equals(type);
    }

    public boolean isParameters() {
        return "parameter".equals(type);
    }

    public boolean isVariable() {
        return "variable".equals(type);
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return src;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSource(String src) {
        this.src = src;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public String toString() {
        // Null fields become empty strings; the output lists class name, name, type, source and
        // scope in the order parse reads them, with no extra fields.
        return getClass().getName() + ';' + emptyIfNull(name) + ';' + emptyIfNull(type) +
                ';' + emptyIfNull(src) + ';' + emptyIfNull(scope) + ';';
    }

    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Extra config fields are ignored by this class.
     */
    @Override
    public void fromString(String[] extra) {

    }
}
