/*
 * Package-manager stub that answers every resolveContentProvider call, whatever the name or flags,
 * with the ProviderInfo passed to its constructor.
 */
package com.priviza.android.test;

import android.content.pm.ProviderInfo;

public class MockPackageManager extends android.test.mock.MockPackageManager {

    private final ProviderInfo info;

    public MockPackageManager(ProviderInfo info) {

        this.info = info;
    }

    @Override
    public ProviderInfo resolveContentProvider(String name,
            int flags) {
        return info;
    }

}
