/*
 * Runs a supplied call on the AsyncTask background thread and hands its return value to a supplied
 * consumer in onPostExecute, so one task can be built from two separate lambdas.
 */
package com.priviza.android.content;

import android.os.AsyncTask;

import com.priviza.android.function.InBackgroundCall;
import com.priviza.android.function.PostExecuteConsumer;

public class ComposedAsyncTask<T> extends AsyncTask<Void, Void, T> {

    private final InBackgroundCall<T> inBackgroundCall;
    private final PostExecuteConsumer<T> consumer;

    public ComposedAsyncTask(InBackgroundCall<T> inBackgroundCall, PostExecuteConsumer<T> consumer) {
        this.inBackgroundCall = inBackgroundCall;
        this.consumer = consumer;
    }

    @Override
    protected T doInBackground(Void... voids) {
        return inBackgroundCall.call();
    }

    @Override
    protected void onPostExecute(T result) {
        // Not reached when the task is cancelled, because AsyncTask then calls onCancelled
        // instead.
        consumer.consume(result);
    }

}
