package com.priviza.android.content;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.priviza.android.cursor.BasicReader;
import com.priviza.android.cursor.SimpleErrorCursor;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.UriUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Queries the uri once, or again on every content change when observing, and hands the result to
 * the listener through the reader.
 */
public class AsyncQuery<T extends BasicReader> extends AsyncOperation<Cursor> {

    /**
     * Creates query directed towards the provided Uri
     *
     * @param tag Identifier for the persistent query
     * @param context Context used to provide access to the resolver and such
     * @param uri Identifier of the backend dispatcher
     * @return query
     */
    public static AsyncQuery create(final Object tag, final Context context,
                                    final Uri uri, final boolean ordered) {
        // Registered under tag for stop(tag). Reusing a tag stops and replaces the earlier entry.
        AsyncQuery query = new AsyncQuery(context, uri, ordered);
        AsyncQuery previous = ACTIVE_QUERIES.put(tag, query);
        if (previous != null) {
            previous.stop();
        }
        return query;
    }

    /**
     * Stops and removes the active query linked to the following tag
     *
     * @param tag Identifier that was used to register the query
     * @return true if a query is successfully stopped
     */
    public static boolean stop(final Object tag) {
        AsyncQuery query = ACTIVE_QUERIES.remove(tag);
        if (query != null) {
            query.stop();
        }
        return query != null;
    }

    /**
     * A plain HashMap shared across the process; entries remain until stop(tag) removes them.
     */
    private static final Map<Object, AsyncQuery> ACTIVE_QUERIES = new HashMap<Object, AsyncQuery>();

    private AsyncOperation.ResultListener<T> listener;

    private boolean observe;

    private ContentObserver contentObserver;

    // -1 when unset, otherwise 1 for true and 0 for false
    private int moveToFirst = -1;

    public AsyncQuery(Context context, Uri uri) {
        super(context,uri);
    }

    public AsyncQuery(Context context, Uri uri, T reader) {
        super(context, uri, reader);
    }

    public AsyncQuery(Context context, Uri uri, boolean ordered) {
        super(context, uri);
        // 1 or 0 select the reader's two-argument setData; -1 keeps the one-argument form.
        this.moveToFirst = ordered? 1 : 0;
    }

    public AsyncQuery(Context context, String path) {
        super(context, UriUtil.make(context, path));
    }

    public AsyncQuery(Context context, String path, T dispatchReader) {
        super(context, UriUtil.make(context, path), dispatchReader);
    }

    /**
     * Query a Uri in the background.
     *
     * @param listener Returns the response reader after the operation returns
     */
    public void query(AsyncOperation.ResultListener<T> listener) {
        // A query is rejected once the instance observes.
        if (this.observe) {
            throw new IllegalStateException("Already observing: "+getUri().toString());
        }
        this.listener = listener;
        execute();
    }

    /**
     * Observes changes made to the Uri.
     *
     * @param listener Called when data is measured to change
     */
    public void observe(AsyncOperation.ResultListener<T> listener) {
        if (this.observe) {
            throw new IllegalStateException("Already observing: "+getUri().toString());
        }
        // Change callbacks run on the main looper. A rejected execution is dropped, so that change
        // does not trigger a query.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    execute();
                } catch (RejectedExecutionException error) {
                    // ignore
                }
            }
        };
        // Registration precedes the first execute, so a change during that query schedules another
        // one.
        this.getResolverProxy().registerContentObserver(getUri(), false, contentObserver);
        this.observe = true;
        this.listener = listener;
        execute();
    }

    @Override
    protected Cursor doOperation() {
        Cursor cursor = this.getResolverProxy().query(getUri());
        // A null result becomes an error cursor, so onComplete never receives null.
        if (cursor == null) {
            cursor = new SimpleErrorCursor(new NullPointerException("Could not resolve: "+getUri()));
        }
        return cursor;
    }

    @Override
    protected void onComplete(Cursor result) {
        if (this.listener != null) {
            // Error cursors go to onError, and with no listener the cursor is closed here.
            if (!CursorUtil.hasError(result)) {
                T reader = getReader();
                // The same reader instance is refilled on every result, including each rerun while
                // observing.
                if (this.moveToFirst != -1) {
                    reader.setData(result,this.moveToFirst == 1);
                } else {
                    reader.setData(result);
                }
                this.listener.onResult(reader);
            } else {
                onError(result);
            }
        } else {
            closeCursor(result);
        }
    }

    @Override
    protected T getReader() {
        return (T) super.getReader();
    }

    public void onError(Cursor errorCursor) {
        closeCursor(errorCursor);
    }

    protected void closeCursor(Cursor cursor) {
        cursor.close();
    }

    /**
     * Unregisters active content observer
     */
    public void stop() {
        // The observer is cleared, so a second call does nothing.
        if (contentObserver != null) {
            getResolverProxy().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(observe ? "Observing: " : "Queried: ")
                .append(super.toString()).toString();
    }
}
