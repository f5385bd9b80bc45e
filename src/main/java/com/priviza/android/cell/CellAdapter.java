/*
 * Drives a RecyclerView from a cursor by mapping each adapter position to a Cell that creates and
 * binds its view holder. Cells registered with addCell get view types counting up from 0, and
 * footer cells get types counting down from -2. Maps run both ways, so a type finds its cell and a
 * cell finds its type. getItemViewType tries footers first, then cells tied to positions by a
 * behavior, then moves the cursor through the IndexResolver and offers the row to plain cells in
 * order. initialize creates the cells once and must run before a cursor is swapped in.
 */
package com.priviza.android.cell;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.form.FieldInput;
import com.priviza.android.form.FormSubmitter;
import com.priviza.android.form.Selectable;
import com.priviza.android.model.CellInfo;
import com.priviza.android.model.Page;
import com.priviza.android.net.ExpandableCursor;
import com.priviza.android.script.Behavior;
import com.priviza.android.state.State;
import com.priviza.android.state.StateProvider;
import com.priviza.android.util.NullSafety;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellAdapter<T> extends RecyclerView.Adapter<CellAdapter.CellViewHolder>
        implements CursorViewHandler<RecyclerView>, CursorGetter, Selectable {

    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    public static final int ERROR_STATE_NONE = 0;
    public static final int ERROR_STATE_NO_CONNECTION = 1;
    public static final int ERROR_STATE_BAD_REQUEST = 2;
    private static final int FOOTER_TYPE = -2;

    /**
     * One of the MODE_ constants; it is only stored here.
     */
    private int mode;
    private Cursor mData;
    /**
     * The pre-increment in getNextType makes the first normal view type 0.
     */
    private int typeCounter = -1;
    /**
     * The pre-decrement in getNextFooterType makes the first footer type -2, which keeps footer
     * types apart from normal types and from -1. The value -1 is the "nothing matched" result of
     * getBehavioralCellIfAppliesToPosition.
     */
    private int footerTypeCounter = -1;
    private List<String> selections = new ArrayList<>();
    /**
     * addCell casts this to BehaviorIndexResolver, so it must be of that class whenever a cell
     * with a top or repeating behavior is added.
     */
    private IndexResolver mIndexResolver = new BehaviorIndexResolver();
    private String mSearch;
    private int orientation = GridLayoutManager.VERTICAL;
    /**
     * Cells offered each row in getItemViewType, in the order they were added; footer cells are
     * appended here too.
     */
    private final List<Cell<T>> mCellCreators = new ArrayList<>();
    /**
     * Maps a footer's index (0 for the first footer added) to its view type.
     */
    private final Map<Integer, Integer> mFooterIndexMap = new HashMap<>();
    private final Map<Integer, Cell<T>> mBehavoralCellMap = new HashMap<>();
    private final Map<Integer, Cell<T>> mCellCreatorMap = new HashMap<>();
    private final Map<Cell, Integer> mCellCreatorMapReverse = new HashMap<>();
    private final GridLayoutManager.SpanSizeLookup mSizeLookup = new SectionSpan();
    private int mMaxSpan;
    /**
     * Counts footer cells, which getItemCount adds after the rows.
     */
    private int mNumberOfAdditionalCells;
    private boolean mSetupFinished;
    boolean mHasFooter;
    private int mErrorState;
    private FormSubmitter formSubmitter;
    private T mCellData;
    private FieldInput inputField;
    private List<Pair<Cursor, Integer>> additionalCursors;
    /**
     * Item count at the last swap. When the same cursor is swapped in again, only the changed tail
     * is notified.
     */
    private int size;
    private boolean closeOnNewCursor;

    public CellAdapter(int maxSpan) {
        mMaxSpan = maxSpan;
    }

    public CellAdapter(T data, int maxSpan) {
        mCellData = data;
        mMaxSpan = maxSpan;
    }

    public void setSelectionMode(int selectionMode) {
        this.mode = selectionMode;
    }

    /**
     * Each CellInfo becomes a CardCell initialized with the same extras. Cells with a bottom
     * behavior become footers; all others go through addCell.
     */
    protected void onCreateCells(Context context, Bundle extras, Page.CellsInfo cellsInfo) {
        for (final CellInfo info : cellsInfo.getCells()) {
            final CardCell cell = new CardCell(info);
            cell.initialize(extras);
            if (info.hasBehavior() && info.getBehavior().isBottom()) {
                addFooterCell(cell);
            } else {
                addCell(cell);
            }
        }
    }

    public void setMaxSpan(int maxSpan) {
        mMaxSpan = maxSpan;
    }

    public int getMaxSpan() {
        return mMaxSpan;
    }

    public void setCellData(T data) {
        mCellData = data;
    }

    public void setIndexResolver(IndexResolver resolver) {
        mIndexResolver = resolver;
        // A full refresh is needed because the resolver decides both which row backs each position
        // and how many cells are inserted.
        notifyDataSetChanged();
    }

    protected int getNextType() {
        return ++typeCounter;
    }

    protected int getNextFooterType() {
        return --footerTypeCounter;
    }

    public GridLayoutManager.SpanSizeLookup getSizeLookup() {
        return mSizeLookup;
    }

    /**
     * A cell with a behavior is tied to positions rather than offered rows: it goes into the
     * behavioral map. A top or repeating behavior is also given to the resolver so it can shift
     * row indices. Each cell gets the next type either way.
     */
    public void addCell(Cell... cells) {
        for (Cell cell : cells) {
            final int type = getNextType();
            Behavior behavior = cell.getBehavior();
            if (behavior != null) {
                mBehavoralCellMap.put(type, cell);
                if (behavior.isTop()) {
                    ((BehaviorIndexResolver) mIndexResolver).setHasDataUnawareTopBehavioralCell(behavior);
                } else if (behavior.isRepeatingBehavior()) {
                    ((BehaviorIndexResolver) mIndexResolver).setRepeatingBehavior(behavior);
                }
            } else {
                mCellCreators.add(cell);
            }
            mCellCreatorMap.put(type, cell);
            mCellCreatorMapReverse.put(cell, type);
        }
    }

    @Override public int getItemViewType(int position) {
        int type;
        // Positions past the rows and inserted cells map to footers by offset, so footer k sits at
        // item count - footer count + k.
        int footerStart = getItemCount() - mNumberOfAdditionalCells;
        // With 10 rows, one footer and no inserted cells there are 11 items. footerStart is then
        // 10, and position 10 maps to footer index 0, which is type -2.
        if (position >= footerStart && mHasFooter) {
            type = mFooterIndexMap.get(position - footerStart);
        } else {
            // Cells tied to positions win over cells driven by rows; -1 means none matched.
            type = getBehavioralCellIfAppliesToPosition(position);
            if (type == -1) {
                // Moves the shared cursor to the row behind this position before cells inspect it.
                // If no cell accepts the row, the type stays -1.
                mIndexResolver.moveIntoPosition(position, mData, null);
                Cursor resolveTypeSource = mIndexResolver.getItemAtPositionForTypeResolution(position, mData);
                for (Cell cell : mCellCreators) {
                    if (cell.accepts(mCellData, resolveTypeSource)) {
                        type = mCellCreatorMapReverse.get(cell);
                        break;
                    }
                }
            }
        }
        return type;
    }

    /**
     * Iterates a HashMap, so when several behaviors match one position, the winner does not follow
     * the order the cells were added.
     */
    protected int getBehavioralCellIfAppliesToPosition(int position) {
        int type = -1;
        for (Map.Entry<Integer, Cell<T>> entry : mBehavoralCellMap.entrySet()) {
            Cell cell = entry.getValue();
            if (cell.behaviorMatches(position)) {
                type = mCellCreatorMapReverse.get(cell);
                break;
            }

        }
        return type;
    }

    protected Cell getCellForViewType(int viewType) {
        return mCellCreatorMap.get(viewType);
    }

    @Override public CellViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // The cell receives the adapter's shared cell data, the resolver and the current search
        // string.
        return mCellCreatorMap.get(viewType).onCreateViewHolder(mCellData, mIndexResolver, mSearch, container, viewType);
    }

    @Override public void onBindViewHolder(CellViewHolder holder, int position) {
        // The position is not passed. Holders read the row through this adapter as a CursorGetter
        // and through their resolver, and also get the error state, the form submitter and the
        // extra cursors.
        holder.setData(this, mErrorState, formSubmitter,additionalCursors);
    }

    @Override
    public int getItemCount() {
        // With no cursor there are no items at all, not even footers.
        if (mData == null) {
            return 0;
        } else {
            // The resolver sees a count that already includes footers. For example, 20 rows, one
            // footer and a repeating interval of 5 give 21 + 21/5 = 25.
            int count = mData.getCount() + mNumberOfAdditionalCells;
            return count + mIndexResolver.getAdditionalCellCount(count);
        }
    }

    @Override public void initialize(Context context, Bundle savedInstanceState, Page.CellsInfo cellsInfo) {
        if (!mSetupFinished) {
            // A max span passed to the constructor stays unless it is still 1, in which case the
            // layout's span replaces it.
            if (getMaxSpan() == 1) {
                setMaxSpan(cellsInfo.getMaxSpan());
            }
            setOrientation(cellsInfo.getOrientation());
            onCreateCells(context, savedInstanceState, cellsInfo);
            // Later calls do nothing, so cells are created only once.
            mSetupFinished = true;
        }
    }

    public void setCloseOnNewCursor(boolean closeOnNewCursor) {
        this.closeOnNewCursor = closeOnNewCursor;
    }

    @Override public void swapCursor(Cursor newCursor) {
        // A different cursor replaces the old one, which is closed only when closeOnNewCursor is
        // set. Every offered cell is told, the whole list is refreshed and the size is recorded.
        boolean same = NullSafety.areEqual(mData, newCursor);
        if (!same) {
            if (closeOnNewCursor && mData != null) {
                mData.close();
            }
            mData = newCursor;
            for (Cell<T> cell : mCellCreators) {
                cell.onCursorChange(mData);
            }
            notifyDataSetChanged();
            size = getItemCount();
        }
        // When the same cursor is swapped in again, rows are assumed to have changed only at the
        // end. For example, size 25 and a new count of 30 notifies 5 items inserted at 25. Equal
        // counts notify an empty range.
        if (mData != null && same) {
            int count = getItemCount();
            if (size > count) {
                notifyItemRangeRemoved(count, size - count);
            } else {
                notifyItemRangeInserted(size, count - size);
            }
            size = count;
        }
    }

    @Override public void swapCursor(Cursor cursor, Map<String, ?> objectMap) {
        if (objectMap != null) {
            // The submitter is looked up under its class name; a map without that key sets it to
            // null.
            formSubmitter = (FormSubmitter) objectMap.get(FormSubmitter.class.getName());
        }
        swapCursor(cursor);
    }

    public void setFormSubmitter(FormSubmitter formSubmitter) {
        this.formSubmitter = formSubmitter;
    }


    /**
     * Finds the header of the cursor's current row and reads its State with the cursor moved to
     * the header row. The original position is then restored. A cursor that is not an
     * ExpandableCursor yields Header.NULL, whose position is -1.
     */
    public Header getHeaderStateForCurrentPosition(Context context) {
        Header header = Header.NULL;
        if (mData instanceof ExpandableCursor) {
            ExpandableCursor expandableCursor = (ExpandableCursor) mData;
            ExpandableCursor.Header mHeader = expandableCursor.getHeader(mData.getPosition());
            int old = mData.getPosition();
            mData.moveToPosition(mHeader.position);
            State state = StateProvider.getInstance(context).getState(mData);
            header = new Header(state, mHeader.position);
            mData.moveToPosition(old);
        }
        return header;
    }

    public static class Header {
        static final Header NULL = new Header(new State(null), -1);
        public final State state;
        public final int position;

        public Header(State state, int position) {
            this.state = state;
            this.position = position;
        }
    }

    /**
     * Expanding inserts rows into the cursor itself, so the range it reports is notified as
     * inserted items. Other cursor types are ignored.
     */
    public void expand(Object id) {
        if (mData instanceof ExpandableCursor) {
            ExpandableCursor expandableCursor = (ExpandableCursor) mData;
            ExpandableCursor.UpdateInfo includedPositions = expandableCursor.expand(id);
            notifyItemRangeInserted(includedPositions.start, includedPositions.size);
        }
    }

    public void collapse(int headerPosition) {
        if (mData instanceof ExpandableCursor) {
            ExpandableCursor expandableCursor = (ExpandableCursor) mData;
            ExpandableCursor.UpdateInfo includedPositions = expandableCursor.collapse(headerPosition);
            notifyItemRangeRemoved(includedPositions.start, includedPositions.size);
        }
    }

    @Override
    public boolean canHandleView(View view) {
        return view instanceof RecyclerView;
    }

    @Override
    public boolean setupView(RecyclerView recyclerView) {
        // An existing layout manager is kept as is, so the span lookup and orientation are applied
        // only to a grid created here.
        if (recyclerView.getLayoutManager() == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), getMaxSpan());
            layoutManager.setSpanSizeLookup(getSizeLookup());
            layoutManager.setOrientation(getOrientation());
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAdapter(this);
        return true;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    class SectionSpan extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Resolving the type moves the shared cursor, so a span lookup can change the cursor's
            // position.
            final int type = getItemViewType(position);
            return mCellCreatorMap.get(type).getSpanSize(mMaxSpan);
        }
    }

    public void addFooterCell(Cell<T> footerCell) {
        final int type = getNextFooterType();
        mCellCreatorMap.put(type, footerCell);
        mCellCreatorMapReverse.put(footerCell, type);
        mCellCreators.add(footerCell);
        // Type -2 becomes index 0, -3 becomes 1 and so on, matching the order in which footers
        // were added.
        mFooterIndexMap.put(Math.abs(type) - 2, type);
        mHasFooter = true;
        mNumberOfAdditionalCells += 1;
    }

    public void setErrorStateActive(int errorState) {
        mErrorState = errorState;
        // When footers exist, the last item is the last footer, so only that item is rebound to
        // show the new error state.
        if (mHasFooter) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
        }
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Holds the cell data and resolver given by its cell; subclasses bind the current row in the
     * four-argument setData.
     */
    public abstract static class CellViewHolder<T> extends RecyclerView.ViewHolder {
        private T mData;
        private IndexResolver mResolver;

        public CellViewHolder(View itemView, T data, IndexResolver resolver) {
            super(itemView);
            mData = data;
            mResolver = resolver;
        }

        protected IndexResolver getResolver() {
            return mResolver;
        }

        public T getData() {
            return mData;
        }

        public void setData(CursorGetter getter) {
            setData(getter, ERROR_STATE_NONE, null, null);
        }

        public void setData(CursorGetter getter, int errorState) {
            setData(getter, errorState, null, null);
        }

        public abstract void setData(CursorGetter getter, int errorState, FormSubmitter formSubmitter, List<Pair<Cursor, Integer>> additionalCursors);
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    @Override
    public Cursor getCursor() {
        return mData;
    }

    /**
     * Translates between adapter positions and cursor rows when extra cells are inserted among the
     * rows.
     */
    public interface IndexResolver {
        Cursor moveIntoPosition(int position, Cursor data, Behavior behavior);

        int getAdditionalCellCount(int totalFromCursor);

        Cursor getItemAtPositionForTypeResolution(int position, Cursor data);

        int getUnAdjustedPosition(int x);
    }

    public static class DefaultIndexResolver implements IndexResolver {

        /**
         * Positions and rows match one to one, and no cells are inserted.
         */
        @Override
        public Cursor moveIntoPosition(int position, Cursor data, Behavior behavior) {
            data.moveToPosition(position);
            return data;
        }

        @Override
        public int getAdditionalCellCount(int totalFromCursor) {
            return 0;
        }

        @Override
        public Cursor getItemAtPositionForTypeResolution(int position, Cursor data) {
            return data;
        }

        @Override
        public int getUnAdjustedPosition(int x) {
            return x;
        }
    }

    public static class BehaviorIndexResolver implements IndexResolver {

        private Behavior topBehavior;
        private Behavior repeatingBehavior;

        void setHasDataUnawareTopBehavioralCell(Behavior topCell) {
            this.topBehavior = topCell;
        }

        void setRepeatingBehavior(Behavior repeatingBehavior) {
            this.repeatingBehavior = repeatingBehavior;
        }

        /**
         * Counts cells that are not data-aware and sit before position. A top cell counts once for
         * any position past 0. A repeating cell with interval n takes every (n+1)th slot, so
         * interval 3 at position 7 gives (7+1)/4 = 2.
         */
        private int getDataUnawareCellCountAboveCurrentPosition(int position) {
            int count = 0;
            if (topBehavior != null && !topBehavior.isDataAware()) {
                if (position > 0) {
                    count += 1;
                }
            }

            if (repeatingBehavior != null && !repeatingBehavior.isDataAware()) {
                count += (position + 1) / (repeatingBehavior.getRepeatInterval() + 1);
            }
            return count;
        }

        @Override public Cursor moveIntoPosition(int position, Cursor data, Behavior behavior) {
            // Clamped at 0 so that position 0 still reads the first row. With a top cell that is
            // not data-aware, position 5 reads row 4.
            data.moveToPosition(Math.max(0, position - getDataUnawareCellCountAboveCurrentPosition(position)));
            return data;
        }

        /**
         * When both behaviors are set, the repeating count is returned. For example, a total of 21
         * with interval 5 gives 4.
         */
        @Override public int getAdditionalCellCount(int totalFromCursor) {
            int count = 0;
            if (topBehavior != null) {
                count = 1;
            }
            if (repeatingBehavior != null) {
                count = totalFromCursor / repeatingBehavior.getRepeatInterval();
            }
            return count;
        }

        @Override
        public Cursor getItemAtPositionForTypeResolution(int position, Cursor data) {
            return data;
        }

        @Override
        public int getUnAdjustedPosition(int x) {
            return x;
        }
    }

    /**
     * A cell reports the rows it accepts or the positions its behavior claims, its span, and how
     * to create its holder.
     */
    public interface Cell<T> {
        void onCursorChange(Cursor newCursor);
        boolean accepts(T cellData, Cursor data);
        Behavior getBehavior();
        boolean behaviorMatches(int position);

        void initialize(Bundle extras);

        CellViewHolder onCreateViewHolder(T cellData, IndexResolver resolver, String query, ViewGroup container, int viewType);

        int getSpanSize(int maxSpan);
    }

    /**
     * Returns the cursor's update info, or null when the cursor is not expandable. NO_UPDATE sends
     * no notification.
     */
    public ExpandableCursor.UpdateInfo toggle(Object id) {
        if (mData instanceof ExpandableCursor) {
            ExpandableCursor expandableCursor = (ExpandableCursor) mData;
            ExpandableCursor.UpdateInfo updateInfo = expandableCursor.toggle(id);
            if (updateInfo != ExpandableCursor.UpdateInfo.NO_UPDATE) {
                if (updateInfo.isExpand) {
                    notifyItemRangeInserted(updateInfo.start, updateInfo.size);
                } else {
                    notifyItemRangeRemoved(updateInfo.start, updateInfo.size);
                }
            }
            return updateInfo;
        }
        return null;
    }

    public void selectItem() {

    }

    public void unSelectItem() {

    }

    @Override
    public void setSelectionFieldInput(FieldInput field) {
        inputField = field;
    }

    public void setAdditionalCursors(Cursor... cursors) {
        // Replaces any earlier list. Each cursor is stored with the position it had when this is
        // called.
        additionalCursors = new ArrayList<>();
        for (Cursor cursor: cursors) {
            additionalCursors.add(new Pair<Cursor, Integer>(cursor, cursor.getPosition()));
        }
    }

    public void addAdditionalCursor(Cursor cursor, int positionAtIndex) {
        // The list is created on first use, and the position is stored as given rather than read
        // from the cursor.
        if (additionalCursors == null) {
            additionalCursors = new ArrayList<>();
        }
        additionalCursors.add(new Pair<Cursor, Integer>(cursor, positionAtIndex));
    }

    @Override
    public void setSelection(Object selection) {

    }

    @Override
    public Object getSelection() {
        return null;
    }

}
