package com.priviza.android.action;

import android.os.Bundle;

/**
 * An Action implementing PublishedFieldAware receives the published fields available to it.
 */
public interface PublishedFieldAware {
    /**
     * SimpleActionWithAnalytics keeps only the first bundle it receives.
     */
    void onPublishedFieldsAvailable(Bundle fields);

}
