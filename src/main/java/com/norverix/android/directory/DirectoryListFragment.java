/*
 * A cell list with a filter bar on top that reports each list load to analytics and can filter its
 * rows by tag. onCreateFixedTopView stores this fragment on the filter button under R.id.fragment.
 * reloadDataWithParameter then takes a Filter, wraps the current data so that only matching items
 * pass, and rebinds the list. reload and onDestroyView both clear the filters, and reload also
 * drops the stored filter.
 */
package com.norverix.android.directory;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.cell.CellAdapter;
import com.priviza.android.cell.CellListFragment;
import com.priviza.android.content.Parameter;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.data.FilterableDataAccessor;
import com.priviza.android.filter.Filter;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.DataAccessorUtil;
import com.priviza.android.net.ItemFilter;
import com.norverix.android.R;
import com.norverix.android.util.AnalyticsUriBuilder;

import java.util.Map;

public class DirectoryListFragment extends CellListFragment {

    private Filter filter;

    @Override
    protected View onCreateFixedTopView(LayoutInflater inflater, ViewGroup parent) {

        View filterContainer = inflater.inflate(R.layout.list_cell_filter, parent, false);
        View filterContainerButton = filterContainer.findViewById(R.id.filter_button_container);
        filterContainerButton.setTag(R.id.fragment, this);

        return filterContainer;
    }

    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.background_light_gary));
    }

    @Override
    public void onListLoaded(Cursor cursor, Map<String, Object> bindFields) {
        super.onListLoaded(cursor, bindFields);
        rebindWithCursor(cursor, bindFields);
        // Only the first row is read: its label column becomes the item_category of a
        // view_item_list event, which is recorded by inserting into the URI built by
        // AnalyticsUriBuilder.
        BasicReader basicReader = new BasicReader(cursor);
        basicReader.moveToPosition(0);

        ContentValues cv = new ContentValues();
        cv.put("item_category", basicReader.get("label"));
        AnalyticsUriBuilder builder = new AnalyticsUriBuilder("view_item_list");

        final Activity activity = getActivity();
        activity.getContentResolver().insert(builder.build(), cv);

    }

    @Override
    public void reloadDataWithParameter(Parameter param) {
        if (param instanceof Filter) {
            this.filter = (Filter) param;
            try {
                final CellAdapter adapter = (CellAdapter) getAdapter();
                DataAccessor accessor = DataAccessorUtil.unwrapCursor(adapter.getCursor());
                FilterableDataAccessor filterableDataAccessor = null;
                boolean isFilterable = true;
                // A plain accessor is wrapped in a new FilterableDataAccessor; isFilterable
                // records which case occurred and decides below whether the adapter is notified.
                if (!(accessor instanceof FilterableDataAccessor)) {
                    filterableDataAccessor = new FilterableDataAccessor(accessor);
                    isFilterable = false;
                } else {
                    filterableDataAccessor = (FilterableDataAccessor) accessor;
                }
                // The filter is registered under the filter's label. Items with no tags key always
                // pass; items with one pass only when containsKeyWithValue finds a slug equal to
                // the filter's value.
                filterableDataAccessor.setFilter(filter.getLabel(), new ItemFilter<DataAccessor>() {
                    public boolean accept(final DataAccessor item) {
                        boolean accept = true;
                        if (item.containsKey("tags")) {
                            accept = item.getReader("tags").containsKeyWithValue(
                                    "slug", filter.getValue());
                        }
                        return accept;
                    }
                });

                Cursor filteredDataCursor = new DataAccessorCursor(filterableDataAccessor);

                // The filtered cursor goes through the base onListLoaded; if the existing accessor
                // was already filterable, the adapter is then told its data changed, and the list
                // is rebound.
                super.onListLoaded(filteredDataCursor);
                if (isFilterable) {
                    adapter.notifyDataSetChanged();
                }
                rebindWithCursor(filteredDataCursor, null);

            } catch (Throwable t) {
                // on failure the list is left as it was
            }
            // Parameters other than a Filter are ignored.
            return;
        }

    }

    public void reload() {
        this.filter = null;
        clearFilters();
        super.reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFilters();
		 destroyLoader();
    }

}
