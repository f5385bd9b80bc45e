/*
 * Shows a search box over a content URI and forwards submitted queries to a
 * SuggestionsSearchDelegate. newInstance stores the URI in the arguments, onActivityCreated reads
 * it back and initializes the delegate with the loader manager, and onCreateView inflates the
 * layout, hooks the close button and routes submits through search(). search() and clearSearch()
 * need onActivityCreated to have run first, and onCreateAnimation needs the container found in
 * onCreateView.
 */
package com.priviza.android.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.priviza.android.R;
import com.priviza.android.content.SuggestionsSearchDelegate;

import java.lang.reflect.Field;

public class SearchFragment extends Fragment {

    private static final String ARG_URI = "@uri";
    SuggestionsSearchDelegate suggestionsSearchDelegate;
    View searchContainer;
    SearchView searchView;
    private Uri uri;

    public static SearchFragment newInstance(Uri uri) {

        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance, and this call
        // then throws.
        uri = getArguments().getParcelable(ARG_URI);
        suggestionsSearchDelegate = new SuggestionsSearchDelegate(uri);
        suggestionsSearchDelegate.initialize(getContext(), getLoaderManager());
    }

    /**
     * Fades the container in from alpha 0 on enter and out on exit, then returns the superclass
     * result unchanged.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            searchContainer.setAlpha(0);
            searchContainer.animate().alpha(1).start();
        } else {
            searchContainer.animate().alpha(0).start();
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        searchContainer = root.findViewById(R.id.search_container);
        searchView = (SearchView) root.findViewById(R.id.search_view);
        setupCloseButton();
        // A submit runs the search and returns true so SearchView treats it as handled; text
        // changes return false and start no search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return root;
    }

    /**
     * Reads the close button's existing click listener through View's private mListenerInfo field
     * and wraps it: the default handling runs first, then the search is cleared, the keyboard
     * hidden and the fragment removed. Any failure, such as a missing field, is printed and leaves
     * the button as it was.
     */
    private void setupCloseButton() {
        try {
            View closeButton = searchView.findViewById(R.id.search_close_btn);
            Field listenerInfoField = View.class.getDeclaredField("mListenerInfo");
            listenerInfoField.setAccessible(true);
            Object listenerInfo = listenerInfoField.get(closeButton);
            Field listenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            View.OnClickListener listener = (View.OnClickListener) listenerField.get(listenerInfo);
            closeButton.setOnClickListener((view) -> {
                listener.onClick(view);
                clearSearch();
                InputMethodUtil.hideKeyboard(getActivity());
                close();
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void clearSearch() {
        search("");
    }

    public void search(String query) {
        suggestionsSearchDelegate.search(query);
    }

    public void close() {
        // commit() schedules the removal rather than performing it at once.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
