/*
 * Presents a list of groups as one flat cursor in which each group has a header row and, when
 * expanded, one row per entry of its item array under groupItemsKey. The constructor wraps each
 * group's JSONObject in a new accessor and records its index. A BitSet of collapsed flags, all set
 * at first, is the only state that expand, collapse and toggle change. getCount, resolveDataReader
 * and getHeader rebuild the layout by walking the groups in order on every call, so no stored
 * offsets need updating.
 */
package com.priviza.android.net;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.util.Log;
import android.util.Pair;

import com.priviza.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ExpandableCursor extends DataAccessorCursor {

    /**
     * Flat range of item rows affected by an expand or collapse: start is the position of the
     * group's first item row and size is its item count. NO_UPDATE, all zero, is returned for
     * unknown groups.
     */
    public static class UpdateInfo {
        public static final UpdateInfo NO_UPDATE = new UpdateInfo(0, 0, false);

        public final int start, size;
        public final boolean isExpand;

        UpdateInfo(int start, int size, boolean isExpand) {
            this.start = start;
            this.size = size;
            this.isExpand = isExpand;
        }
    }

    /**
     * Header row for a flat position: position is the header's flat index and cursor is the
     * ExpandableCursor that built it.
     */
    public class Header {

        public final Cursor cursor;
        public final int position;

        public Header(Cursor cursor, int position) {
            this.cursor = cursor;
            this.position = position;
        }
    }

    /**
     * Maps a group id, taken as String.valueOf of its uniqueGroupIdKey value, to its index in
     * allGroups and collapsedGroups plus its accessor. A later group with the same id replaces the
     * earlier entry here, while both stay in allGroups.
     */
    private Map<String, Pair<Integer, DataAccessor>> groups = new HashMap<>();
    /**
     * Bit i set means group i is collapsed and shows only its header.
     */
    private BitSet collapsedGroups;
    private DataAccessor[] allGroups;
    private String groupItemsKey;

    public ExpandableCursor(DataAccessor reader, String uniqueGroupIdKey, String groupItemsKey) {
        super(reader);

        this.groupItemsKey = groupItemsKey;
        ArrayList<DataAccessor> groups = new ArrayList<>();

        // Each item must be a JSONDataAccessor or the cast throws ClassCastException. The map and
        // the list hold the same accessor instance, and getRange relies on this for its reference
        // comparison.
        reader.forEachItem(item -> {
            JSONDataAccessor accessor = new JSONDataAccessor(((JSONDataAccessor) item).toJSONObject());
            String key = String.valueOf(accessor.get(uniqueGroupIdKey));
            this.groups.put(key, new Pair<>(groups.size(), accessor));
            groups.add(accessor);
            return false;
        });

        allGroups = groups.toArray(new DataAccessor[groups.size()]);
        // Every group starts collapsed, so the initial count equals the number of groups.
        collapsedGroups = new BitSet(allGroups.length);
        collapsedGroups.set(0, allGroups.length);
    }

    public static ExpandableCursor createIfPossible(Cursor cursor, String uniqueGroupIdKey, String groupItemsKey) {
        // Returns null for a null cursor; otherwise the unwrapped cursor decides whether an
        // expandable view can be built.
        return cursor != null ? asExpandableCursor(CursorUtil.unwrapCursor(cursor), uniqueGroupIdKey, groupItemsKey) : null;
    }

    private static ExpandableCursor asExpandableCursor(Cursor cursor, String uniqueGroupIdKey, String groupItemsKey) {
        // A DataAccessorCursor reuses its reader directly. An SQLiteCursor qualifies only with a
        // json column and at least one row, and any other cursor yields null.
        if (cursor instanceof DataAccessorCursor) {
            DataAccessor reader = ((DataAccessorCursor) cursor).getReader();
            return new ExpandableCursor(reader, uniqueGroupIdKey, groupItemsKey);
        } else if (cursor instanceof SQLiteCursor) {
            if (CursorUtil.hasColumnWithName(cursor, "json")) {
                final DataAccessor accessor = getAccessorFrom(cursor);
                return accessor.size() > 0 ? new ExpandableCursor(accessor, uniqueGroupIdKey, groupItemsKey) : null;
            }
        }
        return null;

    }

    /**
     * Parses the json column of every row into a JSONDataAccessor and appends it to a new array
     * accessor; a non-empty cursor is left past its last row.
     */
    private static DataAccessor getAccessorFrom(Cursor cursor) {
        JSONDataAccessor accessor = new JSONDataAccessor(new JSONArray());
        final int jsonIdx = cursor.getColumnIndex("json");
        if (cursor.moveToFirst()) {
            do {
                accessor.put(new JSONDataAccessor(cursor.getString(jsonIdx)));
            } while (cursor.moveToNext());
        }
        return accessor;
    }

    public UpdateInfo expand(Object group) {
        Pair<Integer, DataAccessor> groupData = groups.get(String.valueOf(group));
        if (groupData == null) return UpdateInfo.NO_UPDATE;

        // The returned range is the same whether or not the group was already expanded, because
        // getRange only sums the groups before this one.
        collapsedGroups.clear(groupData.first);

        return getRange(groupData.second, 1, true);
    }

    /**
     * Adds the rows of every group before groupToFind to startingIndex: 1 for a collapsed group, 1
     * plus its item count otherwise. Take A expanded with 3 items, B collapsed, and C with 1 item.
     * For C the result is 1 + 4 + 1 = 6, which is the row just below C's header at 5.
     */
    private UpdateInfo getRange(DataAccessor groupToFind, int startingIndex, boolean expanding) {
        for (int i = 0; i < allGroups.length; i++) {
            DataAccessor group = allGroups[i];

            // Groups are matched by reference, so groupToFind must be an instance held in
            // allGroups.
            if (group == groupToFind) {
                break;
            }

            if (collapsedGroups.get(i)) {
                startingIndex++;
            } else {
                startingIndex += group.getReader(groupItemsKey).size() + 1;
            }
        }


        // size is the group's full item count, whatever its collapsed state.
        int groupSize = groupToFind.getReader(groupItemsKey).size();

        return new UpdateInfo(startingIndex, groupSize, expanding);
    }

    public UpdateInfo collapse(Object key) {
        Pair<Integer, DataAccessor> groupData = groups.get(String.valueOf(key));
        if (groupData == null) return UpdateInfo.NO_UPDATE;

        collapsedGroups.set(groupData.first);

        return getRange(groupData.second, 1, false);
    }

    /**
     * True for the header or any item row of an expanded group; false for collapsed groups and for
     * positions past the last row.
     */
    public boolean isPositionExpanded() {
        Pair<DataAccessor, Integer> currentAccessor = getCurrentAccessor();
        return currentAccessor.second != -1 && !collapsedGroups.get(currentAccessor.second);
    }

    @Override
    protected int getCurrentPosition() {
        return super.getCurrentPosition();
    }

    @Override
    protected DataAccessor resolveDataReader(DataAccessor reader) {
        return getCurrentAccessor().first;
    }

    /**
     * Walks the groups to map getPosition() to an accessor and a group index. With A expanded (3
     * items), B collapsed and C expanded (1 item): position 2 ends A at index 4, giving item 3 -
     * (4 - 2) = 1. Position 5 equals C's header. Position 6 ends C at 7, giving item 0. Positions
     * past the last row return an empty accessor with group index -1.
     */
    private Pair<DataAccessor, Integer> getCurrentAccessor() {
        int totalIndex = getPosition(), index = 0, groupIndex = -1;

        DataAccessor selectedAccessor = null;

        for (int i = 0; i < allGroups.length; i++) {
            DataAccessor group = allGroups[i];

            // index holds the flat position of the next group's header; the else-if branch catches
            // a position that lands exactly on it.
            if (totalIndex > index) {
                if (collapsedGroups.get(i)) {
                    index += 1; // add the header to the count.
                } else {
                    index += 1; // add the header to the count.
                    final DataAccessor items = group.getReader(groupItemsKey);
                    int size = items.size();
                    index += size;

                    if (index > totalIndex) {
                        int itemIndex = size - (index - totalIndex);
                        groupIndex = i;
                        selectedAccessor = items.getItemAt(itemIndex);
                        break;
                    }
                }
            } else if (totalIndex == index) {
                groupIndex = i;
                selectedAccessor = group;
                break;
            }
        }

        if (selectedAccessor == null) {
            return new Pair<>(new JSONDataAccessor.EmptyAccess(), -1);
        }

        return new Pair<>(selectedAccessor, groupIndex);
    }

    @Override
    public int getCount() {
        final int groupsLength = allGroups.length;
        int count = 0;

        for (int i = 0; i < groupsLength; i++) {
            DataAccessor group = allGroups[i];
            count += 1; // add header to count

            if (!collapsedGroups.get(i)) {
                count += group.getReader(groupItemsKey).size();
            }
        }

        return count;
    }

    /**
     * Returns the header position of the group containing position; index starts at -1 so the
     * first increment lands on 0. end is an expanded group's last item row. Position 2 stops at A
     * with index 0. Position 5 passes A (index 3) and B (index 4) and stops at C's header, 5.
     */
    public Header getHeader(int position) {
        int index = -1;

        for (int i = 0; i < allGroups.length; i++) {
            DataAccessor group = allGroups[i];

            if (position > index) {
                if (collapsedGroups.get(i)) {
                    index += 1; // add the header to the count.
                } else {
                    index += 1; // add the header to the count.
                    int end = group.getReader(groupItemsKey).size() + index;

                    if (end >= position) {
                        break;
                    }
                    index = end;
                }
            } else if (position == index) {
                break;
            }
        }

        return new Header(this, index);
    }

    /**
     * Logs a warning and treats an unknown group id as collapsed.
     */
    public boolean isExpanded(Object group) {
        Boolean groupExpanded = isGroupExpanded(group);

        if (groupExpanded == null) {
            Log.w("Circuitry", "Group not found: " + group);
            return false;
        }

        return groupExpanded;
    }

    /**
     * Returns null for an unknown id, so callers can tell it apart from a collapsed group. Ids are
     * compared through String.valueOf, so 5 and "5" match the same group.
     */
    private Boolean isGroupExpanded(Object group) {
        Pair<Integer, DataAccessor> groupData = groups.get(String.valueOf(group));
        return groupData == null || groupData.first == -1 || groupData.second == null ? null : !collapsedGroups.get(groupData.first);
    }

    /**
     * Collapses an expanded group, expands a collapsed one, and returns NO_UPDATE for an unknown
     * id.
     */
    public UpdateInfo toggle(Object key) {
        Boolean groupExpanded = isGroupExpanded(key);
        return groupExpanded != null ? groupExpanded ? collapse(key) : expand(key) :
                UpdateInfo.NO_UPDATE;
    }

}
