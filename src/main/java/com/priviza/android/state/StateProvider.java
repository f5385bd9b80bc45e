/*
 * Hands out shared State objects, one per identifier, all backed by a single app_state
 * StorageContainer. getInstance builds the singleton lazily with the first Context it receives and
 * ignores later ones. getState(Cursor) derives an identifier from the cursor and passes it to
 * getState(String), which caches each State for the life of the process.
 */
package com.priviza.android.state;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.priviza.android.db.DbManager;
import com.priviza.android.db.StorageContainer;
import com.priviza.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateProvider {

    private static StateProvider sInstance;

    private StateProvider() {
    }

    private StorageContainer container;
    private Map<String, State> entries = new HashMap<>();

    public static StateProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StateProvider();
            sInstance.container = new StorageContainer(DbManager.getInstance(context), "app_state");
        }
        return sInstance;
    }

    public State getState(Cursor cursor) {
        List<String> stateIdentifiers = new ArrayList<>();
        // Before KitKat, or when no notification URI is set, Uri.EMPTY is used so the calls below
        // run on a non-null URI.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? cursor.getNotificationUri() : null;
        if (uri == null) {
            uri = Uri.EMPTY;
        }
        stateIdentifiers.add(uri.getAuthority());
        stateIdentifiers.add(uri.getQueryParameter("calling_component"));
        stateIdentifiers.add(uri.getFragment());
        // The last part is the first column of the cursor's current row, so a cursor with rows
        // must be positioned on one; an empty cursor contributes null.
        stateIdentifiers.add(cursor.getColumnCount() > 0 && cursor.getCount() > 0 ?
                cursor.getString(0) : null);
        return getState(StringUtil.joinIfNotEmpty(stateIdentifiers, "/", "/"));
    }

    public State getState(String identifier) {
        State state = entries.get(identifier);
        if (state == null) {
            state = new State(container);
            entries.put(identifier, state);
        }
        return state;
    }
}
