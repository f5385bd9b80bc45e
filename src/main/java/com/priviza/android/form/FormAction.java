package com.priviza.android.form;

import android.view.View;

import com.priviza.android.net.DataAccessor;

/**
 * Interface with a call to submit forms
 *
 */
public interface FormAction {

    /**
     * Submit a form with the following transport type.
     *
     * @param dataAccessor
     * @param multipart    whether or not the form takes multipart/form-data or URL encoded forms
     */
    public void submit(View view, final DataAccessor dataAccessor, boolean multipart);

}
