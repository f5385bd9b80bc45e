package com.priviza.android.auth;

import android.content.Context;

import com.priviza.android.net.RequestExecutor;

/**
 * Supplies an AuthenticateFacade with its executor and context, and receives its update, creation
 * and failure notifications.
 */
public interface AuthenticateCallbacks {

    /**
     * Provide a way to reference the request executor to use for the request
     *
     * @return request executor
     */
    RequestExecutor getExecutor();

    /**
     * @return the context
     */
    Context getContext();

    /**
     * Notifies that the authentication state has been updated.
     *
     * @param facade auth facade
     */
    void authenticationUpdated(AuthenticateFacade facade);

    /**
     * Callback indicating that processing has been completed
     * @param facade auth facade
     */
    void creationCompleted(AuthenticateFacade facade);

    /**
     * Callback indicating that processing has failed
     * @param facade auth facade
     */
    void creationFailed(AuthenticateFacade facade);
}
