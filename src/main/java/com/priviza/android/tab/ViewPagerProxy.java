package com.priviza.android.tab;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A wrapper object to allow TabsFragment to work with either a ViewPager
 * or a custom pager view.
 */

public interface ViewPagerProxy {
    /**
     * Lets TabsFragment drive a ViewPager or a custom pager view through the same calls.
     */
    void addOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer);

    void setAdapter(PagerAdapter adapter);

    void setCurrentItem(int i, boolean smoothScroll);

    /**
     * Returns the pager view itself. TabsFragment links a TabLayout only when this is a ViewPager.
     */
    View getPager();

    int getCurrentItem();

    PagerAdapter getAdapter();

    void setCurrentItem(int position);
}
