/*
 * Loader that parses a page resource into a Page once and hands the cached result to deliverResult
 * each time loading starts. The page comes from the PageParser passed in, or else from one made by
 * ParserFactory. In test mode onStartLoading defers to testOnStartLoading, which waits five
 * seconds on a background AsyncTask and then parses and delivers on the main thread. The remaining
 * lifecycle overrides only call the superclass.
 */
package com.priviza.android.form;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.Loader;

import com.priviza.android.model.Page;
import com.priviza.android.parse.PageParser;
import com.priviza.android.parse.ParserFactory;

public class PageLoader<T extends Page> extends Loader<T> {

    /**
     * Cached result; stays null until a parse succeeds, so a failed parse is retried on the next
     * start.
     */
    private T page;
    private int pageResId;
    private PageParser pageParser;
    private boolean test;

    public PageLoader(Context context, int pageResId) {
        super(context);
        this.pageResId = pageResId;
        pageParser = ParserFactory.newPageParser();
    }

    public PageLoader(Context context, int pageResId, PageParser pageParser) {
        super(context);
        this.pageResId = pageResId;
        this.pageParser = pageParser;
    }

    /**
     * Must be called before loading starts to take effect; returns this for chaining.
     */
    public PageLoader enableTestMode() {
        this.test = true;
        return this;
    }

    @Override
    protected void onStartLoading() {
        if (test) {
            testOnStartLoading();
            return;
        }
        if (page == null) {
            try {
                // Parsing runs synchronously inside onStartLoading; any Throwable is printed and
                // page stays null.
                page = (T) pageParser.parse(getContext(), pageResId);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Delivered even when null, so receivers must handle a missing page.
        deliverResult(page);
    }

    // Test mode: delays parsing and delivery by five seconds
    protected void testOnStartLoading() {
        if (test) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (page == null) {
                        try {
                            // Runs in onPostExecute, so after the delay the parse happens on the
                            // main thread.
                            page = (T) pageParser.parse(getContext(), pageResId);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    deliverResult(page);
                }
            }.execute();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onAbandon() {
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

    public static void loadForm(Activity activity) {
    }
}
