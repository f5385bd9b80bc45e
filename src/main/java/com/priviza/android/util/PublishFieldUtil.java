package com.priviza.android.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.priviza.android.bind.Layout;
import com.priviza.android.model.Page;

import java.util.List;

/**
 * Reads published fields: the "published_fields" bundle that actions put in the intents and
 * arguments they start with, and the fields a layout's page publishes ({@code <publish>} params:
 * key read from the data, stored under its alias).
 */
public class PublishFieldUtil {

    private static final String PUBLISHED_FIELDS = "published_fields";

    /**
     * A new bundle holding the activity's intent extras and then the fragment's arguments (the
     * arguments win on equal keys). Either may be null.
     */
    public static Bundle getBundle(Activity activity, Fragment fragment) {
        Bundle bundle = new Bundle();
        Intent intent = (activity != null) ? activity.getIntent() : null;
        if (intent != null && intent.getExtras() != null) {
            bundle.putAll(intent.getExtras());
        }
        if (fragment != null && fragment.getArguments() != null) {
            bundle.putAll(fragment.getArguments());
        }
        return bundle;
    }

    /**
     * The "published_fields" extra the activity was started with, or null.
     */
    public static Bundle getPublishFields(Activity activity) {
        Intent intent = (activity != null) ? activity.getIntent() : null;
        return (intent != null) ? intent.getBundleExtra(PUBLISHED_FIELDS) : null;
    }

    /**
     * The page's published fields read from the cursor's current row, by alias; null when the
     * layout's page publishes nothing.
     */
    public static Bundle extractFields(Layout layout, Cursor cursor) {
        List<Alias> aliases = getPublishedAliases(layout);
        if (aliases == null) {
            return null;
        }
        Bundle fields = new Bundle();
        for (Alias alias : aliases) {
            fields.putString(alias.alias, CursorUtil.getValue(alias.value, cursor));
        }
        return fields;
    }

    /**
     * The page's published fields read from the bundle, or from the "published_fields" bundle
     * inside it, by alias; null when the layout's page publishes nothing. Fields found in neither
     * are left out.
     */
    public static Bundle extractFields(Layout layout, Bundle bundle) {
        List<Alias> aliases = getPublishedAliases(layout);
        if (aliases == null) {
            return null;
        }
        Bundle fields = new Bundle();
        Bundle published = (bundle != null) ? bundle.getBundle(PUBLISHED_FIELDS) : null;
        for (Alias alias : aliases) {
            Object value = (bundle != null) ? bundle.get(alias.value) : null;
            if (value == null && published != null) {
                value = published.get(alias.value);
            }
            if (value != null) {
                fields.putString(alias.alias, String.valueOf(value));
            }
        }
        return fields;
    }

    private static List<Alias> getPublishedAliases(Layout layout) {
        Page page = (layout != null) ? layout.getPage() : null;
        return (page != null) ? page.getPublishedFields() : null;
    }
}
