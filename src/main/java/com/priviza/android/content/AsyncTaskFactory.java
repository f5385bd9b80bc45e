/*
 * Creates the AsyncTask objects for background actions, operations and pairs of lambdas through
 * one replaceable static delegate. Callers use newTask, so the concrete task class can be swapped
 * by installing another delegate. Each newTask overload forwards straight to the matching delegate
 * method.
 */
package com.priviza.android.content;

import android.os.AsyncTask;

import com.priviza.android.action.BackgroundAction;
import com.priviza.android.action.Event;
import com.priviza.android.function.InBackgroundCall;
import com.priviza.android.function.PostExecuteConsumer;

public final class AsyncTaskFactory {

    public interface Delegate {
        <T> AsyncTask<Void, Void, T> forAction(BackgroundAction<T> action, Event event);
        <T> AsyncTask<Void, Void, T> forOperation(AsyncOperation<T> operation);
        <T> AsyncTask<Void, Void, T> forLambdas(InBackgroundCall<T> inBackgroundCall, PostExecuteConsumer<T> consumer);
    }

    /**
     * Built-in delegate that wraps each input in its own task class: an action task, an operation
     * task, or a ComposedAsyncTask for a background call plus a post-execute consumer.
     */
    public static final Delegate DEFAULT_DELEGATE = new Delegate() {
        @Override
        public <T> AsyncTask<Void, Void, T> forAction(final BackgroundAction<T> action, Event event) {
            return new BackgroundAction.ActionAsyncTask<>(action, event);
        }

        @Override
        public <T> AsyncTask<Void, Void, T> forOperation(AsyncOperation<T> operation) {
            return new AsyncOperation.OperationAsyncTask<>(operation);
        }

        @Override
        public <T> AsyncTask<Void, Void, T> forLambdas(InBackgroundCall<T> inBackgroundCall, PostExecuteConsumer<T> consumer) {
            return new ComposedAsyncTask<>(inBackgroundCall, consumer);
        }
    };

    private AsyncTaskFactory(){}

    /**
     * Shared by every caller. It starts as the default delegate and is replaced, not combined, by
     * installDelegate.
     */
    private static Delegate delegate = DEFAULT_DELEGATE;

    /**
     * Only tasks created after this call use the new delegate; tasks already made keep their
     * class.
     */
    public static void installDelegate(Delegate delegate) {
        AsyncTaskFactory.delegate = delegate;
    }

    public static <T> AsyncTask<Void, Void, T> newTask(BackgroundAction<T> action, Event event) {
        return delegate.forAction(action, event);
    }

    public static <T> AsyncTask<Void, Void, T> newTask(AsyncOperation<T> operation) {
        return delegate.forOperation(operation);
    }

    public static <T> AsyncTask<Void, Void, T> newTask(InBackgroundCall<T> inBackgroundCall, PostExecuteConsumer<T> consumer){
        return delegate.forLambdas(inBackgroundCall, consumer);
    }
}
