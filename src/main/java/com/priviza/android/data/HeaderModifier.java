/*
 * Request modifier that adds headers from its parts, read as name/value pairs; a trailing odd part
 * is ignored, so ("A", "1", "B") adds only A: 1.
 */
package com.priviza.android.data;

public class HeaderModifier extends PathModifier {

    public HeaderModifier() {
    }

    public HeaderModifier(String name, Object... parts) {
        super(name, parts);
        type = "header";
    }

    @Override
    protected void addPartsToBuilder(RequestBuilder builder) {
        if (parts != null) {
            for (int i = 0; i + 1 < parts.length; i += 2)
                builder.addHeader(String.valueOf(parts[i]), String.valueOf(parts[i + 1]));
        }
    }
}
