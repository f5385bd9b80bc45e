/*
 * Detail screen for directory entries. Once its view exists, it makes the view take focus so the
 * back key reaches its key listener, sends that key to the activity's onBackPressed, and gives the
 * collapsing toolbar's collapsed and expanded titles the same font.
 */
package com.norverix.android.directory;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.View;

import com.priviza.android.app.DetailFragment;
import com.norverix.android.R;
import com.norverix.android.maps.graph.IndoorGraph;

public class DirectoryDetailFragment extends DetailFragment {

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The returned graph is not used here.
        IndoorGraph.getInstance(getActivity());

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }
                // Other keys return false, so the view keeps its normal handling of them.
                return false;
            }
        });
        CollapsingToolbarLayout mCollapsingLayout = (CollapsingToolbarLayout) getView().findViewById(R.id.collapsing);
        Typeface typeface = ResourcesCompat.getFont(view.getContext(), R.font.centrano2_medium);
        mCollapsingLayout.setCollapsedTitleTypeface(typeface);
        mCollapsingLayout.setExpandedTitleTypeface(typeface);

    }

}
