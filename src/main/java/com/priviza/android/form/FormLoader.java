/*
 * Parses a form page from a layout resource and loads its data on a background thread, caching
 * both in one private FormBundle and delivering copies of it. onStartLoading parses the page once
 * and resolves its submitter, delivers a copy at once and forces a background load if data is
 * missing. loadInBackground fills the data by calling the subclass's loadData and returns another
 * copy. Subclasses supply only loadData.
 */
package com.priviza.android.form;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.priviza.android.logging.Logger;
import com.priviza.android.parse.ParserFactory;

/**
 * A FormLoader loads a FormPage together with its data.
 *
 * @see com.priviza.android.parse.ParserFactory
 */
public abstract class FormLoader extends AsyncTaskLoader<FormBundle> {

    private int pageResId;
    /**
     * Outlives start and stop calls, so the page is parsed and the data loaded only once while
     * they succeed.
     */
    private final FormBundle bundle = new FormBundle();

    public FormLoader(Context context, int pageResId) {
        super(context);
        this.pageResId = pageResId;
    }

    @Override
    protected void onStartLoading() {
        if (!this.bundle.hasPage()) {
            try {
                FormPage page =
                        ParserFactory.newFormPageParser().parse(getContext(), pageResId);
                bundle.setPage(page);

                // An action that is not a FormSubmitter throws a ClassCastException here, which
                // the catch below logs.
                FormSubmitter action = (FormSubmitter) page.getFormAction();
                if (action == null) {
                    // fall back to creating the action from its declared info
                    final FormActionInfo formActionInfo = page.getFormActionInfo();
                    // With neither an action nor its info, the bundle's submitter stays null.
                    if (formActionInfo != null) {
                        action = (FormSubmitter) formActionInfo.createAction(getContext());
                    }
                }

                bundle.setFormSubmitter(action);

            } catch (Throwable t) {
                // Logs non-compliant XML form.
                Logger.getGlobal().log("Non-compliant XML form.", t);
            }
        }

        if (!bundle.hasData()) {
            forceLoad();
        }

        // Delivered before the data arrives, so the page first binds against an empty cursor; the
        // background result then delivers a second copy with the data.
        deliverResult(new FormBundle(bundle));
    }

    protected final FormPage getFormPage() {
        return bundle.getPage();
    }

    protected abstract Cursor loadData();


    @Override
    public FormBundle loadInBackground() {
        if (!bundle.hasData()) {
            // If loadData returns null, hasData stays false and the next start loads again.
            bundle.setData(loadData());
        }
        return new FormBundle(bundle);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Only the submitter is reset; the cached page and data are kept.
        if (bundle.hasPage() && bundle.getFormSubmitter() != null) {
            bundle.getFormSubmitter().reset();
        }
    }

    @Override
    protected void onAbandon() {
        // This and the overrides below only defer to AsyncTaskLoader.
        super.onAbandon();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected boolean onCancelLoad() {
        return super.onCancelLoad();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }
}
