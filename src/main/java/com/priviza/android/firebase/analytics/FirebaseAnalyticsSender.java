/*
 * Forwards screens, events and accessibility state to Firebase Analytics. onCreate must run first,
 * because it sets the analytics instance every other method uses, and it then copies the
 * accessibility system state into user properties. Each event becomes a Bundle whose keys are
 * mapped through the event, with dots turned into underscores. The keys value, price and tax are
 * sent as doubles and all other keys as strings.
 */
package com.priviza.android.firebase.analytics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.priviza.android.analytics.AnalyticsEvent;
import com.priviza.android.analytics.AnalyticsSender;
import com.priviza.android.analytics.Screen;
import com.priviza.android.util.CoreMathUtil;
import com.priviza.android.view.AccessibilityGateway;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseAnalyticsSender implements AnalyticsSender
{

    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Context context, Bundle savedInstanceState)
    {
        analytics = FirebaseAnalytics.getInstance(context);
        // Any failure while collecting accessibility state is swallowed, so it cannot stop
        // analytics setup.
        try
        {
            addAccessibilityProperties(context);
        } catch (Throwable ignored)
        {
        }
    }

    protected void addAccessibilityProperties(Context context)
    {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null)
        {
            Map<String, String> systemState = AccessibilityGateway.getInstance().getSystemState(manager);
            for (Map.Entry<String, String> entry : systemState.entrySet())
            {
                analytics.setUserProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void send(final Activity activity, final Screen screen)
    {
        if (activity != null)
        {
            // The current screen is set on the UI thread through runOnUiThread; with a null
            // activity nothing is sent.
            activity.runOnUiThread(() ->
                                    analytics.setCurrentScreen(activity, screen.getName(), null));
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void send(AnalyticsEvent event, ContentValues extra)
    {
        String eventName = event.getUsableId();
        // A null extra becomes an empty set, so the event still logs with an empty bundle; an
        // event whose usable id is empty is not logged.
        if (extra == null)
        {
            extra = new ContentValues(0);
        }
        if (!TextUtils.isEmpty(eventName))
        {
            analytics.logEvent(event.getUsableId(), toBundle(event, extra));
        }
    }

    private static Bundle toBundle(AnalyticsEvent event, ContentValues values)
    {
        Bundle bundle = new Bundle();

        for (String key : values.keySet())
        {
            // Each payload key is renamed through the event and then escaped; entries with a null
            // value are skipped.
            String name = event.to(key);
            Object value = values.get(key);
            if (key != null && value != null)
            {
                putValue(bundle, escape(name), value);
            }
        }

        return bundle;
    }

    /**
     *
     * @param value - String value that is a variable name to use in Firebase analytics
     * @return New string with every dot replaced by an underscore
     *
     * @see #putValue(Bundle, String, Object)
     */
    private static String escape(String value){
        return value.replace('.', '_');
    }

    private static void putValue(Bundle bundle, String key, Object value)
    {
        // The check uses the escaped name, so only a key that is exactly value, price or tax after
        // escaping is parsed: "12.5" is put as the double 12.5, and a value that parses to NaN
        // leaves the key out.
        if ( onlyAcceptsDoubles(key) ){
            Double doubleValue = CoreMathUtil.asDouble(value.toString());
            if (!Double.isNaN(doubleValue))
                bundle.putDouble(key, doubleValue);
        }else{
            bundle.putString(key, value.toString());
        }
    }

    private static boolean onlyAcceptsDoubles(String value){
        return "value".equals(value)
                || "price".equals(value)
                || "tax".equals(value);
    }

}
