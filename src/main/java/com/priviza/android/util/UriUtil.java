package com.priviza.android.util;

import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UriUtil
{

    // Dynamically return content://<fully qualified package name>.<path>
    public static Uri make(Context context, String path)
    {
        return Uri.parse("content://" + context.getPackageName() + "." + path);
    }

    public static String getAuthority(ContentProvider provider)
    {
        String authority = null;
        try
        {
            // mAuthority is read by reflection only below API 27. From 27 on, authority stays null
            // and the fallback below is always used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
            {
                Field myAuthority = ContentProvider.class.getDeclaredField("mAuthority");
                myAuthority.setAccessible(true);
                authority = myAuthority.get(provider).toString();
            }
        }
        catch (Throwable t)
        {
            // If reflection fails somehow, default to our standard pattern.
        }

        // Every "Content" and "Provider" is removed from the class name and the rest is
        // snake-cased. So UserProfileContentProvider becomes "<package>.user_profile".
        if (authority == null)
        {
            authority = provider.getContext().getPackageName()
                    + "."
                    + StringUtil.separateCamelCase(provider.getClass().getSimpleName().replace("Content", "").replace("Provider", ""), "_");
        }

        return authority;
    }

    /**
     * Expects the use standard URL's in the painter. So if you have a URI like:
     * content://com.example.feed/feed?filter=something&filter=buzz&percored=i2.35
     * This method will return a Map with,
     * [filter:buzz]
     * [percored:i2.35]
     * @param uri
     * @return a map of the query parameters using the key->value feature of the painter url <key>=<value>
     * if there are multiple values for the same key only the last one will show up
     */

    public static Map<String, String> getMostRecentValuesOfQueryParameters(final Uri uri)
    {
        // Opaque URIs such as mailto: have no parsable query.
        if (uri.isOpaque()) {
            return Collections.emptyMap();
        }
        final String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptyMap();
        }
        final Map<String, String> most = new LinkedHashMap<String, String>();
        int start = 0;
        // An empty query still runs once and stores an empty name with a null value.
        do {
            int nextAmpersand = query.indexOf('&', start);
            int end = nextAmpersand != -1 ? nextAmpersand : query.length();
            int separator = query.indexOf('=', start);
            String value = null;
            // A pair with no '=' of its own maps to a null value. Names are decoded but values
            // stay encoded. "a=1&b&a=2" gives {a=2, b=null}.
            if (separator > end || separator == -1) {
                separator = end;
            } else {
                value = query.substring(separator + 1, end);
            }
            final String name = query.substring(start, separator);
            most.put(Uri.decode(name), value);
            // Move start to end of name.
            start = end + 1;
        } while (start < query.length());
        return Collections.<String, String>unmodifiableMap(most);
    }

    /**
     * Only the exact token "${PACKAGE_NAME}" is replaced; the contains check just skips the work.
     */
    public static String resolvePackageName(Context context, String uriString) {
        if (context == null || TextUtils.isEmpty(uriString) || !uriString.contains("PACKAGE_NAME")) {
            return uriString;
        }
        return uriString.replace("${PACKAGE_NAME}", context.getPackageName());
    }
}
