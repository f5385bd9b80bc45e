package com.priviza.android.action;

public class ShowPageAction extends SimpleActionWithAnalytics {

    @Override
    protected void doAction(Event event) {
        // Only the base no-op runs, so onAction just records analytics.
        super.doAction(event);
    }
}
