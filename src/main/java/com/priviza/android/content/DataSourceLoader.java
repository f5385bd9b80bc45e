package com.priviza.android.content;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.script.AccessUtil;

/**
 * Loads from a DataSource object created by class name or by instant-app lookup, not through the
 * content resolver.
 */
public class DataSourceLoader extends AttributedCursorLoader {

    private DataSource dataSource;
    private ContentObserver forceLoadObserver;

    public DataSourceLoader(Context context, Uri uri, String selection) {
        super(context, uri, selection);
    }

    @Override
    protected Cursor onLoadInBackground() {
        // The source is resolved again on every load. On instant apps it comes from the
        // per-authority cache; otherwise a new instance is made each time.
        dataSource = ensureDataSource(getContext());
        final Cursor returnCursor;
        // A source that is also a ContentProvider is queried with this loader's uri and selection
        // only. Projection, selection args and sort order are not passed.
        if (dataSource instanceof ContentProvider) {
            returnCursor = ((ContentProvider) dataSource).query(getUri(), null, getSelection(), null, null);
        } else {
            returnCursor = dataSource.getData(getContext());
        }
        // Simulate default content resolver behavior by re-running the load when the URI it was created from is notified
        if (returnCursor != null) {
            // The previous load's observer is dropped, so one change forces one reload.
            dropForceLoadObserver();
            forceLoadObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    forceLoad();
                }
            };

            // We only add the interceptor for the directly specified URI if what we got back is not going to add another interceptor.
            if (!(returnCursor instanceof InstantAppURINotificationManager.InstantAppCursor)) {
                InstantAppURINotificationManager.getInstance().registerContentObserver(getUri(), forceLoadObserver);
            }
            // Also registered on the cursor itself, so a change the cursor reports forces a reload
            // too.
            returnCursor.registerContentObserver(forceLoadObserver);
        }
        return returnCursor;
    }

    @Override
    protected void onReset() {
        super.onReset();
        dropForceLoadObserver();
    }

    private void dropForceLoadObserver() {
        if (forceLoadObserver != null) {
            InstantAppURINotificationManager.getInstance().unregisterContentObserver(forceLoadObserver);
        }
    }

    private DataSource ensureDataSource(Context context) {
        // On the non-instant path, the uri path is used as the class name of the source.
        return InstantAppsUtil.isInstantApp(context)
                ? InstantAppProviderUtil.ensureSourceEntry((Application) context.getApplicationContext(), getUri().getAuthority()).first
                : (DataSource) AccessUtil.newInstance(getUri().getPath());
    }
}
