/*
 * Supplies a ViewPager with one CellListFragment per row of a Cursor. Each page's settings (URI,
 * spec name, title, event id) come from a Bundle stored per position in the cursor's extras, not
 * from its columns. The cursor arrives through swapCursor, which closes the cursor it replaces,
 * and most position-based methods first move that shared cursor to the requested row. The
 * constructor arguments and the Page set by setPage are folded into each new fragment's arguments,
 * and setPrimaryItem records which fragment is currently shown.
 */
package com.priviza.android.tab;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.cell.CellListFragment;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.Page;
import com.priviza.android.util.NullSafety;

public class SectionPager extends FragmentPagerAdapter {

    /**
     * Row source for the pages; it is null until swapCursor is called, and getCount treats that as
     * zero pages.
     */
    private Cursor mData;
    Page page;
    private final Bundle arguments;
    private Page.SectionsInfo sectionsInfo;
    private Fragment mCurrentFragment;
    /**
     * Fragment class passed to CellListFragment.newInstance; the two shorter constructors set it
     * to CellListFragment itself.
     */
    private Class<? extends CellListFragment> listClass;

    public SectionPager(FragmentManager fm) {
        super(fm);
        arguments = null;
        listClass = CellListFragment.class;
    }

    public SectionPager(FragmentManager fm, Bundle arguments) {
        super(fm);
        this.arguments = arguments;
        listClass = CellListFragment.class;
    }

    public SectionPager(FragmentManager fm, Bundle arguments,
            Class<? extends CellListFragment> listClass) {
        super(fm);
        this.arguments = arguments;
        this.listClass = listClass;
    }

    public Bundle getArguments() {
        return arguments;
    }

    protected Class<? extends CellListFragment> getFragmentList() {
        return listClass;
    }

    @Override
    public Fragment getItem(int position) {
        mData.moveToPosition(position);
        // Per-page values are read from the extras Bundle stored under the position as a string,
        // so position 2 looks up the extras bundle "2"; when no URI is found, uri stays null.
        String uriString = getValueFromExtras(position, "com.priviza.uri");

        String specName = getValueFromExtras(position, "com.priviza.spec_name");
        Uri uri = null;
        if (uriString != null) {
            uri = Uri.parse(uriString);
        }
        Logger.getGlobal().log("Page: " + position + " " + uriString);
            Bundle pageArgs = arguments != null ? arguments : new Bundle();
            // The id is offset by 1000, so page 3 gets 1003.
            pageArgs.putInt("@idm", position + 1000);
        // The page name is added only when a Page has been set and it holds at least one cell.
        if (page != null) {
            if (!page.getCells().isEmpty()) {
                pageArgs.putString("com.priviza.page_name", page.getPageIdentifier());
            }
        }
        return CellListFragment.newInstance(getFragmentList(), CellListFragment.HomogeneousAdapter.class, uri, specName,
                pageArgs);
    }

    protected String get(String column) {
        int columnIndex = mData.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, which becomes a null result.
        if (columnIndex != -1) {
            return mData.getString(columnIndex);
        }
        return null;
    }

    protected String getValueFromExtras(int position, String key) {
        String value = null;
        Bundle extras = mData.getExtras();
        Bundle bundle = extras.getBundle(String.valueOf(position));
        if (bundle != null) {
            value = bundle.getString(key);
        }
        return value;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.getCount() : 0;
    }

    public Cursor getCursor() {
        return mData;
    }

    public void swapCursor(Cursor c) {
        // Swapping in the cursor already held does nothing, so that cursor is not closed while
        // still in use.
        if (NullSafety.areEqual(mData, c)) {
            return;
        }
        // The adapter owns its cursor: the replaced one is closed here, including when c is null,
        // before the pager is told the data changed.
        Cursor old = mData;
        if (old != null && !old.isClosed()) {
            old.close();
        }

        mData = c;
        this.notifyDataSetChanged();
    }

    public View getCurrentView() {
        return mCurrentFragment == null ? null : mCurrentFragment.getView();
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public String getId(int position) {
        mData.moveToPosition(position);
        return String.valueOf(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        mData.moveToPosition(position);
        String title = getValueFromExtras(position, "title");
        // Without a title entry the page is labelled with its index, for example "0" for the first
        // page.
        return title == null ? String.valueOf(position) : title;
    }

    public String getEventId(int position) {
        mData.moveToPosition(position);
        String eventId = getValueFromExtras(position, "com.priviza.event_id");
        return eventId == null ? "" : eventId;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The ViewPager reports the page it shows here; only Fragment objects are kept, and they
        // back getCurrentView and getCurrentFragment.
        if (object instanceof Fragment) {
            mCurrentFragment = (Fragment) object;
        }
    }

    public Cursor getDataAtPosition(int position)
    {
        // Returns the shared cursor moved to that row, so a later move by any other method changes
        // what the caller sees.
        mData.moveToPosition(position);
        return mData;
    }

    public void setSectionsInfo(Page.SectionsInfo sectionsInfo) {
        this.sectionsInfo = sectionsInfo;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
