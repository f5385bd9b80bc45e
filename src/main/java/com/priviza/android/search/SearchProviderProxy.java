/*
 * Offers table create and delete calls; createTable returns null and deleteTable does nothing.
 */
package com.priviza.android.search;

import android.content.Context;
import android.net.Uri;

public class SearchProviderProxy {

    public Uri createTable(Context activity, String table) {
        return null;
    }

    public void deleteTable(Context activity) {

    }
}
