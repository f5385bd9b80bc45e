/*
 * Keeps one process-wide factory in a static field and defines how subclasses produce a
 * RequestExecutor paired with a Bundle for a context and an optional path.
 */
package com.priviza.android.content;

import android.content.Context;
import android.os.Bundle;

import com.priviza.android.net.RequestExecutor;

public abstract class AbstractRequestExecutorFactory {

    /**
     * Stays null until setFactory is called, so getFactory returns null before then.
     */
    private static AbstractRequestExecutorFactory factory;

    public static void setFactory(AbstractRequestExecutorFactory factory) {
        AbstractRequestExecutorFactory.factory = factory;
    }

    public static AbstractRequestExecutorFactory getFactory() {
        return factory;
    }

    public static class Result {

        public final Bundle bundle;

        public final RequestExecutor executor;

        public Result(Bundle bundle, RequestExecutor executor) {
            this.bundle = bundle;
            this.executor = executor;
        }
    }

    public Result create(Context context) {
        // Passes a null path to the subclass implementation.
        return create(context, null);
    }

    public abstract Result create(Context context, String path);
}
