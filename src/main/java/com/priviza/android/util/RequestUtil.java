package com.priviza.android.util;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.priviza.android.auth.Authorization;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.data.RequestBuilder;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.net.RequestExecutor;

import java.util.List;

/**
 * Applies request modifiers to a request builder.
 */
public class RequestUtil {

    /**
     * Applies the modifiers in order. Authorization modifiers and those without a source modify
     * the builder through the executor; the others with the rows of a query on
     * {@code content://<source>?calling_component=<callingComponent>}.
     */
    public static void build(ResolverProxy proxy, RequestBuilder builder, List<RequestModifier> modifiers,
                             RequestExecutor executor, String callingComponent) {
        if (modifiers == null) {
            return;
        }
        for (RequestModifier modifier : modifiers) {
            if (modifier instanceof Authorization || TextUtils.isEmpty(modifier.getSource())) {
                modifier.modify(builder, executor);
            } else {
                Uri source = Uri.parse("content://" + modifier.getSource()).buildUpon()
                        .appendQueryParameter("calling_component", callingComponent)
                        .build();
                Cursor values = proxy.query(source);
                modifier.modify(builder, values);
                values.close();
            }
        }
    }
}
