/*
 * Holds a parsed form page, its data cursor and the submitter that goes with them, and binds the
 * page to an activity at most once until reset is called. The copy constructor shares the same
 * page, cursor and submitter references but starts with bound false, so each copy a loader
 * delivers binds on its own.
 */
package com.priviza.android.form;

import android.app.Activity;
import android.database.Cursor;

import com.priviza.android.util.CursorUtil;

/**
 * Encapsulates both form data and form implementation.
 */
public class FormBundle {
    private Cursor data;
    private FormPage page;
    private FormSubmitter formSubmitter;
    /**
     * Set by the first bind and cleared only by reset; the copy constructor leaves it false.
     */
    private boolean bound;

    public FormBundle(FormBundle toCopy) {
        this.data = toCopy.data;
        this.page = toCopy.page;
        this.formSubmitter = toCopy.formSubmitter;
    }

    public FormBundle() {
    }

    public boolean hasData() {
        return data != null;
    }

    public boolean hasPage() {
        return page != null;
    }

    public boolean isNull() {
        return page == null && data == null;
    }

    public void setPage(FormPage page) {
        this.page = page;
    }

    public void setData(Cursor data) {
        this.data = data;
    }

    public void bind(Activity activity) {
        if (hasPage() && !this.bound) {
            this.bound = true;
            // With no cursor yet, the page binds against an empty cursor so it always gets some
            // data.
            final Cursor data = this.data != null ? this.data : CursorUtil.emptyCursor();
            page.bind(activity, data);
        }
    }

    /**
     * The next bind call will bind the page again.
     */
    public void reset() {
        this.bound = false;
    }

    public Cursor getData() {
        return this.data;
    }

    public FormPage getPage() {
        return this.page;
    }

    public void setFormSubmitter(FormSubmitter formSubmitter) {
        this.formSubmitter = formSubmitter;
    }

    public FormSubmitter getFormSubmitter() {
        return formSubmitter;
    }

}
