/*
 * RecyclerView adapter for a fixed list of ten languages. The active language is shown in black
 * and the others in light gray. Tapping a row makes it active, passes its key to the listener and
 * rebinds every row so the highlight moves.
 */
package com.norverix.android.viewfinder;

import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norverix.android.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectionAdapter
    extends RecyclerView.Adapter<com.norverix.android.viewfinder.LanguageSelectionAdapter.ViewHolder> {

  private OnLanguageClickListener onLanguageClickListener;

  private List<Language> languages = new ArrayList<>();
  /**
   * Starts as "en" whatever language the rest of the screen uses; keys are the suffixes used in
   * "label_" columns.
   */
  private String activeLanguage = "en";

  public interface OnLanguageClickListener {
    void onLanguageClicked(String language);
  }

  public void setOnLanguageClickListener(OnLanguageClickListener onLanguageClickListener) {
    this.onLanguageClickListener = onLanguageClickListener;
  }

  /**
   * Display order of the rows; each key also appears in FiltersRequestExecutor.getLabels.
   */
  public LanguageSelectionAdapter() {
    languages.add(new Language("en", "English"));
    languages.add(new Language("es", "ESPAÑOL"));
    languages.add(new Language("de", "DEUTSCHE"));
    languages.add(new Language("cn", "简体中文"));
    languages.add(new Language("tw", "正體字"));
    languages.add(new Language("it", "ITALIANO"));
    languages.add(new Language("fr", "FRANÇAIS"));
    languages.add(new Language("ja", "日本語"));
    languages.add(new Language("br", "PORTUGUÊS"));
    languages.add(new Language("ko", "한국어"));
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_cell_language, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.update();
  }

  @Override
  public int getItemCount() {
    return languages.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    private TextView textview;
    private View container;

    public ViewHolder(View itemView) {
      super(itemView);

      textview = (TextView) itemView.findViewById(R.id.text);
      container = itemView.findViewById(R.id.text_cell);
    }

    public void update() {
      Language language = languages.get(getAdapterPosition());
      textview.setText(language.getTitle());

      // The key is used as a regular expression, but these keys are plain letters, so this amounts
      // to equality.
      if(activeLanguage.matches(language.getKey())) {
        textview.setTextColor(Color.BLACK);
      } else {
        textview.setTextColor(ResourcesCompat.getColor(textview.getResources(), R.color.text_light_gray, textview.getContext().getTheme()));
      }

      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          activeLanguage = languages.get(getAdapterPosition()).getKey();
          // The listener must be set before any row is tapped, because it is called without a null
          // check.
          onLanguageClickListener.onLanguageClicked(activeLanguage);
          // Rebinds all rows so the previously active row turns gray.
          notifyDataSetChanged();
        }
      });
    }
  }

}
