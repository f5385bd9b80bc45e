/*
 * Dialog that lists the available filters by label in the selected language. The list is loaded
 * asynchronously from the "filters#available_filters" query, and the row whose id matches activeID
 * is shown in black. A row click sends an analytics event, records the row id as active, hands the
 * cursor to the listener and dismisses the dialog. Each start also inserts a "view_content"
 * analytics record.
 */
package com.norverix.android.viewfinder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviza.android.content.AsyncOperation;
import com.priviza.android.content.AsyncQuery;
import com.priviza.android.cursor.BasicReader;
import com.norverix.android.FirebaseEventsSender;
import com.norverix.android.R;
import com.norverix.android.util.AnalyticsUriBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a scrollable List of filter names to be clicked
 */

public class FilterDialogFragment extends DialogFragment {

  private RecyclerView recyclerView;
  private FilterAdapter filterAdapter;
  private OnItemClickListener onItemClickListener;
  /**
   * The highlighted row is the one whose id, used as a regular expression, matches this value; for
   * plain ids that means equality. Empty until setActiveId or a click sets it.
   */
  private String activeID = "";
  private String selectedLanguage = "en";

  public void setSelectedLanguage(String selectedLanguage) {
    this.selectedLanguage = selectedLanguage;
  }

  public interface OnItemClickListener {
    void onItemClicked(View view, Cursor cursor);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_filter_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    // filterAdapter is normally still null here, so the list stays empty until the query result
    // arrives in onActivityCreated.
    recyclerView.setAdapter(filterAdapter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Each result builds a fresh adapter and replaces the previous one.
    new AsyncQuery<BasicReader>(getContext(), "filters#available_filters").query(
        new AsyncOperation.ResultListener<BasicReader>() {
          @Override
          public void onResult(BasicReader result) {
            filterAdapter = new FilterAdapter(result);
            recyclerView.setAdapter(filterAdapter);
          }
        });
  }

  public void setItemSelectedListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void setActiveId(String activeID) {
    this.activeID = activeID;
  }

  public String getActiveId() {
    return activeID;
  }


  private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private Cursor cursor;
    private List<String> filters = new ArrayList<>();

    /**
     * Resets the reader so the cursor and the label loop start from the first row. The item count
     * comes from the cursor, not from filters.
     */
    public FilterAdapter(BasicReader reader) {
      reader.reset();

      this.cursor = reader.toCursor();

      while(reader.moveToNext()) {
        filters.add(reader.get("label_"+selectedLanguage));
      }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_cell_view_finder_filter, parent, false);
      return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
      holder.update();
    }

    @Override
    public int getItemCount() {
      return cursor.getCount();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
      TextView title;

      public FilterViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
      }

      /**
       * All holders share one cursor, so each read first moves it to this holder's position; the
       * click handler repositions for the same reason.
       */
      public void update(){
        cursor.moveToPosition(getAdapterPosition());
        BasicReader reader = new BasicReader(cursor);

        // The column is "label_" plus the language, e.g. "label_de", matching the keys built by
        // FiltersRequestExecutor.getLabels. Rows already bound keep their old language until they
        // are rebound.
        title.setText(reader.<String>get("label_"+selectedLanguage));

        if(activeID.matches(reader.getId())) {
          title.setTextColor(Color.BLACK);
        } else {
          title.setTextColor(ContextCompat.getColor(getContext(), R.color.text_light_gray));
        }

        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            cursor.moveToPosition(getAdapterPosition());
            BasicReader reader = new BasicReader(cursor);

            ContentResolver contentResolver = getActivity().getContentResolver();
            // Analytics gets the id and the plain "label" column, not the translated label.
            FirebaseEventsSender.getInstance().sendSelectVFOption(
                contentResolver,
                reader.getId(),
                reader.<String>get("label"));

            // activeID changes only when a listener is set, but the dialog is dismissed either
            // way. The listener receives the cursor positioned on the clicked row.
            if(onItemClickListener != null) {
              activeID = reader.getId();
              onItemClickListener.onItemClicked(view, cursor);
            }
            dismiss();
          }
        });
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Inserts empty values at the analytics URI with event id "view_content" every time the dialog
    // starts.
    getActivity().getContentResolver().insert(new AnalyticsUriBuilder("view_content").build(), new ContentValues());
  }
}
