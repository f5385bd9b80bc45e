/*
 * Looks up content provider configuration and instances by authority. In an instant app, provider
 * settings come from a providers.json asset read once into a static DataAccessor. Each authority's
 * class is instantiated on first use and cached as a pair of its DataSource and ContentProvider
 * roles. Elsewhere the provider's manifest metadata is used and no instances are created. The
 * query helpers call a cached provider directly and return null when there is none.
 */
package com.priviza.android.content;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.parse.BaseParser;
import com.priviza.android.script.AccessUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class InstantAppProviderUtil {

    /**
     * Parsed providers.json, looked up by authority; it stays null until ensureProviders reads it.
     */
    private static DataAccessor providers;
    /**
     * Cache keyed by authority. A pair slot is null when the class does not fill that role or its
     * onCreate returned false.
     */
    private static Map<String, Pair<DataSource, ContentProvider>> contentProviders = new HashMap<>();

    public static Bundle loadProviderBundle(Context context, String authority) {
        Bundle bundle;
        // The instant app bundle mirrors manifest metadata. The spec_location and providerConfig
        // names become resource ids, while request_executor and the two activity names are copied
        // as strings. The three optional keys are added only when present.
        if (InstantAppsUtil.isInstantApp(context)) {
            ensureProviders(context);
            DataAccessor providerSource = providers.getReader(authority);
            bundle = new Bundle();
            bundle.putInt("com.priviza.spec_res_id", BaseParser.getResourceId(context, providerSource.getAsString("spec_location")));
            bundle.putString("circuitry.request.executor", providerSource.getAsString("request_executor"));
            if (providerSource.containsKey("providerConfig")) {
                bundle.putInt("providerConfig", BaseParser.getResourceId(context, providerSource.getAsString("providerConfig")));
            }
            if (providerSource.containsKey("defaultLandingActivity")) {
                bundle.putString("defaultLandingActivity", providerSource.getAsString("defaultLandingActivity"));
            }
            if (providerSource.containsKey("authenticateActivity")) {
                bundle.putString("authenticateActivity", providerSource.getAsString("authenticateActivity"));
            }
        } else {
            ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
            if (providerInfo == null || providerInfo.metaData == null) {
                // No provider or no metadata gives Bundle.EMPTY rather than null.
                bundle = Bundle.EMPTY;
            } else {
                bundle = providerInfo.metaData;
            }
        }
        return bundle;
    }

    private static void ensureProviders(Context context) {
        // Reads the asset only once. If opening or reading it fails, the field stays null and the
        // next call tries again.
        if (providers == null) {
            try (InputStream in = context.getAssets().open("providers.json")) {
                providers = new JSONDataAccessor(IOUtils.toString(in, "utf-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reads the cache, so it returns null until ensureSourceEntry has loaded the authority.
     */
    public static DataSource getCachedDataSource(Uri contentUri) {
        Pair<DataSource, ContentProvider> entry = contentProviders.get(contentUri.getAuthority());
        return entry != null ? entry.first : null;
    }

    public static ContentProvider getCachedContentProvider(Uri contentUri) {
        Pair<DataSource, ContentProvider> entry = contentProviders.get(contentUri.getAuthority());
        return entry != null ? entry.second : null;
    }

    public static DataSource getDataSourceForUri(Context context, Uri contentUri) {
        return getDataSource((Application) context.getApplicationContext(), contentUri.getAuthority());
    }

    public static ContentProvider getContentProviderForUri(Context context, Uri contentUri) {
        String authority = contentUri.getAuthority();
        Application application = (Application) context.getApplicationContext();
        // Outside an instant app no provider is created and null is returned.
        return InstantAppsUtil.isInstantApp(application)
                ? ensureSourceEntry(application, authority).second
                : null;
    }

    public static DataSource getDataSource(Application application, String authority) {
        return InstantAppsUtil.isInstantApp(application)
                ? ensureSourceEntry(application, authority).first
                : null;
    }

    static Pair<DataSource, ContentProvider> ensureSourceEntry(Application application, String authority) {
        Pair<DataSource, ContentProvider> entry;
        ensureProviders(application);
        DataAccessor providerSource = providers.getReader(authority);
        // The class name is read on every call, even when the entry is already cached.
        String clsName = providerSource.getAsString("class");
        entry = contentProviders.get(authority);
        if (entry == null) {
            entry = loadSource(application, authority, clsName);
            contentProviders.put(authority, entry);
        }
        return entry;
    }

    private static Pair<DataSource, ContentProvider> loadSource(Application application, String authority, String clsName) {
        Object source = AccessUtil.newInstance(clsName);
        DataSource dataSource = source instanceof DataSource ? (DataSource) source : null;
        ContentProvider provider = null;
        if (source instanceof ContentProvider) {
            provider = (ContentProvider) source;
            // The provider is not attached by the system here, so its context and authority fields
            // are set reflectively before onCreate, which may rely on getContext.
            AccessUtil.setField("mContext", provider, application.getApplicationContext());
            AccessUtil.setField("mAuthority", provider, authority);
            // A failed onCreate drops only the provider role; the same object can still be kept as
            // the DataSource.
            if (!provider.onCreate()) {
                provider = null;
            }
        }
        return new Pair<>(dataSource, provider);
    }

    /**
     * Returns null when no provider is available, including outside instant apps.
     */
    public static Cursor query(Application application, Uri uri) {
        Cursor queryCursor = null;
        ContentProvider provider = getContentProviderForUri(application, uri);
        if (provider != null) {
            queryCursor = provider.query(uri, null, null, null, null);
        }
        return queryCursor;
    }

    public static Cursor query(Application application, Uri uri, String filter) {
        Cursor queryCursor = null;
        ContentProvider provider = getContentProviderForUri(application, uri);
        if (provider != null) {
            queryCursor = provider.query(uri, null, filter, null, null);
        }
        return queryCursor;
    }

}
