package com.priviza.android.analytics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposes a place for Senders, Screens, and Events.
 */
public class Analytics {
    /** A list of senders.*/
    final List<AnalyticsSender> senders = new ArrayList<>();
    /** Arguments accompanying each sender. */
    final Map<AnalyticsSender,Bundle> arguments = new HashMap<>();
    /** Resolves screens to a name. */
    final ScreenResolverContainer nameResolver = new ScreenResolverContainer();
    /** Lookup table for screens by class name and id. */
    final Map<String,Screen> screens = new HashMap<>();
    /** Analytics events. */
    public final Map<String,AnalyticsEvent> events = new HashMap<>();

    /** Create all senders. */
    public void initialize(Context application){
        // Each sender receives its own arguments bundle, or null when none was registered for it.
        for(AnalyticsSender sender : senders){
            sender.onCreate(application,arguments.get(sender));
        }
    }

    /** Invoke send for all senders. */
    public void send(Activity activity, Screen screen){
        // Senders are called in list order, which the parser fills in document order.
        for(AnalyticsSender sender : senders){
            sender.send(activity,screen);
        }
    }

    /** Invoke send for all senders. */
    public void send(AnalyticsEvent ae, ContentValues variables){
        for(AnalyticsSender sender : senders){
            sender.send(ae,variables);
        }
    }


    public ScreenResolverContainer getNameResolver() {
        return nameResolver;
    }

    /**
     * These getters return the live collections, so any changes affect later initialize and send
     * calls.
     */
    public List<AnalyticsSender> getSenders() {
        return senders;
    }

    public Map<AnalyticsSender, Bundle> getArguments() {
        return arguments;
    }

    public Map<String, Screen> getScreens() {
        return screens;
    }
}
