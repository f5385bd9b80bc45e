/*
 * Base class for actions that record an analytics row after they run. onInitialize runs once and
 * sets up the resolver, the published-field aliases and the analytics URI for analyticsId.
 * onDataReady, whenever cursors arrive, copies aliased columns into the published-fields bundle,
 * calls onDataAvailable and collects analytics values per event id. onAction runs doAction for
 * each user event, picks the values of the selected event id if one was set, lets subclasses
 * adjust them, adds text, description and checked state from the view, and inserts the row at
 * analyticsUri.
 */
package com.priviza.android.action;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;

import com.priviza.android.content.Reloadable;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.logging.Logger;
import com.priviza.android.util.Alias;
import com.priviza.android.view.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleActionWithAnalytics implements ActionWithAnalytics, DataAware, DataAware2,
        ContextInitializable, PublishedFieldAware, CreationAware {
    /**
     * Values for the single analyticsId; they are replaced by a map entry when a selected event id
     * applies.
     */
    private ContentValues values = new ContentValues();
    private Bundle publishedFieldsBundle;
    private ResolverProxy resolver;
    /**
     * Created together with multiEventActionMap in addEvent; onDataReady fills the map with one
     * ContentValues per listed event id.
     */
    private List<String> analyticsIds;
    private List<Alias> publishedFields;
    private String selectedAnalyticsId;
    private Map<String, ContentValues> multiEventActionMap;
    /**
     * Stays null until a resolver exists, and no row is inserted while it is null.
     */
    private Uri analyticsUri;
    /**
     * Before initialization, setAnalyticsId only stores the id, and onInitialize builds the URI;
     * after it, the URI is rebuilt at once.
     */
    private boolean isInitialized;
    private String analyticsId;

    protected Bundle getPublishedFields() {
        return publishedFieldsBundle;
    }

    @Override
    public void setAnalyticsId(String id) {
        this.analyticsId = id;
        if (isInitialized) {
            setAnalyticsUriForId(analyticsId);
        }
    }

    protected void setSelectedAnalyticsId(String selectedAnalyticsId) {
        this.selectedAnalyticsId = selectedAnalyticsId;
    }

    /**
     * For the id "share", this yields the resolver's analytics URI with the query event-id=share.
     */
    private void setAnalyticsUriForId(String id) {
        if (resolver != null) {
            analyticsUri =
                    resolver.makeUri("analytics").
                            buildUpon().appendQueryParameter("event-id", id).build();
        }
    }

    @Override
    public String getAnalyticsId() {
        return analyticsId;
    }

    @Override
    public final void onAction(Event event) {
        doAction(event);

        // A selected id swaps in its map entry and retargets the URI. The id is never cleared, so
        // later actions keep using it; an entry that is missing because onDataReady has not run
        // gives null values, which are replaced just below.
        if (!TextUtils.isEmpty(selectedAnalyticsId) && multiEventActionMap != null) {
            values = multiEventActionMap.get(selectedAnalyticsId);
            setAnalyticsUriForId(selectedAnalyticsId);
        }

        Context context = event.getContext();

        if(values == null) {
            values = new ContentValues();
        }

        // The hook runs before the ui.* keys are added, so those keys overwrite any a subclass set
        // under the same names.
        onUpdateAnalyticsValues(event, values);

        if (analyticsUri != null) {
            try {
                View view = event.getView();

                if (view != null) {
                    values.put("ui.text", ViewUtil.extractText(view));
                    // A null content description is stored as the text "null".
                    values.put("ui.content_description", String.valueOf(view.getContentDescription()));
                    if (view instanceof Checkable) {
                        values.put("ui.checked", ((Checkable) view).isChecked());
                    }
                }
                // An IllegalArgumentException from the insert is only logged; doAction has already
                // run by then.
                ResolverFactory.create(context).insert(analyticsUri, values);
            } catch (IllegalArgumentException e) {
                Logger.getGlobal().log("AnalyticsProvider not implemented.");
            }
        }
    }

    @Override
    public final void onDataReady(Cursor cursor) {
        onDataReady(new Cursor[]{cursor});
    }

    @Override
    public void onDataReady(Cursor... cursors) {
        // Each alias copies its column, read at the cursor's current position, to the alias key;
        // for example, alias "name" over column "title" stores the title as "name". Later cursors
        // overwrite earlier ones.
        if (publishedFields != null && !publishedFields.isEmpty()) {
            for (Cursor cursor : cursors) {
                for (Alias alias : publishedFields) {
                    int index = cursor.getColumnIndex(alias.value);
                    if (index != -1) {
                        publishedFieldsBundle.putString(alias.alias, cursor.getString(index));
                    }
                }
            }
        }

        onDataAvailable(cursors);
        // With event ids registered, each gets its own fresh values; otherwise the single id's
        // values are merged into the existing ones.
        if(analyticsIds != null) {
            for (String eventId : analyticsIds) {
                multiEventActionMap.put(eventId, getValuesForEventId(eventId, cursors));
            }
        } else if (this.analyticsId != null){
            values.putAll(getValuesForEventId(this.analyticsId, cursors));
        } else  {
            Logger.getGlobal().log(getClass().getSimpleName() + " : no analytics Id set.");
        }
    }

    /**
     * Each row the resolver returns for the event id names a field in its first column; that
     * field's value is taken from every data cursor having that column, and the last cursor wins.
     */
    private ContentValues getValuesForEventId(String eventId, Cursor[] cursors) {
        ContentValues values = new ContentValues();
        Cursor cursor = resolver.query(analyticsUri, eventId);

        while (cursor.moveToNext()) {
            String field = cursor.getString(0);

            for (Cursor other : cursors) {
                int index = other.getColumnIndex(field);
                if (index != -1) {
                    values.put(field, other.getString(index));
                }
            }
        }

        cursor.close();
        return values;
    }

    protected void doAction(Event event) {
        // Default no-op - Subclasses will override the default behaviour
    }

    /**
     * This function is overridden to perform other initialization tasks for a subclass.
     */
    protected void doInitialize(Context context, String value, List<Alias> aliases) {
        // Default no-op - Subclasses will override the default behaviour
    }

    /**
     * If the subclass either needs the result of the fully wrapped {@link Cursor} or needs fields
     * which were not published, then this function can be overridden to receive the cursor.
     * <p/>
     * This function is called <b>BEFORE</b> the analytics event data is updated.
     */
    protected void onDataAvailable(Cursor... cursors) {
        // Default no-op - Subclasses will override the default behaviour
    }

    /**
     * Subclasses add or change the values here just before they are written.
     */
    protected void onUpdateAnalyticsValues(Event event, ContentValues values) {
        // Default no-op - Subclasses will override the default behaviour
    }

    /**
     * Later calls are ignored. The resolver is set before the URI is built because
     * setAnalyticsUriForId needs it, and the bundle exists only when there are aliases.
     */
    @Override
    public final void onInitialize(Context context, String value, List<Alias> aliases) {
        if (!isInitialized) {
            this.publishedFields = aliases;
            if (publishedFields != null && !publishedFields.isEmpty()) {
                publishedFieldsBundle = new Bundle();
            }
            this.resolver = ResolverFactory.create(context);
            setAnalyticsUriForId(analyticsId);
            doInitialize(context, value, aliases);
            isInitialized = true;
        }
    }

    /**
     * Empty ids are skipped; a duplicate id is listed twice and simply overwrites its map entry.
     */
    protected void addEvent(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            if (analyticsIds == null) {
                analyticsIds = new ArrayList<String>();
                multiEventActionMap = new HashMap<String, ContentValues>();
            }
            analyticsIds.add(eventId);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    /**
     * Keeps only the first bundle, so a bundle already created in onInitialize is never replaced.
     */
    @Override
    public void onPublishedFieldsAvailable(Bundle fields) {
        if (this.publishedFieldsBundle == null) {
            this.publishedFieldsBundle = fields;
        }
    }

    /**
     * Reloads both the fragment and the activity when each is Reloadable, and returns true if
     * either one was reloaded.
     */
    protected boolean requestDataReload(Event event) {
        Activity activity = event.getActivity();
        Fragment fragment = event.getFragment();
        boolean result = false;
        if (fragment instanceof Reloadable) {
            ((Reloadable) fragment).reload();
            result = true;
        }

        if (activity instanceof Reloadable) {
            ((Reloadable) activity).reload();
            result = true;
        }

        return result;
    }

}
