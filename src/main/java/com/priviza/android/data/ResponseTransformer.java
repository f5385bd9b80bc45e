/*
 * One method maps a DataAccessor to another, given a context and batch query Uri.
 */
package com.priviza.android.data;

import android.content.Context;
import android.net.Uri;

import com.priviza.android.net.DataAccessor;

/**
 * Transforms data in DataAccessors
 */
public interface ResponseTransformer {

    DataAccessor transformObject(Context context, Uri batchQueryUri, DataAccessor data);
}
