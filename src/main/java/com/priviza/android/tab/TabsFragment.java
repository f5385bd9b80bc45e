/*
 * Base tab screen that inflates a layout containing a pager, wraps the pager in a ViewPagerProxy
 * and links it to tab controls. onViewCreated finds the pager, adds the page-change listener and
 * the page transformer, and sets the lazily created adapter. It then wires either a TabLayout or a
 * row of child views, each tagged with its page number. A DataSetObserver on the adapter refreshes
 * the TabLayout and the children's titles and visibility when the data changes. Tab clicks and
 * checks move the pager and report the page's event id. Page changes check the matching button,
 * guarded by isInOnPageChange so the two do not drive each other.
 */
package com.priviza.android.tab;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.priviza.android.R;
import com.priviza.android.analytics.EventSender;

public class TabsFragment extends Fragment {

    TabLayout mSlidingTabLayout;
    ViewGroup mTabControls;
    private PagerAdapter mAdapter;

    /**
     * Set in onViewCreated; the methods that use it assume the view has already been created.
     */
    private ViewPagerProxy mViewPager;
    private int mCurrentPosition = 0;
    /**
     * True only while onPageSelected checks a button, so that the checked listener ignores that
     * change.
     */
    boolean isInOnPageChange;
    private View.OnClickListener pageNavigation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The page index was stored on the view in onViewCreated; a view without that tag
            // would make the unboxing fail.
            int position = (Integer) v.getTag(R.id.position);
            sendEvent(v.getContext(), position);
            mViewPager.setCurrentItem(position, true);
        }
    };
    private CompoundButton.OnCheckedChangeListener checkedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // sometimes want to trigger onCheckedChanged () in the middle of the
                    // onChange listener so specifically exclude switching current item there
                    if (!isInOnPageChange) {
                        // Only a button becoming checked moves the pager; unchecking is ignored.
                        if (isChecked) {
                            int position = (Integer) buttonView.getTag(R.id.position);
                            sendEvent(buttonView.getContext(), position);
                            mViewPager.setCurrentItem(position, true);
                        }
                    }
                }
            };

    protected ViewPagerProxy getPager() {
        return mViewPager;
    }

    protected int getTabMode() {
        return TabLayout.MODE_FIXED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view with id R.id.viewpager is either a ViewPager, which gets wrapped,
        // or a custom view implementing ViewPagerProxy.
        View pagerView = view.findViewById(R.id.viewpager);
        // A ViewPager is wrapped, and a view that already implements ViewPagerProxy is used
        // directly. Anything else, including no view at all, ends setup with an
        // IllegalStateException naming the view found or the layout searched.
        if (pagerView instanceof ViewPager) {
            mViewPager = new SupportViewPagerProxy((ViewPager) pagerView);
        } else if (pagerView instanceof ViewPagerProxy) {
            mViewPager = (ViewPagerProxy) pagerView;
        } else {
            String foundString = pagerView != null ? " with id " +
                    getResources().getResourceName(pagerView.getId())
                    : " null (which should have id R.id.viewpager inside " +
                    getResources().getResourceName(getLayoutId()) + ")";
            throw new IllegalStateException("View" + foundString  +
                    " needs to be a ViewPager or implement ViewPagerProxy");
        }

        mViewPager.addOnPageChangeListener(new TabOnPageChangeListener());
        // Reverse drawing order is requested, and each transform call goes to onTransformPage for
        // subclasses to handle.
        mViewPager.setPageTransformer(true, this::onTransformPage);

        // Subclasses can override shouldSetAdapterOnViewCreated() to set the adapter later.
        if (shouldSetAdapterOnViewCreated()) {
            mViewPager.setAdapter(getAdapter());
        }

        // The default TabLayout and tab_controls wiring runs only when no subclass builds its own
        // controls.
        if (!onCreateCustomTabsControl(view, mViewPager)) {
            mSlidingTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
            if (mSlidingTabLayout != null) {
                mSlidingTabLayout.setTabMode(getTabMode());
            }
            mTabControls = (ViewGroup) view.findViewById(R.id.tab_controls);
            if (mTabControls != null) {
                for (int i = 0; i < mTabControls.getChildCount(); i++) {
                    View child = mTabControls.getChildAt(i);
                    if (child instanceof CompoundButton) {
                        // The first button starts checked, matching the pager's initial page 0.
                        if (i == 0) {
                            ((CompoundButton) child).setChecked(true);
                        }
                        ((CompoundButton) child).setOnCheckedChangeListener(checkedChangeListener);
                    } else {
                        child.setOnClickListener(pageNavigation);
                    }
                    // Each child's index is its page number, which the click and check listeners
                    // read back.
                    child.setTag(R.id.position, i);
                }
            }
        }
    }

    private void sendEvent(Context context, int pageIndex) {
        // Only a SectionPager has event ids; other adapters send nothing, and so does a page whose
        // id is empty or missing.
        if (mAdapter instanceof SectionPager) {
            SectionPager sectionPager = (SectionPager) mAdapter;
            String eventId = sectionPager.getEventId(pageIndex);
            if (TextUtils.isEmpty(eventId)) {
                return;
            }
            EventSender eventSender = new EventSender(context);
            eventSender.send(eventId);
        }
    }

    protected boolean shouldSetAdapterOnViewCreated() {
        return true;
    }

    /**
     * Override if your layout needs a custom one.
     */
    protected int getLayoutId() {
        return R.layout.screen_tabs;
    }

    /**
     * Implementers who need a custom TabLayout can do it here instead of using the default
     * layout and logic.
     *
     * @param parent            The parent view containing all of the views you're
     *                          wanting to bind to.
     * @param mViewPagerWrapper Wrapper around the current pager view.
     * @return true if using a custom TabLayout.
     */
    protected boolean onCreateCustomTabsControl(View parent, ViewPagerProxy mViewPagerWrapper) {
        return false;
    }

    protected boolean onDataSetChanged(PagerAdapter adapter) {
        return false;
    }

    protected PagerAdapter createAdapter(final Activity activity) {
        return new SectionPager(getFragmentManager(), getArguments());
    }

    protected PagerAdapter getAdapter() {
        return getAdapter(false);
    }

    protected PagerAdapter getAdapter(boolean reload) {
        // The adapter is created once and then reused. When reload is true, a new adapter with a
        // new observer replaces it.
        if (mAdapter == null || reload) {
            mAdapter = createAdapter(getActivity());
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // A subclass that returns true from onDataSetChanged takes over the refresh
                    // and skips the default one.
                    if (!onDataSetChanged(mAdapter)) {
                        if (mSlidingTabLayout != null &&
                                mViewPager.getPager() instanceof ViewPager) {
                            mSlidingTabLayout.setupWithViewPager(
                                    (ViewPager) mViewPager.getPager());
                        }
                        if (mTabControls != null) {
                            // Shows one child per page, up to the number of children, and hides
                            // the rest. With 5 children and 3 pages, children 0 to 2 show titles
                            // and children 3 and 4 are gone.
                            int visibleTabCount = Math.min(mTabControls.getChildCount(),
                                    mAdapter.getCount());
                            for (int i = 0; i < visibleTabCount; i++) {
                                View child = mTabControls.getChildAt(i);
                                child.setVisibility(View.VISIBLE);
                                if (child instanceof TextView) {
                                    ((TextView) child).setText(
                                            mAdapter.getPageTitle(i));
                                }
                            }
                            if (visibleTabCount < mTabControls.getChildCount()) {
                                for (int i = visibleTabCount; i < mTabControls.getChildCount(); i++) {
                                    View child = mTabControls.getChildAt(i);
                                    child.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            });
        }
        return mAdapter;
    }

    public void moveToNextSection() {
        if (mSlidingTabLayout != null) {
            // Selects the tab after the current page; on the last page getTabAt returns null and
            // nothing happens. Only the TabLayout setup is used here.
            TabLayout.Tab tab = mSlidingTabLayout.getTabAt(mViewPager.getCurrentItem() + 1);
            if (tab != null) {
                tab.select();
            }
        }
    }

    protected class TabOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Works with any PagerAdapter, not only a SectionPager.
            PagerAdapter adapter = getAdapter();
            adapter.getPageTitle(position);

            // Records the new page. When a button exists at that index, it is checked with
            // isInOnPageChange set, so the check does not call setCurrentItem again.
            mCurrentPosition = position;
            if (mTabControls != null && position < mTabControls.getChildCount()) {
                View child = mTabControls.getChildAt(position);
                if (child instanceof CompoundButton) {
                    isInOnPageChange = true;
                    ((CompoundButton) child).setChecked(true);
                    isInOnPageChange = false;
                }
            }
        }
    }

    /**
     * The base version treats no view as the current page; SectionTabsFragment overrides it.
     */
    protected boolean isCurrentPage(View page) {
        return false;
    }

    protected void onTransformPage(View page, float position) {

    }
}
