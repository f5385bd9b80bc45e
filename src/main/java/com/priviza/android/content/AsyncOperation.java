/*
 * Runs a subclass's doOperation on AsyncTask's thread pool and delivers its return value to
 * onComplete through onPostExecute on the main thread. The target Uri can be rebuilt before
 * execution with query parameters or a fragment. Each builder method does nothing while the Uri is
 * null, and execute likewise starts nothing then. Subclasses reach the resolver proxy and the
 * reader through protected getters.
 */
package com.priviza.android.content;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.priviza.android.cursor.BasicReader;

public abstract class AsyncOperation<T> {

    public interface ResultListener<E> {

        void onResult(E result);
    }

    protected static class OperationAsyncTask<T> extends AsyncTask<Void, Void, T> {

        private AsyncOperation<T> asyncOperation;

        public OperationAsyncTask(AsyncOperation<T> asyncOperation) {
            this.asyncOperation = asyncOperation;
        }

        @Override
        protected T doInBackground(Void... params) {
            return this.asyncOperation.doOperation();
        }

        @Override
        protected void onPostExecute(T result) {
            this.asyncOperation.onComplete(result);
        }
    }

    private Uri uri;

    private final ResolverProxy proxy;

    private final BasicReader reader;

    public AsyncOperation(Context context, Uri uri) {
        // The Context-based constructors create a resolver proxy through ResolverFactory, and the
        // two-argument forms default to a new BasicReader.
        this(ResolverFactory.create(context), uri);
    }

    public AsyncOperation(ResolverProxy resolverProxy, Uri uri) {
        this(resolverProxy, uri, new BasicReader());
    }

    public AsyncOperation(Context context, Uri uri, BasicReader reader) {
        this(ResolverFactory.create(context), uri, reader);
    }

    public AsyncOperation(ResolverProxy resolverProxy, Uri uri, BasicReader reader) {
        this.uri = uri;
        this.reader = reader;
        this.proxy = resolverProxy;
    }

    protected ResolverProxy getResolverProxy() {
        return this.proxy;
    }

    public Uri getUri() {
        if (uri == null){
            // Returns Uri.EMPTY instead of null, so callers never receive null, although execute
            // still checks the raw field.
            return Uri.EMPTY;
        }
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public AsyncOperation appendQueryParameter(String key, String value) {
        if (uri != null) {
            uri = uri.buildUpon().appendQueryParameter(key, value).build();
        }
        return this;
    }

    public AsyncOperation appendQueryParameters(Bundle bundle) {
        if (uri != null) {
            Uri.Builder builder = uri.buildUpon();
            for (String key : bundle.keySet())  {
                // Keys are appended in the bundle's keySet iteration order.
                builder.appendQueryParameter(key,bundle.getString(key));
            }
            uri = builder.build();
        }
        return this;
    }

    protected BasicReader getReader() {
        return this.reader;
    }

    protected abstract T doOperation();

    protected abstract void onComplete(T result);

    /**
     * Runs the operation in the background if a uri is set
     */
    public void execute() {
        if (uri != null) {
            // THREAD_POOL_EXECUTOR lets several operations run in parallel instead of queuing on
            // AsyncTask's default serial executor.
            AsyncTaskFactory.newTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public String toString() {
        return uri != null ? uri.toString() : super.toString();
    }

    /**
     * Override the page identifier
     * @param fragment name of the page
     */
    public void setPage(String fragment) {
        if (uri != null) {
            // The new fragment replaces any existing one, so a Uri ending in #a ends in #b after
            // setPage("b").
            uri = uri.buildUpon().fragment(fragment).build();
        }
    }
}
