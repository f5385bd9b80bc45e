package com.priviza.android.content;

/**
 * Holds the factory which creates the RequestExecutor for a given model.
 */
public abstract class RequestExecutorFactory {
    /**
     * Process-wide. setFactory affects every later getFactory call.
     */
    private static AbstractRequestExecutorFactory factory = new RequestExecutorFactoryImpl();

    public static void setFactory(AbstractRequestExecutorFactory factory) {
        RequestExecutorFactory.factory = factory;
    }

    public static AbstractRequestExecutorFactory getFactory() {
        return factory;
    }
}
