/*
 * Adapts an Android Bundle to DataAccessor, reading values straight from the bundle and writing
 * every value back as a string. It can also render its contents as a URL-encoded form body.
 */
package com.priviza.android.net;

import android.os.Bundle;

import com.priviza.android.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class BundleDataAccessor extends BaseDataAccessor {
    private final Bundle data;

    public BundleDataAccessor() {
        this.data = new Bundle();
    }

    public BundleDataAccessor(Bundle bundle) {
        // Wraps the given bundle without copying it, so writes show up in the caller's bundle and
        // toBundle returns that same instance.
        this.data = bundle;
    }

    @Override
    public Object get(String key) {
        return data.get(key);
    }

    @Override
    public String getAsString(String key) {
        // Returns null for a missing key rather than the text "null".
        return get(key) == null ? null : String.valueOf(get(key));
    }

    @Override
    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    @Override
    public Set<String> keySet() {
        return data.keySet();
    }

    public Bundle toBundle() {
        return data;
    }

    @Override
    public void put(String key, Object value) {
        // Every value is stored through String.valueOf, so 5 reads back as "5" and a null value is
        // stored as the text "null".
        data.putString(key, String.valueOf(value));
    }

    @Override
    public String toHttpBodyFormat() {
        String bodyFormat = "";
        Set<String> keys = data.keySet();
        for (String key : keys) {
            try {
                // Only the value is URL-encoded with UTF-8; the key is used as is, e.g. key a with
                // value "x y" becomes "a=x+y&".
                bodyFormat += key + "=" + URLEncoder.encode(String.valueOf(data.get(key)), "utf-8") + "&";
            } catch (UnsupportedEncodingException e) {
                Logger.getGlobal().log("Value for key: "+key+", couldn't be encoded.");
            }
        }
        // Drops the single trailing separator; an empty bundle gives "".
        return bodyFormat.endsWith("&") ? bodyFormat.substring(0, bodyFormat.length() - 1) : bodyFormat;
    }

    @Override
    public String toString() {
        return data==null?super.toString():data.toString();
    }
}
