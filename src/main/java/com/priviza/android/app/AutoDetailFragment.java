/*
 * Shows a detail record without a spec layout: a progress bar and an empty container are shown
 * until content arrives, then each cursor column becomes a child view and the progress bar is
 * hidden.
 */
package com.priviza.android.app;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;

public class AutoDetailFragment extends DetailFragment {

    private ViewGroup vg;
    private ProgressBar pb;

    public AutoDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both views share a RelativeLayout; the container is added after the progress bar, so it
        // draws on top of it.
        RelativeLayout mainLayout = new RelativeLayout(container.getContext());

        pb = new ProgressBar(container.getContext());
        mainLayout.addView(pb);
        vg = new LinearLayoutCompat(container.getContext());
        mainLayout.addView(vg);

        return mainLayout;
    }

    @Override
    public void onContentLoaded(Cursor cursor) {
        // Clears children from any earlier load so a reload does not append duplicates.
        vg.removeAllViews();

        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String current = cursor.getString(i);
            createView(vg, current);
        }

        pb.setVisibility(View.GONE);
    }

    /**
     * Values ending in .png or .jpg get an image view; any other value is shown as text.
     */
    private void createView(ViewGroup vg, String s) {
        View child = null;
        if (s.endsWith(".png") || s.endsWith(".jpg")) {
            child = new NetworkImageView(vg.getContext());
        } else {
            child = new AppCompatTextView(vg.getContext());
            ((AppCompatTextView)child).setText(s);
        }

        vg.addView(child);
    }
}
