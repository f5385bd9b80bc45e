/*
 * Connects filters to the views mapped for them in fieldMap and turns user input on those views
 * into filter updates sent to a FilterDelegate. A load runs startLoad, then bindFilter for each
 * filter, then finishLoad. Each bound view carries a FilterApplicator in its filter_applicator
 * tag, which its listener reads to set and apply the value. A LogicalGroupGraph mirrors the filter
 * tree, so checking or unchecking one view updates its relatives, such as clearing siblings in a
 * single-select group. With manual apply on, changes are staged until apply is called.
 */
package com.priviza.android.filter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.priviza.android.R;
import com.priviza.android.analytics.EventSender;
import com.priviza.android.bind.Layout;
import com.priviza.android.content.FilterDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterUIBinder extends Layout {

    private FilterDelegate delegate;
    private LogicalGroupGraph tempGroup;
    private boolean isManualApply;

    /**
     * Commits whatever applyFilterIfPossible staged while manual apply was on.
     */
    public void apply(){
        delegate.commitStage();
    }

    public void setManualApply(boolean manualApply) {
        isManualApply = manualApply;
    }

    /**
     * Needs the graph made by startLoad. Filters with no view id in fieldMap still enter the graph
     * through the else branch, so their parent and child nodes exist for selection updates. The
     * checked state is restored before setListener runs, so restoring it does not fire the
     * listener set here.
     */
    public void bindFilter(View root, Filter filter) {
        Integer id = fieldMap.get(filter.getId());
        if(id != null) {
            View view = root.findViewById(id);
            tempGroup.insert(filter, view);
            // Listeners look the applicator up from this tag, including the RadioGroup listener
            // for each of its child buttons, so each such child must be bound here too.
            view.setTag(R.id.filter_applicator, new FilterApplicator(filter, this));
            if (view instanceof CompoundButton) {
                if(filter.hasLabel()) {
                    ((CompoundButton) view).setText(filter.getLabel());
                }
                ((CompoundButton) view).setChecked(filter.getValueAsBoolean());
                // The listener captures the graph object itself, so it keeps working after
                // finishLoad clears tempGroup.
                setListener(tempGroup, view, filter);
            } else if (view instanceof Checkable) {
                ((Checkable) view).setChecked(filter.getValueAsBoolean());
                setListener(tempGroup, view, filter);
            } else if (view instanceof RadioGroup) {
                setListener(tempGroup, view, filter);
            } else if (view instanceof SeekBar){
                SeekBar seekBar = (SeekBar) view;
                // Set before the listener is attached, and the listener reacts only to fromUser
                // changes, so this programmatic progress is never applied.
                seekBar.setProgress(filter.getValueAsInt());
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if(fromUser) {
                            FilterApplicator applicator = (FilterApplicator) seekBar.getTag(R.id.filter_applicator);
                            // The progress is stored as text, so 37 becomes "37", and it is
                            // applied without any graph selection update.
                            applicator.setValue(progress);
                            applicator.apply();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            } else if (view instanceof Spinner) {
                final Spinner spinner = (Spinner) view;
                // Row 0 of the adapter is the Filter.EMPTY placeholder and rows 1 onward are this
                // filter's children. Choosing row 0 changes no filter value.
                spinner.setAdapter(new FilterAdapter(filter));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                        if(index == 0) {
                            FilterAdapter adapter = (FilterAdapter) adapterView.getAdapter();
                            adapter.getFilter();
                        } else {
                            // As in a radio group, every other child is pushed as false before
                            // the chosen one is marked "true" and applied.
                            for (int j = 1; j < adapterView.getCount(); j++) {
                                if (j != index) {
                                    Filter other = (Filter) adapterView.getAdapter().getItem(j);
                                    other.setValue(false);
                                    // Siblings go through updateValue, which is never staged, so
                                    // they reach the delegate even in manual apply mode.
                                    updateValue(other);
                                }
                            }
                            Filter filter = (Filter) adapterView.getAdapter().getItem(index);
                            filter.setValue(true);
                            applyFilterIfPossible(filter);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        } else {
            tempGroup.insert(filter);
        }
    }

    /**
     * With manual apply off, the filter reaches the delegate at once. With it on, the filter waits
     * in the stage until apply calls commitStage.
     */
    public void applyFilterIfPossible(Filter filter) {
        if(!isManualApply) {
            delegate.setFilter(filter);
        } else {
            delegate.stageFilter(filter);
        }
    }

    /**
     * Calls the two-argument setFilter with true and skips staging, unlike applyFilterIfPossible.
     */
    void updateValue(Filter filter) {
        delegate.setFilter(filter, true);
    }

    /**
     * Each listener sets the filter value, applies it, sends the filter id to EventSender and
     * updates the graph selection. The RadioGroup and CompoundButton listeners do nothing while
     * group.isLoading is true.
     */
    void setListener(LogicalGroupGraph group, View view, Filter filter) {
        if(view instanceof RadioGroup) {
            ((RadioGroup) view).setOnCheckedChangeListener((radioGroup, checkedId) -> {
                if (!group.isLoading) {
                    for (int j = 0; j < radioGroup.getChildCount(); j++) {
                        CompoundButton child = (CompoundButton) radioGroup.getChildAt(j);
                        // checkedId is the id of the newly checked button. Every other button's filter
                        // is pushed as false before the checked one is applied.
                        if (child.getId() != checkedId) {
                            ((FilterApplicator) child.getTag(R.id.filter_applicator)).updateValue(false);
                        }
                    }
                    CompoundButton button = (CompoundButton) radioGroup.findViewById(checkedId);
                    FilterApplicator applicator = (FilterApplicator) button.getTag(R.id.filter_applicator);
                    if(applicator.getFilter() != null) {
                        new EventSender(button.getContext()).send(applicator.getFilter().id);
                    }
                    applicator.setValue(button.isChecked());
                    applicator.apply();
                    group.setSelection(applicator.getFilter(), true);
                }
            });
        } else if(view instanceof CompoundButton) {
            // ungrouped buttons inside a RadioGroup are handled by the group's listener
            if(filter.hasGroup() || !(view.getParent() instanceof RadioGroup)) {
                ((CompoundButton) view).setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (!group.isLoading) {
                        FilterApplicator applicator = (FilterApplicator) compoundButton.getTag(R.id.filter_applicator);
                        applicator.setValue(isChecked);
                        applicator.apply();
                        if (applicator.getFilter() != null) {
                            new EventSender(compoundButton.getContext()).send(applicator.getFilter().id);
                        }
                        group.setSelection(applicator.getFilter(), isChecked);
                    }
                });
            }
        } else if(view instanceof Checkable) {
            // Reads the checked state the view has when the click arrives. Unlike the other
            // listeners, this one has no isLoading check.
            view.setOnClickListener(v -> {
                FilterApplicator applicator = (FilterApplicator) v.getTag(R.id.filter_applicator);
                boolean checked = ((Checkable) v).isChecked();
                applicator.setValue(checked);
                applicator.apply();
                if (applicator.getFilter() != null) {
                    new EventSender(v.getContext()).send(applicator.getFilter().id);
                }
                group.setSelection(applicator.getFilter(), checked);
            });
        }
    }

    public void setFilterDelegate(FilterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Each load gets a fresh graph with isLoading true; listeners from an earlier load keep their
     * own graph.
     */
    public void startLoad() {
        tempGroup = new LogicalGroupGraph();
    }

    /**
     * Clearing isLoading on the graph the listeners captured enables them. Because tempGroup is
     * now null, bindFilter must not run again until the next startLoad.
     */
    public void finishLoad() {
        tempGroup.isLoading = false;
        tempGroup = null;
    }

    /**
     * Node of the selection graph for one filter: groups holds the child nodes, parent the
     * enclosing node, and filterView the bound view whose checked state follows selected. Equality
     * uses the filter id.
     */
    private class LogicalGroup {
        Map<Filter, View> filterViewMap = new HashMap<>();
        LogicalGroup parent;
        private String id;
        private List<LogicalGroup> groups = new ArrayList<>();
        Filter filter;
        private View filterView;
        boolean selected;

        LogicalGroup(Filter filter, View view) {
            this.filter = filter;
            this.filterView = view;
            this.id = filter.id;
        }

        void add(LogicalGroup group) {
            groups.add(group);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o == this || o instanceof LogicalGroup && ((LogicalGroup)o).id.equals(this.id);
        }

        /**
         * The filter passed in is the one the user changed, even when this node is one of its
         * ancestors. A single-select leaf under a single-select parent clears its siblings. Any
         * other single-select node clears each child branch that neither is nor contains that
         * filter. For example, under single-select P with children A and B, selecting A unchecks B
         * at A's step and again at P's step, then checks P.
         */
        public void select(Filter filter) {
            this.selected = true;
            if (!this.filter.isMultiSelect()) {
                if(groups.isEmpty() && parent != null && !parent.filter.isMultiSelect()) {
                    this.parent.unSelectOthers(this);
                } else {
                    for(LogicalGroup group : groups) {
                        if (!filter.id.equals(group.id)) {
                            if(!group.contains(filter)) group.unSelect();
                        }
                    }
                }
            }
            if(filterView instanceof Checkable) {
                ((Checkable) filterView).setChecked(true);
            }
        }

        private boolean contains(Filter filter) {
            if(filter.id.equals(this.filter.id)) {
                return true;
            } else {
                for(LogicalGroup group : groups) {
                    if(group.contains(filter)) return true;
                }
                return false;
            }
        }

        /**
         * Clears this node and its whole subtree and unchecks any Checkable views in it.
         */
        private void unSelect() {
            this.selected = false;
            for(LogicalGroup group : groups) {
                group.unSelect();
            }
            if(filterView instanceof Checkable) {
                ((Checkable) filterView).setChecked(false);
            }
        }

        private void unSelectOthers(LogicalGroup ignoreGroup) {
            for(LogicalGroup group : groups) {
                if(group != ignoreGroup) {
                    group.unSelect();
                }
            }
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean hasSelection() {
            return selected;
        }

        public void selectAll() {
            for (View view : filterViewMap.values()) {
                if (view instanceof CompoundButton) {
                    ((CompoundButton) view).setChecked(true);
                }
            }
            selected = true;
        }

        /**
         * Clears only this node, not its children, and unchecks only a CompoundButton, not other
         * Checkable views.
         */
        public void unSelect(Filter filter) {
            selected = false;
            if (filterView instanceof CompoundButton) {
                ((CompoundButton) filterView).setChecked(false);
            }
        }

        public void insert(Filter filter, View view) {
            filterViewMap.put(filter, view);
        }
    }

    /**
     * Maps each filter to its node during a load; because the map is keyed by Filter, nodes are
     * found by filter id.
     */
    private class LogicalGroupGraph {
        private Map<Filter, LogicalGroup> groupMap = new HashMap<>();
        boolean isLoading = true;
        /**
         * Guards setSelection against re-entry. Checking a view in select fires that view's own
         * listener, which applies its filter and calls setSelection again; that nested call then
         * returns at once.
         */
        boolean inRecursion;

        LogicalGroup getGroupForFilter(Filter filter) {
            return groupMap.get(filter);
        }

        /**
         * A new node also creates nodes for its children, recursively, and adds them as child
         * groups. An existing node only takes the view, if one is given. Parent links come from
         * Filter.parent: inserting A whose parent P has no node creates A, then P, whose child
         * loop revisits A and links it to P.
         */
        public LogicalGroup insert(Filter filter, View view) {
            LogicalGroup logicalGroup = groupMap.get(filter);
            if(logicalGroup == null) {
                logicalGroup = new LogicalGroup(filter, view);
                groupMap.put(filter, logicalGroup);
                if(filter.hasChildren()) {
                    for(Filter child : filter.children) {
                        LogicalGroup childGroup = insert(child);
                        logicalGroup.add(childGroup);
                    }
                }
            } else if(view != null) {
                logicalGroup.filterView = view;
            }
            if(filter.parent != null) {
                LogicalGroup parent = groupMap.get(filter.parent);
                if(parent == null) {
                    insert(filter.parent);
                } else {
                    logicalGroup.parent = parent;
                }
            }
            return logicalGroup;
        }

        public LogicalGroup insert(Filter filter) {
            return insert(filter, null);
        }

        private boolean hasSelectedChild(LogicalGroup group) {
            for (LogicalGroup child : group.groups) {
                if (child.selected) return true;
            }
            return false;
        }

        /**
         * Walks from the filter's node up through its ancestors, selecting or unselecting each
         * one. When unchecking, the walk stops at the first ancestor that still has a selected
         * child: unchecking A under multi-select P while sibling B is selected leaves P selected.
         */
        void setSelection(Filter filter, boolean isCheck) {
            if(!inRecursion) {
                inRecursion = true;
                LogicalGroup group = getGroupForFilter(filter);
                while (group != null) {
                    if (isCheck) {
                        group.select(filter);
                    } else {
                        group.unSelect(filter);
                    }
                    group = group.parent;
                    if (!isCheck && group != null && hasSelectedChild(group)) break;
                }
                inRecursion = false;
            }
        }
    }

    /**
     * Spinner adapter with one extra leading row for Filter.EMPTY, so a filter with no children
     * still shows that one row.
     */
    private class FilterAdapter extends BaseAdapter {
        private final Filter filter;
        private List<Filter> children;

        FilterAdapter(Filter filter) {
            this.filter = filter;
            this.children = filter.getChildren();
            if(children == null) children = Collections.emptyList();
        }

        @Override
        public int getCount() {
            return children.size() + 1;
        }

        Filter getFilter(){
            return filter;
        }

        @Override
        public Filter getItem(int index) {
            if(index == 0) {
                return Filter.EMPTY;
            } else {
                return children.get(index - 1);
            }
        }

        @Override
        public long getItemId(int i) {
            if(i == 0) {
                return 0;
            } else {
                // Child rows use the hash of the child's id as the item id, so children need
                // non-null ids; row 0 uses 0.
                return children.get(i - 1).id.hashCode();
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView label = new TextView(viewGroup.getContext());
            label.setText(getItem(i).getLabel());
            return label;
        }
    }
}
