/*
 * Builds plain RequestModifierImpl instances from a name, source and type, leaving scope unset,
 * either alone or wrapped in a one-element list from Collections.singletonList.
 */
package com.priviza.android.data;

import java.util.Collections;
import java.util.List;

/**
 * Creates a simple implementation of &lt;query-modifier&gt; types.
 */
public class RequestModifierFactory {

    public static RequestModifier create(String name, String source, String type) {
        final RequestModifier modifier = new RequestModifierImpl();
        modifier.setName(name);
        modifier.setSource(source);
        modifier.setType(type);
        return modifier;
    }

    public static List<RequestModifier> createSingletonList(String name, String source, String type) {
        final RequestModifier modifier = new RequestModifierImpl();
        modifier.setName(name);
        modifier.setSource(source);
        modifier.setType(type);
        // The returned list cannot be resized or changed.
        return Collections.singletonList(modifier);
    }
}
