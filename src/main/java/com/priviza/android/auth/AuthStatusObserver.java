/*
 * Tells a listener whether the user is authenticated, right away and whenever the
 * "authentication/check" uri changes. registerForUpdates stores the listener, registers a
 * ContentObserver on the main looper and runs one query at once. After that, each change
 * notification starts another background query through AuthCheckAsyncTask, and the task passes the
 * cursor's "is_authenticated" extra to the listener on the main thread. unregister relies on the
 * resolver and observer set by registerForUpdates.
 */
package com.priviza.android.auth;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;

public class AuthStatusObserver {
    private ContentObserver contentObserver;
    private ResolverProxy resolver;
    private Uri uri;
    private AuthListener listener;

    public interface AuthListener {
        void onStatus(boolean authenticated);
    }

    private static ContentObserver newObserver(Handler handler, Runnable action) {
        return new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                action.run();
            }
        };
    }

    private void queryStatus() {
        // A new task is made each time because an AsyncTask instance can execute only once.
        new AuthCheckAsyncTask(resolver, uri, listener).execute();
    }

    public void unregister() {
        resolver.unregisterContentObserver(contentObserver);
    }

    public void registerForUpdates(
            Context context,
            AuthListener listener
    ) {
        this.listener = listener;

        resolver = ResolverFactory.create(context);
        uri = resolver.makeUri("authentication/check");
        // A main-looper Handler makes onChange run on the main thread, so each AsyncTask is
        // started from there.
        contentObserver = newObserver(new Handler(Looper.getMainLooper()), () -> queryStatus());

        // notifyForDescendants is false, so only changes reported for this exact uri trigger a
        // query.
        resolver.registerContentObserver(uri, false, contentObserver);
        queryStatus();
    }

    private static class AuthCheckAsyncTask extends AsyncTask<Void, Cursor, Cursor> {
        private AuthListener listener;
        private ResolverProxy resolver;
        private Uri uri;

        public AuthCheckAsyncTask(ResolverProxy resolver, Uri uri, AuthListener listener) {
            this.listener = listener;
            this.resolver = resolver;
            this.uri = uri;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            return resolver.query(uri);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            try {
                Bundle extra = result.getExtras();
                // A missing extra counts as not authenticated.
                listener.onStatus(extra.getBoolean("is_authenticated", false));
            } finally {
                // Closes the cursor even if the listener throws.
                result.close();
            }
        }
    }
}
