/*
 * Request modifier that adds query parameters: first each entry of the Bundle given to onCreate,
 * read with getString, then its parts as name/value pairs. A trailing odd part is dropped, and a
 * null or empty bundle adds nothing.
 */
package com.priviza.android.data;

import android.content.Context;
import android.os.Bundle;

public class ParameterModifier extends PathModifier {

    private Bundle bundle;

    public ParameterModifier() {
    }

    public ParameterModifier(String name, Object... parts) {
        super(name, parts);
        type = "parameter";
    }

    @Override
    public void onCreate(Context context, Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected void addPartsToBuilder(RequestBuilder builder) {
        if (bundle != null && !bundle.isEmpty()) {
            for (String key : bundle.keySet()) {
                String value = bundle.getString(key);
                builder.addParameter(key, value);
            }
        }
        if (parts != null) {
            for (int i = 0; i + 1 < parts.length; i += 2)
                builder.addParameter(String.valueOf(parts[i]), String.valueOf(parts[i + 1]));
        }
    }
}
