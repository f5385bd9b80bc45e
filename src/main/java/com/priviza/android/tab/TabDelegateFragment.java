/*
 * Tab screen configured from a spec. onActivityCreated binds the spec to the view, hands the
 * resulting Page to the SectionPager and loads the tab rows through a TabsDelegate instead of the
 * parent's own loader. When a cursor arrives, it binds the layout, swaps the cursor into the
 * adapter and runs the spec's on-change action for the current tab; the same action runs on each
 * later page selection. Load errors show an error dialog while the fragment is visible, and reload
 * passes straight to the delegate.
 */
package com.priviza.android.tab;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.priviza.android.action.Action;
import com.priviza.android.action.ActionFactory;
import com.priviza.android.action.EventImpl;
import com.priviza.android.cell.SpecsBundleUtil;
import com.priviza.android.content.DetailDelegate;
import com.priviza.android.content.Reloadable;
import com.priviza.android.content.TabsDelegate;
import com.priviza.android.dialog.DialogFactory;
import com.priviza.android.model.Page;
import com.priviza.android.parse.Specs;
import com.priviza.android.util.PublishFieldUtil;
import com.priviza.android.util.UriUtil;

public class TabDelegateFragment extends SectionTabsFragment implements Reloadable {

    private Specs.BindResult bindResult;
    private Action tabChangedAction;
    private TabsDelegate tabsDelegate;

    @Override
    protected boolean isSelfLoadable() {
        // Turns off the parent's loader, so rows arrive only through the TabsDelegate.
        return false;
    }

    protected Uri getUri() {
        Uri uri = getExtras().getParcelable("com.priviza.uri");
        // An explicit URI in the extras takes precedence; otherwise one is built from the bound
        // spec's resource name. The result stays null when there is no context or spec.
        if (uri == null) {
            Context context = getContext();
            if (context != null && bindResult != null && bindResult.spec != null) {
                uri = UriUtil.make(context, bindResult.spec.getResourceName());
            }
        }
        return uri;
    }

    protected String getSpecName() {
        return bindResult != null && bindResult.spec != null ? bindResult.spec.getResourceName()
                : "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getExtras();
        bindResult = Specs.bindIfPossible(getActivity(), getView(), args,
                args.getInt("com.priviza.spec_res_id", 0),
                args.getString("com.priviza.spec_name", ""), "tabs",
                args.getBoolean("com.priviza.bind_with_activity", false));

        // Set up a listener listening for page changes to trigger the actions for onChange
        // of the individual items in PageTabs
        Page.SectionsInfo sectionsInfo = bindResult.page.getSectionsInfo();
        // The adapter receives the page and its sections info only when it is a SectionPager;
        // other adapters get neither.
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof SectionPager) {
            ((SectionPager) adapter).setSectionsInfo(sectionsInfo);
            ((SectionPager) adapter).setPage(bindResult.page);
        }
        // The action and its listener exist only when the sections declare an on-change action;
        // otherwise invokeTabChangeAction does nothing.
        if (sectionsInfo.hasAction()) {
            tabChangedAction = ActionFactory.createAndBindAction(
                    getContext(), getView(), "", sectionsInfo.getOnChangeAction(), "",
                    PublishFieldUtil.getBundle(getActivity(),
                            this), null, sectionsInfo);
            ViewPagerProxy pager = getPager();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    invokeTabChangeAction(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // The delegate loads from the URI resolved by getUri and is given the bound Page, the
        // loader manager, the arguments and the "id" item id.
        tabsDelegate = new TabsDelegate(getUri());
        tabsDelegate.setContentLoadedListener(new DetailDelegate.OnContentLoadedListener() {
            @Override
            public void onContentLoaded(final Cursor cursor) {
                TabDelegateFragment.this.onTabsLoaded(cursor);
                if (bindResult != null && bindResult.layout != null) {
                    bindResult.layout.bind(getView(), cursor);
                }
                TabDelegateFragment.this.swapCursor(cursor);
                // Running the action here covers the page already shown after loading, not only
                // pages selected later.
                invokeTabChangeAction(getPager().getCurrentItem());
            }

            @Override
            public void onLoadError(Throwable e, Cursor cursor) {
                TabDelegateFragment.this.onTabsLoadError(e, cursor);
            }
        });
        tabsDelegate.setPage(bindResult.page);
        tabsDelegate.initialize(getContext(), getLoaderManager());
        tabsDelegate.setArguments(args);
        tabsDelegate.setItemId(args.getString("id"));
    }

    private void invokeTabChangeAction(int position) {
        if (tabChangedAction != null) {
            Cursor cursor = null;
            PagerAdapter adapter = getAdapter();
            if (adapter instanceof SectionPager) {
                // The cursor is moved to the selected row before it is wrapped in the event; with
                // any other adapter the event gets a null cursor.
                cursor = ((SectionPager) adapter).getDataAtPosition(position);
            }
            EventImpl eventImpl = new EventImpl(
                    this, bindResult.layout, getView(), cursor);
            tabChangedAction.onAction(eventImpl);
        }
    }

    protected void onTabsLoaded(Cursor cursor) {

    }

    protected void onTabsLoadError(Throwable e, Cursor cursor) {
        // The error dialog is skipped while the fragment is not visible.
        if (isVisible()) {
            DialogFactory.showErrorDialog(getContext(), cursor, e);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        Bundle specsBundle = SpecsBundleUtil.getBundle(context, attrs);
        // Attributes from the layout are merged into the existing arguments once the fragment is
        // added; otherwise they become its arguments.
        if (isAdded()) {
            getArguments().putAll(specsBundle);
        } else {
            setArguments(specsBundle);
        }
    }

    @Override
    public void reload() {
        // This relies on onActivityCreated having run, since that is where tabsDelegate is
        // created.
        tabsDelegate.reload();
    }
}
