/*
 * Parses an XML page resource once and turns its sections into a MatrixCursor with one row per
 * section. It delivers that cursor on the main thread. Later starts deliver the cached cursor
 * again without parsing.
 */
package com.priviza.android.content;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.priviza.android.model.Page;
import com.priviza.android.model.SectionInfo;
import com.priviza.android.model.Spec;
import com.priviza.android.parse.ParserFactory;

/**
 * Loads a page from an XML resource and exposes its sections as a cursor.
 */
public class XMLDataLoader extends Loader<Cursor> {
    private final int xmlRes;
    private Handler handler;
    private Cursor cursor;
    private Spec spec;

    public XMLDataLoader(Context context, int xmlRes) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        this.xmlRes = xmlRes;
    }

    @Override
    protected void onStartLoading() {
        // The cached cursor is null only before the first parse finishes, so the page is parsed
        // once for each loader instance.
        if (cursor == null) {
            ParserFactory.newPageParser().parse(getContext(), xmlRes, page -> {
                cursor = getCursorForPage(page);

                deliverResultsOnMainThread(cursor);
            });
        } else {
            deliverResultsOnMainThread(cursor);
        }
    }

    private void deliverResultsOnMainThread(Cursor cursor) {
        // Delivery is always posted to the main looper, whatever thread the parser callback runs
        // on.
        handler.post(() -> deliverResult(cursor));
    }

    static Cursor getCursorForPage(Page page) {
        // The initial capacity is the section count.
        MatrixCursor cursor = new MatrixCursor(SectionInfo.COLUMN_NAMES, page.getSections().size
                ());

        for (int i = 0; i < page.getSections().size(); i++) {
            // Each section gets its own index, so row i describes section i.
            cursor.addRow(page.getSections().get(i).toArray(i));
        }

        return cursor;
    }
}
