/*
 * Context wrapper that delegates everything to a base context except getPackageManager, which
 * returns a MockPackageManager built from the given ProviderInfo, so provider lookups resolve to
 * that info.
 */
package com.priviza.android.test;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

public class ProviderInfoContextWrapper extends ContextWrapper {

    private MockPackageManager manager;

    public ProviderInfoContextWrapper(Context contextBase, ProviderInfo info) {

        super(contextBase);
        this.manager = new MockPackageManager(info);
    }

    @Override
    public PackageManager getPackageManager() {

        return manager;
    }

}
