/*
 * Adapts a support-library ViewPager to the ViewPagerProxy interface by forwarding each call
 * unchanged to the wrapped pager, so TabsFragment can drive a plain ViewPager or a custom pager
 * view through one type. getPager returns the wrapped ViewPager itself, which lets callers check
 * for a ViewPager and cast back to it.
 */
package com.priviza.android.tab;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class SupportViewPagerProxy implements ViewPagerProxy {
    private final ViewPager pager;

    public SupportViewPagerProxy(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        pager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }

    @Override
    public void setCurrentItem(int i, boolean smoothScroll) {
        pager.setCurrentItem(i, smoothScroll);
    }

    @Override
    public View getPager() {
        return pager;
    }

    @Override
    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    @Override
    public PagerAdapter getAdapter() {
        return pager.getAdapter();
    }

    @Override
    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }
}
