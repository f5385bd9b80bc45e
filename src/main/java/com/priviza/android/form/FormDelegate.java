/*
 * Loads a form page through the support loader manager with a loader whose data is always an empty
 * cursor. It then binds each delivered bundle to the activity and hands it to the listener. Call
 * start once the activity can give its loader manager; it registers this delegate as the callbacks
 * for loader 0. The activity and listener are held weakly, and a collected reference skips its
 * step.
 */
package com.priviza.android.form;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.priviza.android.util.CursorUtil;

import java.lang.ref.WeakReference;

/**
 * Basic delegate that loads a form page with empty data.
 */
public class FormDelegate implements LoaderManager.LoaderCallbacks<FormBundle> {

    public static interface OnFormLoadedListener {
        void onFormLoaded(FormBundle bundle);
    }

    private WeakReference<FragmentActivity> activityWeakReference;
    private WeakReference<OnFormLoadedListener> listenerWeakReference;
    private int formResId;

    public FormDelegate(FragmentActivity activity, int formResId, OnFormLoadedListener listener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.listenerWeakReference = new WeakReference<>(listener);
        this.formResId = formResId;
    }

    @Override
    public Loader<FormBundle> onCreateLoader(int i, Bundle bundle) {
        // The activity serves as the loader's context; formResId is the resource the loader parses
        // into a FormPage.
        return new SimpleFormLoader(activityWeakReference.get(), formResId);
    }

    @Override
    public void onLoadFinished(Loader<FormBundle> loader, FormBundle bundle) {
        // Binding runs before the listener, so the listener gets a bundle that is already bound.
        // Each delivery is a fresh copy with bound false, so each one binds.
        if (activityWeakReference.get() != null) {
            bundle.bind(activityWeakReference.get());
        }
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().onFormLoaded(bundle);
        }
    }

    @Override
    public void onLoaderReset(Loader<FormBundle> loader) {

    }

    public void start() {
        // Loader id 0 with no arguments; initLoader reuses an existing loader with that id instead
        // of creating a new one.
        activityWeakReference.get().getSupportLoaderManager().initLoader(0, null, this);
    }

    private static class SimpleFormLoader extends FormLoader {

        public SimpleFormLoader(Context context, int pageResId) {
            super(context, pageResId);
        }

        @Override
        protected Cursor loadData() {
            // An empty cursor means the page binds with no prefilled values.
            return CursorUtil.emptyCursor();
        }
    }

}
