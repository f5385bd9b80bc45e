/*
 * Detail delegate whose loadContent restarts its loader with the delegate's current arguments.
 */
package com.priviza.android.content;

import android.net.Uri;

/**
 * Loads content and creates tabs.
 */
public class TabsDelegate extends DetailDelegate {
    public TabsDelegate(Uri uri) {
        super(uri);
    }

    @Override
    public void loadContent() {
        restartLoaderWith(getArguments());
    }
}
