package com.priviza.android.content;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.net.RequestExecutor;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.util.AppUtil;

/**
 * Populates the specified Request's RequestExecutor.
 * This is guaranteed to return, worst case return RequestExecutor.NULL.
 */
public class RequestExecutorFactoryImpl extends AbstractRequestExecutorFactory {
    /**
     * Cached for all instances after the first non-empty read. An empty or null result is looked
     * up again on the next call.
     */
    private static String applicationDefaultExecutor;

    /**
     * Creates the executor named in the metadata for the model, or the application default.
     */
    @Override
    public Result create(Context c, String modelName) {
        // Try the most specific possible thing - the Intent of the context
        Bundle info = getMetadataFor(c, modelName);

        // The same key is read from Intent extras, activity metadata or the provider bundle.
        String name = info == null ? null : info.getString("circuitry.request.executor");

        // Nothing found in the specific metadata, so fall back to the application metadata.
        if (TextUtils.isEmpty(name)) {
            name = getApplicationDefaultExecutor(c);
        }

        RequestExecutor executor = null;

        // The name must resolve to a RequestExecutor class before instantiation. Any other class
        // name falls back to RequestExecutor.NULL.
        if (!TextUtils.isEmpty(name) && isRequestExecutor(name)) {
            executor = (RequestExecutor) AccessUtil.newInstance(name);

            if (executor != null) {
                executor.initialize(c);
            }
        }

        // If I didn't find anything, return NULL - do NOT return null, so I should always call the
        // factory and trust it to return a useable value, regardless of what it is.
        if(executor == null) {
            executor = RequestExecutor.NULL;
        }

        // The metadata bundle, possibly null, is returned along with the executor.
        return new Result(info, executor);
    }

    /**
     * Returns whether the named class can be loaded and is a RequestExecutor, without
     * initializing it.
     */
    private static boolean isRequestExecutor(String name) {
        try {
            // Passing false avoids running static initializers just for the type check.
            // LinkageError covers classes that are present but fail to link.
            return RequestExecutor.class.isAssignableFrom(
                    Class.forName(name, false, RequestExecutorFactoryImpl.class.getClassLoader()));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Returns the class name of the RequestExecutor we should use.
     */
    private static String getApplicationDefaultExecutor(Context context) {
        if(TextUtils.isEmpty(applicationDefaultExecutor)) {
            // we try to load metadata for the repo from the manifest
            try {
                ApplicationInfo ai = AppUtil.getApplicationInfo(context);
                // metaData is null when the manifest declares no meta-data. The catch turns that
                // into a log line and leaves the cache empty.
                applicationDefaultExecutor = ai.metaData.getString("circuitry" +
                        ".request.executor");
            } catch (Throwable e) {
                Log.e("Circuitry", "No executor found.");
            }
        }

        return applicationDefaultExecutor;
    }

    /**
     * Returns meta-data describing the request executor strategy to use,
     * or null if use the context-wide default strategy.
     */
    private static Bundle getMetadataFor(Context c, String modelName) {
        if (c instanceof Activity) {
            try {
                // Intent extras take precedence over the activity's manifest metadata.
                Bundle extras = ((Activity) c).getIntent().getExtras();

                if(extras != null && extras.containsKey("circuitry" +
                        ".request.executor")) {
                    // The whole extras bundle becomes the metadata returned in Result.
                    return extras;
                } else {
                    return c.getPackageManager().getActivityInfo(((Activity) c).getComponentName
                            (), PackageManager.GET_META_DATA).metaData;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Failing to find the activity's own component is treated as fatal.
                throw new RuntimeException(e);
            }
        } else {
            // Non-activity contexts look up metadata by model name.
            return InstantAppProviderUtil.loadProviderBundle(c, modelName);
        }
    }
}
