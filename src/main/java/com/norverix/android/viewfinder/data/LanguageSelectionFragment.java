/*
 * Shows a dialog that lists languages in a RecyclerView and reports the one the user picks. The
 * adapter is created lazily in both onCreate and setLanguageClickListener, so a listener can be
 * set before the fragment is created. onViewCreated later hands that same adapter to the list.
 */
package com.norverix.android.viewfinder.data;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norverix.android.R;
import com.norverix.android.viewfinder.LanguageSelectionAdapter;

/**
 * A DialogFragment that provides the UI that the user can use to change their language
 * settings.
 */
public class LanguageSelectionFragment extends DialogFragment {
  private RecyclerView recyclerView;
  private LanguageSelectionAdapter languageSelectionAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (languageSelectionAdapter == null) {
      languageSelectionAdapter = new LanguageSelectionAdapter();
    }
  }

  public void setLanguageClickListener(final LanguageSelectionAdapter.OnLanguageClickListener onLanguageClickListener) {
    if (languageSelectionAdapter == null) {
      languageSelectionAdapter = new LanguageSelectionAdapter();
    }
    // The caller's listener is wrapped so the dialog is dismissed before the chosen language is
    // passed on.
    languageSelectionAdapter.setOnLanguageClickListener(new LanguageSelectionAdapter.OnLanguageClickListener() {
      @Override
      public void onLanguageClicked(String language) {
        dismiss();
        onLanguageClickListener.onLanguageClicked(language);
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_language_selection, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The inflated layout must contain a RecyclerView with this id.
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    recyclerView.setAdapter(languageSelectionAdapter);
  }
}
