package com.priviza.android.test;

import android.os.Bundle;

import com.priviza.android.cursor.SearchCursorDelegate;
import com.priviza.android.net.RequestExecutor;

/**
 * Builder utility for constructing test {@link Bundle} objects for {@code ContentProvider} instances.
 *
 */
public class ContentProviderBundleBuilder {

    /**
     * One Bundle lives for the builder's whole life. build() returns that same instance, so setter
     * calls made after build() still change a Bundle already handed out.
     */
    private Bundle bundle = new Bundle();


    /**
     * Sets the {@code DataSpec} resource ID.
     *
     * @param resId The resource identifier of the {@code DataSpec}.
     * @return This instance so methods can be daisy-chained.
     */
    public ContentProviderBundleBuilder setSpecId(int resId) {

        bundle.putInt("com.priviza.spec_res_id", resId);
        return this;
    }

    /**
     * Sets the {@code RequestExecutor} class.
     *
     * @param executorClass The class used to execute requests.
     * @return This instance so methods can be daisy-chained.
     */
    public ContentProviderBundleBuilder setRequestExecutorClass(
            Class<? extends RequestExecutor> executorClass) {

        // The class is stored by name, so the provider must resolve it by name. A null class
        // throws NullPointerException before anything is stored.
        bundle.putString("circuitry.request.executor",
                executorClass.getName());
        return this;
    }

    /**
     * Sets the {@code SearchCursorDelegate} class.
     *
     * @param delegateClass The class used by the provider for 'search'-related operations.
     * @return This instance so methods can be daisy-chained.
     */
    public ContentProviderBundleBuilder setSearchDelegateClass(
            Class<? extends SearchCursorDelegate> delegateClass) {

        bundle.putString("com.priviza.search_delegate",
                delegateClass.getName());
        return this;
    }

    /**
     * Returns the built {@link Bundle}.
     *
     * @return The {@code Bundle} holding the values set so far.
     */
    public Bundle build() {
        return bundle;
    }
}
