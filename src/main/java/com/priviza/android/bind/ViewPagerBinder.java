/*
 * Binds a ViewPager to cursor rows, with one page per row. A nested PagerAdapter inflates, for
 * each row, the layout of the first cell that accepts it. onBind takes the rows from one of two
 * places: a column of the bound cursor, parsed into a cursor by CursorUtil, or an asynchronous
 * query of the view's source URI. In the asynchronous case the old adapter is passed to disposeOf
 * after the new one is installed. Page titles come from the column named by getPageTitleKey, which
 * subclasses can override along with disposeOf.
 */
package com.priviza.android.bind;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.content.AsyncQuery;
import com.priviza.android.model.AdapterViewInfo;
import com.priviza.android.model.CellInfo;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.util.CursorUtil;

import java.io.Closeable;
import java.util.List;

public class ViewPagerBinder implements Binder<ViewPager> {
    private static final String KEY_TITLE = "title";

    /**
     * Keeps the cursor it is given, and close releases it. Every page call moves that one shared
     * cursor before reading it, so each read depends on the last moveToPosition.
     */
    class CursorPagerAdapter extends PagerAdapter implements Closeable {
        private final Cursor data;
        private final List<CellInfo> cells;

        public CursorPagerAdapter(Cursor cursor, List<CellInfo> cells) {
            data = cursor;
            this.cells = cells;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null or empty key from an override turns titles off. A key whose column is missing
            // logs a warning and also returns null.
            final String key = getPageTitleKey();
            if (!TextUtils.isEmpty(key)) {
                data.moveToPosition(position);
                final int index = data.getColumnIndex(key);
                if (index != -1) {
                    return data.getString(index);
                } else {
                    Log.w("Circuitry", "ViewPagerBinder.CursorPagerAdapter: title key not found: " + key);
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return data.getCount();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            data.moveToPosition(position);

            // Cells are tried in list order and the first whose accepts returns true wins. If none
            // accepts, null is returned and no view is added.
            for (final CellInfo cell : cells) {
                if (cell.accepts(data)) {
                    // Inflating with attachToRoot false and then calling addView makes the same
                    // view both the child and the returned key, which isViewFromObject compares by
                    // identity.
                    final View view = LayoutInflater.from(container.getContext()).inflate(cell.getLayout().getId(), container, false);
                    container.addView(view);
                    // The cell binds after addView, while the cursor is still on this page's row.
                    cell.bind(view, data);
                    return view;
                }
            }

            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void close() {
            data.close();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    protected String getPageTitleKey() {
        return KEY_TITLE;
    }

    @Override
    public boolean onBind(final ViewPager view, final ViewInfo info, Cursor cursor) {
        // Named data wins over a source. The column's string is parsed into a nested cursor. If
        // the column is absent, no adapter is set.
        if (info.hasNames()) {
            final int index = cursor.getColumnIndex(info.getName());
            if (index != -1) {
                String cellData = cursor.getString(index);
                final AdapterViewInfo adapterViewInfo = (AdapterViewInfo) info;
                view.setAdapter(new CursorPagerAdapter(CursorUtil.fromString(cellData), adapterViewInfo.getCells()));
            }
        } else if (info.hasSource()) {
            new AsyncQuery<>(view.getContext(), Uri.parse(info.src))
                    .query(reader -> {
                        final AdapterViewInfo adapterViewInfo = (AdapterViewInfo) info;
                        // Read before setAdapter so the replaced adapter can still be handed to
                        // disposeOf.
                        final PagerAdapter old = view.getAdapter();
                        view.setAdapter(new CursorPagerAdapter(reader.toCursor(), adapterViewInfo.getCells()));
                        if (old != null) {
                            disposeOf(old);
                        }
                    });
        }
        // Reports the view as handled even when no adapter was set or the query has not returned
        // yet.
        return true;
    }

    /**
     * Called with the replaced adapter after each asynchronous reload; does nothing by default.
     */
    protected void disposeOf(PagerAdapter old) {

    }
}
