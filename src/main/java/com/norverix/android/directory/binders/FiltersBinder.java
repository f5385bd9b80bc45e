/*
 * Builds and drives the tag filter header of a list screen. onBind sets the header label from the
 * current filter title, then calls onCreateList to turn the data into a popup list: a first CLEAR
 * row, then one row for each distinct tag slug. It also installs a click listener that flips the
 * arrow and opens a ListPopupWindow through togglePopup and onCreateWindow. PopupListAdapter
 * renders those rows through onCreateView. Picking a row reloads the CellListFragment, either
 * unfiltered or with a tag filter. selectedName is shared across binding, list building, row
 * rendering and item clicks, so the header text, the highlighted row and the applied filter stay
 * in step.
 */
package com.norverix.android.directory.binders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviza.android.bind.Binder;
import com.priviza.android.bind.BundleCursor;
import com.priviza.android.cell.CellListFragment;
import com.priviza.android.data.FilterableDataAccessor;
import com.priviza.android.filter.Filter;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorUtil;
import com.priviza.android.net.ItemFilter;
import com.priviza.android.net.JSONBuilder;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.util.CursorUtil;
import com.norverix.android.R;
import com.norverix.android.widget.InvertingArrow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Binds the filter header: collects the distinct tags of all entities into a popup list
 * and reloads the list fragment with the chosen tag as filter.
 */
public class FiltersBinder implements Binder<RelativeLayout> {

    /**
     * Sentinel slug for the first popup row; choosing a row with this slug reloads the fragment
     * without any filter.
     */
    private static final String CLEAR = "com.norverix.android.clear";
    /**
     * Display name of the active filter, set in onBind and replaced on each item click;
     * onCreateView compares row names against it to pick the highlight colour.
     */
    private String selectedName = "";

    /**
     * When the accessor is filterable, tags are gathered from getAll() rather than the filtered
     * view, so every tag stays selectable while a filter is applied.
     */
    protected Cursor onCreateList(Cursor cursor) {
        DataAccessor accessor = DataAccessorUtil.unwrapCursor(cursor);
        if (accessor instanceof FilterableDataAccessor) {
            accessor = ((FilterableDataAccessor) accessor).getAll();
        }
        // Row 0 is always the CLEAR row and carries the current selectedName as its name;
        // onCreateView relies on this to show it as "All".
        final JSONArray modifiedJsonArray = new JSONArray();
        // Slugs already added; this keeps one row per tag even when many entities share it. For
        // example, entities tagged [a, b] and [b, c] give the rows CLEAR, a, b, c.
        final List<String> cache = new ArrayList<>();
        modifiedJsonArray.put(new JSONBuilder()
                .put("slug", CLEAR)
                .put("name", selectedName)
                .build());
        accessor.forEachItem(new ItemFilter<DataAccessor>() {
            @Override
            public boolean accept(DataAccessor entity) {
                entity.getReader("tags").forEachItem(new ItemFilter<DataAccessor>() {
                    @Override
                    public boolean accept(DataAccessor tagsObject) {
                        String slug = tagsObject.getAsString("slug");
                        if (!cache.contains(slug)) {
                            cache.add(slug);
                            // The whole tag object becomes a row, so the resulting cursor has at
                            // least the "slug" and "name" columns that the renderer and click
                            // handler read.
                            modifiedJsonArray.put(((JSONDataAccessor) tagsObject).toJSONObject());
                        }
                        return false;
                    }
                });
                return false;
            }
        });
        return CursorUtil.fromJSONArray(modifiedJsonArray);
    }

    /**
     * The inflated layout root must be a TextView, because the view is cast directly. A recycled
     * convertView is reused as-is.
     */
    protected View onCreateView(int position, View view, ViewGroup parent, Cursor cursor) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_filter_item, parent, false);
        }
        TextView item_text = (TextView) view;
        item_text.setText(cursor.getString(cursor.getColumnIndex("name")));
        // The row whose name equals selectedName gets the selected colour and every other row gets
        // light gray. For example, with "Parks" selected, the "Parks" tag row is highlighted.
        if (cursor.getString(cursor.getColumnIndex("name")).equals(selectedName)){
            item_text.setTextColor(ContextCompat.getColor(view.getContext(), R.color.filter_selected_text));
        } else {
            item_text.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_light_gray));
        }

        // Row 0 was built with the selectedName in effect at list build time, so it matches while
        // that name is still selected. It is relabelled "All" and kept gray, so only the real tag
        // row looks selected.
        if (cursor.getString(cursor.getColumnIndex("name")).equals(selectedName)){
            if (position == 0){
                item_text.setText("All");
                item_text.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_light_gray));
            }
        }

        return view;
    }

    /**
     * The fragment is read from the anchor's R.id.fragment tag, and the activity's top_layer view
     * serves as a tap-outside catcher that closes the popup.
     */
    protected ListPopupWindow onCreateWindow(final View anchorView, Context context) {
        final Fragment fragment = (Fragment) anchorView.getTag(R.id.fragment);
        final ListPopupWindow window = new ListPopupWindow(context);
        final View topLayer = fragment.getActivity().findViewById(R.id.top_layer);

        topLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWindow(topLayer, window);
            }
        });

        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem moves the shared cursor to this position and returns it, so the column
                // reads below see the tapped row.
                Cursor selected = (Cursor) parent.getAdapter().getItem(position);

                String slug = selected.getString(selected.getColumnIndex("slug"));
                // selectedName is updated before the reload, so the header and later row rendering
                // both reflect the new choice.
                selectedName = selected.getString(selected.getColumnIndex("name"));
                ((TextView) anchorView.findViewById(R.id.filterText)).setText(selectedName);

                if (fragment instanceof CellListFragment) {
                    if (CLEAR.equals(slug)) {
                        ((CellListFragment) fragment).reload();
                    } else {
                        // Limits the list to entities whose tags contain this slug; the tag name
                        // becomes the filter's label.
                        Filter filter = Filter.contains("tags", slug);
                        filter.setLabel(selectedName);
                        ((CellListFragment) fragment).reloadDataWithParameter(filter);
                    }
                }
                dismissWindow(topLayer, window);
            }
        });
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The popup height runs from the anchor's top down to the bottom of the screen, minus one
        // and a half anchor heights. For example, with a 1920 px screen, the anchor top at 300 and
        // a height of 100, the popup is 1920 - 300 - 150 = 1470 px tall.
        int height = context.getResources().getDisplayMetrics().heightPixels - location[1] - (int) (anchorView.getHeight() * 1.5);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        window.setDropDownGravity(Gravity.END);
        window.setWidth(width);
        window.setHeight(height);
        return window;
    }

    /**
     * Shared by the top-layer tap and the item click. It flips the arrow back, finding it in the
     * anchor's parent, and releases the top layer so it stops catching taps.
     */
    private void dismissWindow(View topLayer, ListPopupWindow window) {
        InvertingArrow arrow = (InvertingArrow) ((ViewGroup) window.getAnchorView().getParent()).findViewById(R.id.arrow);
        arrow.invertArrow();
        topLayer.setOnClickListener(null);
        topLayer.setClickable(false);
        window.dismiss();
    }

    /**
     * A new window is built on every tap; the adapter is set and the anchor attached before
     * show().
     */
    private void togglePopup(View view, Cursor cursor) {
        ListPopupWindow window = onCreateWindow(view, view.getContext());
        window.setAdapter(new PopupListAdapter(cursor));
        window.setAnchorView(view);
        window.show();
    }

    @Override
    public boolean onBind(RelativeLayout layout, ViewInfo info, Cursor cursor) {
        // Binding is skipped for a BundleCursor or when a non-empty "com.priviza.where" extra is
        // present; true is returned either way.
        if (cursor instanceof BundleCursor || !TextUtils.isEmpty(cursor.getExtras().getString("com.priviza.where"))) {
            return true;
        }
        selectedName = null;
        DataAccessor accessor = DataAccessorUtil.unwrapCursor(cursor);
        if (accessor instanceof FilterableDataAccessor) {
            selectedName = ((FilterableDataAccessor) accessor).getFilterTitle();
        }
        if (TextUtils.isEmpty(selectedName)) {
            selectedName = layout.getResources().getString(R.string.view_all);
        }
        ((TextView) layout.findViewById(R.id.filterText)).setText(selectedName);

        // The position is saved and the cursor rewound to -1 so onCreateList can iterate from the
        // start. The position is restored afterwards, so the caller's cursor is left where it was.
        int position = cursor.getPosition();
        cursor.moveToPosition(-1);
        final Cursor list = onCreateList(cursor);
        cursor.moveToPosition(position);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //This is super hacky but it its the best solution for getting the Arrow views state to be set correctly
                //Since we change the view state we have to communicate that in some way to other cells.
                //Due to that this cell and the only one that should ever preform action like that
                //we can find it safely as a position of the arrow on this layout
                InvertingArrow arrow = (InvertingArrow) ((View) view.getParent()).findViewById(R.id.arrow);
                arrow.invertArrow();

                togglePopup(view, list);
            }
        });
        // The header is shown only when there is at least one tag row besides the CLEAR row;
        // otherwise its visibility is left unchanged.
        if (list.getCount() > 1) {
            layout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * All rows share one cursor, and getItem repositions it, so the returned Cursor is only valid
     * until the next getItem call.
     */
    private class PopupListAdapter extends BaseAdapter {
        private Cursor cursor;

        PopupListAdapter(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public int getCount() {
            // A null cursor yields an empty popup.
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public Cursor getItem(int position) {
            cursor.moveToPosition(position);
            return cursor;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return onCreateView(position, convertView, parent, getItem(position));
        }
    }

}
