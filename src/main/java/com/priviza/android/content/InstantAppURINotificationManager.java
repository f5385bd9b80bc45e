/*
 * Keeps a process-wide registry of content observers, keyed by URI authority, so that cursor
 * change notifications still work in an Instant App, where the platform ContentResolver is not
 * used for them. Each registration stores one weak reference in both the authority's list and a
 * flat list. notifyChange dispatches to every live observer of the URI's authority, and
 * unregistering removes the entry from the authority's list and then from the flat list.
 * setNotificationUri and NotifyProxy choose between wrapping a cursor in InstantAppCursor and
 * calling the cursor's own setNotificationUri with a ContentResolver. InstantAppCursor forwards
 * its observer registrations into this registry.
 */
package com.priviza.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.priviza.android.cursor.SimpleErrorCursor;
import com.priviza.android.util.CursorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Emulates ContentResolver behavior but can also be used in Instant Apps.
 */
public class InstantAppURINotificationManager {
    /**
     * Created eagerly, so getInstance returns this same object on every call.
     */
    private static final InstantAppURINotificationManager instance = new InstantAppURINotificationManager();

    /**
     * Maps an authority to weak references, so that registering here does not keep an observer
     * alive. References that have been cleared are removed lazily when notifyChange or unregister
     * walks past them.
     */
    private Map<String, List<WeakReference<ContentObserver>>> observers = new HashMap<>();
    /**
     * Flat list of every registration across all authorities. The one-argument unregister searches
     * only this list, and clears the reference it shares with the authority's list.
     */
    private List<WeakReference<ContentObserver>> observersList = new ArrayList<>();

    private InstantAppURINotificationManager() {
    }

    public static InstantAppURINotificationManager getInstance() {
        return instance;
    }

    public void notifyChange(Uri uri) {
        List<WeakReference<ContentObserver>> observerList = observers.get(uri.getAuthority());

        if (observerList == null) {
            return;
        }

        for (int i = 0; i < observerList.size(); i++) {
            WeakReference<ContentObserver> observer = observerList.get(i);

            ContentObserver target = observer.get();
            if (target == null) {
                // Decrementing i after the removal makes the loop visit the element that shifted
                // into slot i, so no entry is skipped.
                observerList.remove(i);
                i--;
            } else {
                // The overload that takes a Uri exists only from API 16. Older devices receive
                // only the selfChange flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    target.dispatchChange(false, uri);
                } else {
                    target.dispatchChange(false);
                }
            }
        }
    }

    /**
     * Removes at most one matching entry from the authority's list, and prunes any cleared
     * references it passes on the way. Observers registered twice therefore need two calls to be
     * fully removed.
     */
    public void unregisterContentObserver(Uri uri, ContentObserver observer) {
        List<WeakReference<ContentObserver>> observerList = observers.get(uri.getAuthority());

        if (observerList != null) {
            for (int i = 0; i < observerList.size(); i++) {
                WeakReference<ContentObserver> ref = observerList.get(i);
                ContentObserver target = ref.get();

                if (target == null) {
                    observerList.remove(i);
                    i--;
                } else if (target.equals(observer)) {
                    observerList.remove(i);
                    break;
                }
            }
        }

        unregisterContentObserver(observer);
    }

    /**
     * Clearing the shared reference makes the matching entry in the authority's list read as null.
     * The next notifyChange or unregister for that authority then prunes it.
     */
    public void unregisterContentObserver(ContentObserver observer) {
        for (int i = 0; i < observersList.size(); i++) {
            WeakReference<ContentObserver> ref = observersList.get(i);
            ContentObserver target = ref.get();

            if (target == null) {
                observersList.remove(i);
                i--;
            } else if (target.equals(observer)) {
                ref.clear();
                observersList.remove(i);

                break;
            }
        }
    }

    public void registerContentObserver(Uri uri, ContentObserver observer) {
        registerContentObserver(uri, false, observer);
    }

    /**
     * notifyForDescendants is not stored. The authority's list is created the first time one of
     * its URIs is registered.
     */
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver
            observer) {
        List<WeakReference<ContentObserver>> observerList = observers.get(uri.getAuthority());

        if (observerList == null) {
            observerList = new ArrayList<>();
            observers.put(uri.getAuthority(), observerList);
        }

        // Every registration adds one entry to each list with no duplicate check. Registering
        // twice means two notifications per change. Both lists hold the same reference, so the
        // one-argument unregister, which clears it, also stops the authority's notifications.
        WeakReference<ContentObserver> ref = new WeakReference<>(observer);
        observerList.add(ref);
        observersList.add(ref);
    }

    /**
     * The Instant App check runs on every call. Callers must use the returned cursor, because in
     * an Instant App it is a new wrapper and not the cursor passed in.
     */
    public static Cursor setNotificationUri(Context context, Cursor cursor, Uri uri) {
        if (InstantAppsUtil.isInstantApp(context)) {
            cursor = new InstantAppCursor(cursor, uri);
        } else {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Registering an observer on this cursor also registers it in the registry under the cursor's
     * URI. A notifyChange on that authority then reaches the cursor's observers.
     */
    static class InstantAppCursor extends CursorWrapper {
        private final Uri uri;

        InstantAppCursor(Cursor cursor, Uri uri) {
            super(cursor);
            this.uri = uri;
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            super.registerContentObserver(observer);
            InstantAppURINotificationManager.getInstance().registerContentObserver(uri, observer);
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            super.unregisterContentObserver(observer);
            InstantAppURINotificationManager.getInstance().unregisterContentObserver(uri, observer);
        }

    }

    /**
     * Proxies the context's ContentResolver, or the instant app notification mechanism when
     * running as an instant app.
     */
    public static final class NotifyProxy {
        /**
         * A null value means Instant App mode. The mode is decided once, in the constructor.
         */
        @Nullable private final ContentResolver resolver;

        public NotifyProxy(Context context) {
            if (InstantAppsUtil.isInstantApp(context)) {
                resolver = null;
            } else {
                resolver = context.getContentResolver();
            }
        }

        public final Cursor setNotificationUri(Cursor cursor, Uri uri) {
            // A wrapper with nothing inside is replaced by an error cursor. Its extras, when
            // readable, are read first and copied onto the replacement.
            if (cursor instanceof CursorWrapper && CursorUtil.unwrapCursor(cursor) == null) {
                Bundle extras;
                try {
                    extras = cursor.getExtras();
                } catch (NullPointerException e) {
                    // CursorWrapper forwards getExtras to its inner cursor, which is null here, so
                    // the call throws. In that case no extras are copied.
                    extras = Bundle.EMPTY;
                }
                cursor = new SimpleErrorCursor(new NullPointerException("There was nothing at the " +
                        "" + "core of the query."));
                cursor.getExtras().putAll(extras);
            }

            // The null cursor check above runs first, so a hollow wrapper is replaced before it is
            // wrapped or given a notification URI.
            if (resolver == null) {
                cursor = new InstantAppCursor(cursor, uri);
            } else {
                cursor.setNotificationUri(resolver, uri);
            }

            return cursor;
        }
    }
}
