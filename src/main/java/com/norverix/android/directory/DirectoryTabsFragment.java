/*
 * Tabbed directory screen whose pager shows DirectoryListFragment pages inside the
 * layout_directory_tabs layout.
 */
package com.norverix.android.directory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priviza.android.tab.SectionPager;
import com.priviza.android.tab.TabDelegateFragment;
import com.norverix.android.R;

public class DirectoryTabsFragment extends TabDelegateFragment {

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

    }

    @Override
    protected SectionPager createAdapter(final Activity activity) {
        // The extras are copied before com.priviza.bind_with_activity is set to false, so the flag
        // goes only into the pager's bundle and the fragment's own extras are left unchanged.
        Bundle b = new Bundle(getExtras());
        b.putBoolean("com.priviza.bind_with_activity", false);
        return new SectionPager(getFragmentManager(), b, DirectoryListFragment.class);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_directory_tabs;

    }

}
