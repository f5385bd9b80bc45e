/*
 * Base request modifier that appends each part, converted with String.valueOf, as a path segment.
 * Both modify overloads do the same, and subclasses change the effect by overriding
 * addPartsToBuilder. toString and fromString carry the parts as a comma-joined list.
 */
package com.priviza.android.data;

import android.database.Cursor;

import com.priviza.android.net.RequestExecutor;

public class PathModifier extends RequestModifierImpl {

    protected Object[] parts;

    public PathModifier() {
    }

    public PathModifier(String name, Object... parts) {
        this.name = name;
        this.parts = parts;
        type = "path";
    }

    @Override
    public void modify(RequestBuilder builder, RequestExecutor executor) {
        addPartsToBuilder(builder);
    }

    @Override
    public void modify(RequestBuilder builder, Cursor cursor) {
        addPartsToBuilder(builder);
    }

    protected void addPartsToBuilder(RequestBuilder builder) {
        if (parts != null) {
            for (Object part : parts)
                builder.appendToPath(String.valueOf(part));
        }
    }

    @Override
    public String toString() {
        // For example, parts {"users", 5} give "users,5" once the trailing comma is cut, followed
        // by ";".
        String parts = "";
        if (this.parts != null)
            for (Object s : this.parts)
                parts += s + ",";
        if (parts.length() > 0)
            parts = parts.substring(0, parts.length() - 1);
        return super.toString() + parts + ";";
    }

    @Override
    public void fromString(String[] data) {
        // Only the first field is read, and the parts come back as Strings.
        this.parts = data[0].split(",");
    }
}
