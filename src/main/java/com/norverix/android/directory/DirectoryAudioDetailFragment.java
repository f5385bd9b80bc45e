/*
 * Audio detail screen that lets the user step to the previous or next entry in the shared
 * DirectoryTransformation.audioIDList. onViewCreated reads the uri, spec name and id from the
 * arguments and finds the id's position in that list. It then wires the rewind and forward buttons
 * to replaceFragment with the neighbouring id. replaceFragment builds a fresh instance of this
 * class with the same uri and spec, so every step runs the same setup again. The same pass also
 * sets the transcript title, the toolbar fonts and a back-key handler.
 */
package com.norverix.android.directory;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priviza.android.app.DetailFragment;
import com.norverix.android.R;
import com.norverix.android.maps.graph.IndoorGraph;

public class DirectoryAudioDetailFragment extends DetailFragment {

    String resourceName;
    String id;
    Uri uri;
    int idIndex;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            uri = b.getParcelable("com.priviza.uri");
            resourceName = b.getString("com.priviza.spec_name");
            id = b.getString("com.priviza.id");
        }
        // indexOf returns -1 when the id is absent or null, so the rewind button below stays
        // disabled.
        idIndex = DirectoryTransformation.audioIDList.indexOf(id);

        // The returned graph is not kept; only the call itself matters here.
        IndoorGraph.getInstance(getActivity());

        // The view must be focusable and must hold focus to receive the back key through the
        // listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        TextView transcriptTitle = (TextView) getActivity().findViewById(R.id.transcriptTitle);
        transcriptTitle.setText(R.string.transcript_title);

        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });

        View rewind = getView().findViewById(R.id.rewind);
        View forward = getView().findViewById(R.id.forward);

        // Example: with three ids, index 0 enables only forward, index 2 enables only rewind, and
        // index 1 enables both.
        rewind.setEnabled(idIndex > 0);
        forward.setEnabled(idIndex < DirectoryTransformation.audioIDList.size() - 1);

        rewind.setOnClickListener((View v) -> {
            replaceFragment(DirectoryTransformation.audioIDList.get(idIndex - 1));
        });

        forward.setOnClickListener((View v) -> {
            replaceFragment(DirectoryTransformation.audioIDList.get(idIndex + 1));
        });

        CollapsingToolbarLayout mCollapsingLayout = (CollapsingToolbarLayout) getView().findViewById(R.id.collapsing);
        Typeface typeface = ResourcesCompat.getFont(view.getContext(), R.font.centrano2_medium);
        mCollapsingLayout.setCollapsedTitleTypeface(typeface);
        mCollapsingLayout.setExpandedTitleTypeface(typeface);

    }

    protected void replaceFragment(String id) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        DetailFragment currFragment = (DetailFragment) supportFragmentManager.findFragmentById(R.id.fragment_container);

        if (currFragment != null) {
            DetailFragment newFragment = DetailFragment.newInstance(DirectoryAudioDetailFragment.class, uri,
                    resourceName, id);

            newFragment.getArguments().putString("com.priviza.page_name", "audioDetails");

            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, newFragment, "detail")
                    .commitNow();
        }

    }

}
