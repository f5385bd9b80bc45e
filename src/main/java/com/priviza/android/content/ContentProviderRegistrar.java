/*
 * Passes each content provider given to register on to every registration handler in a static
 * list, along with the provider's context and its type.
 */
package com.priviza.android.content;

import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;

import com.priviza.android.script.AccessUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderRegistrar {

    private static final List<RegistrationHandler> handlers = new ArrayList<>();

    static {
        // The dynamic handler joins the list only when instantiating it by class name returns
        // non-null; otherwise register does nothing.
        RegistrationHandler handler = (RegistrationHandler) AccessUtil.newInstance("com.priviza.android.dynamic.DynamicRegistrationHandler");
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public interface RegistrationHandler {
        boolean register(Context context, String type);
    }

    public static void register(ContentProvider provider) {
        for (RegistrationHandler registrationHandler : handlers) {
            // The type is requested for Uri.EMPTY, so it is whatever the provider's getType
            // returns for an empty uri.
            registrationHandler.register(provider.getContext(), provider.getType(Uri.EMPTY));
        }
    }

}
