package com.priviza.android.auth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.priviza.android.common.Result;
import com.priviza.android.db.StorageContainer;
import com.priviza.android.net.RequestExecutor;

/**
 * Abstracts the details of authenticating, registering and updating a user.
 */
public interface AuthenticateFacade {

    /**
     * Prepares the facade for interaction.
     *
     * @param context   application context instance
     * @param extras    optional set of extra data
     * @param container storage container
     * @param callbacks facade callbacks
     */
    void onCreate(Context context, Bundle extras, StorageContainer container, AuthenticateCallbacks callbacks);

    /**
     * Processes the credentials passed in the query parameters.
     *
     * @param container storage
     * @param executor  request executor
     * @param params    input query parameters
     * @return user auth result
     */
    Result<Cursor> onAuthenticate(StorageContainer container, RequestExecutor executor, Uri params);

    /**
     * @param container storage access
     * @param executor  request executor
     * @param params    user params
     * @return true if valid
     */
    boolean isValid(StorageContainer container, RequestExecutor executor, Uri params);

    /**
     * @param container storage access
     * @param executor  request executor
     * @param params    user params
     * @return true if password is correct
     */
    boolean isPasswordCorrect(StorageContainer container, RequestExecutor executor, Uri params);

    /**
     * Creates a user account.
     *
     * @param container storage access
     * @param executor  request executor
     * @param params    user params
     * @param values    values to write
     */
    Result<Cursor> register(StorageContainer container, RequestExecutor executor, Uri params, ContentValues values);

    /**
     * Updates the current user.
     *
     * @param container storage access
     * @param executor  request executor
     * @param params    user params
     * @param values    values to write
     */
    Result<Cursor> update(StorageContainer container, RequestExecutor executor, Uri params, ContentValues values);

    /**
     * Returns the current user's data as a Cursor.
     *
     * @param container storage access
     * @param executor  request executor
     * @param params    user params
     */
    Cursor whoami(StorageContainer container, RequestExecutor executor, Uri params);

    /**
     * @param container storage access
     * @param executor  request executor
     * @param params    user params
     */
    void onDelete(StorageContainer container, RequestExecutor executor, Uri params);
}
