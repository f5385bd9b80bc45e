/*
 * Tab screen whose pages come from a SectionPager fed by a LoaderManager cursor. onActivityCreated
 * starts loader 0 when isSelfLoadable allows it. onLoadFinished and onLoaderReset then pass the
 * new cursor, or null, to the adapter's swapCursor. The fragment also tracks how far the current
 * page is from centre during page transforms, and it can jump to the tab whose row has a matching
 * first column.
 */
package com.priviza.android.tab;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.priviza.android.util.PublishFieldUtil;

public class SectionTabsFragment extends TabsFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    static final String TAG = "@SectionTabs";

    private Bundle extras;
    private ArgbEvaluator mEvaluator = new ArgbEvaluator();

    /**
     * Absolute offset of the current page from centre, 0 when the page is fully settled; it stays
     * -1 until a transform first reports the current page.
     */
    private float mCurrentViewPosition = -1;

    private AppBarLayout mAppbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);

        // Subclasses that load their own data return false from isSelfLoadable, so no loader is
        // started here.
        if (isSelfLoadable()) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    protected boolean isSelfLoadable() {
        return true;
    }

    @Override
    protected void onTransformPage(View page, float position) {
        super.onTransformPage(page, position);
        // Left and right offsets are treated alike, so -0.5 and 0.5 give the same value.
        position = Math.abs(position);

        SectionPager adapter = (SectionPager) getAdapter();
        if (adapter.getCurrentView() == page) {
            mCurrentViewPosition = position;
        }

        // The app bar, when one is set, turns transparent once the current page sits fully
        // centred.
        if (mCurrentViewPosition == 0) {
            if (mAppbar != null) {
                mAppbar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    protected Bundle getExtras() {
        // The bundle is built once from the activity and this fragment, then cached for later
        // calls.
        if (extras == null) {
            extras = PublishFieldUtil.getBundle(getActivity(), this);
        }
        return extras;
    }

    @Override
    protected boolean isCurrentPage(View view) {
        SectionPager adapter = (SectionPager) getAdapter();
        return view == adapter.getCurrentView();
    }

    @Override
    protected SectionPager createAdapter(final Activity activity) {
        return new SectionPager(getFragmentManager(), getExtras());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(data);
    }

    protected void swapCursor(Cursor data) {
        SectionPager adapter = (SectionPager) getAdapter();
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        SectionPager adapter = (SectionPager) getAdapter();
        adapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public View getCurrentView() {
        SectionPager adapter = (SectionPager) getAdapter();
        return adapter.getCurrentView();
    }

    public void moveToTabWithId(String id) {
        SectionPager adapter = (SectionPager) getAdapter();
        Cursor cursor = adapter.getCursor();
        // The cursor is rewound before the scan so every row is checked from the first. The first
        // row whose column 0 equals id is shown with a smooth scroll, and with no match the
        // current page stays as it is.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String idString = cursor.getString(0);
            if (id.equals(idString)) {
                getPager().setCurrentItem(cursor.getPosition(), true);
                return;
            }
        }
    }

}
