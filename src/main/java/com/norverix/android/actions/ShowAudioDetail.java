package com.norverix.android.actions;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.action.CreationAware;
import com.priviza.android.action.Event;
import com.priviza.android.action.PublishedFieldsContainer;
import com.priviza.android.action.SimpleActionWithAnalytics;
import com.priviza.android.app.DetailFragment;
import com.priviza.android.coreux.DetailActivity;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.Spec;
import com.priviza.android.parse.Specs;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.PublishFieldUtil;
import com.priviza.android.view.ViewUtil;
import com.norverix.android.R;

/**
 * Creates a vertical detail screen for an audio item, populated by a detail fragment.
 * <p/>
 * The spec to use is taken from the extras bundle supplied to this instance in the onCreate()
 * method; if none was given there, the Event's extras are checked.
 * <p/>
 * Associated data is obtained off the parent view using the supplied Cursors.
 * <p/>
 * Supported extras:
 * <extras key="id_key" value="name of key where id is stored in associated cursor" />
 * <extras key="com.priviza.spec_name" value="name of the spec xml to use to populate the detail fragment"/>
 */
public class ShowAudioDetail extends SimpleActionWithAnalytics implements CreationAware {

    private static final String DEFAULT_PAGE = "audioDetails";

    /**
     * Page name associated with this detail page, settable through an action's extra.
     */
    private String pageName = DEFAULT_PAGE;
    private Class<? extends DetailFragment> fragmentClass = DetailFragment.class;

    /**
     * If set, use this specResId instead of value found in the Event's extras.
     */
    private int specXMLResID;

    private Uri uri;
    private String id;
    private String idKey;
    private String spec;
    private Uri createdUri;
    private String createdSpec;
    private int createdSpecXMLResID;

    private boolean startForResults;
    private int requestCode;

    @Override
    public void doAction(Event eventFired) {
        this.uri = createdUri;
        this.spec = createdSpec;
        this.specXMLResID = createdSpecXMLResID;

        // The Event's URI is used only when onCreate gave none, with its fragment set to pageName,
        // "audioDetails" unless overridden. Each event starts again from what onCreate gave.
        final Uri eventUri = (Uri) eventFired.get("com.priviza.uri");
        if (this.uri == null && eventUri != null) {
            this.uri = eventUri.buildUpon().fragment(pageName).build();
        }

        // The spec name is resolved in this order: onCreate extras, then the Event's spec name
        // (which also sets the resource id when the spec is known), then the Event's resource id.
        if (TextUtils.isEmpty(spec)) {
            String event_spec_name = (String) eventFired.get("com.priviza.spec_name");
            if (!TextUtils.isEmpty(event_spec_name)) {
                this.spec = event_spec_name;
                Spec tempSpec = Specs.getSpec(event_spec_name);
                if (tempSpec != null) {
                    specXMLResID = tempSpec.getId();
                }
            }
        }
        // The unboxing cast throws when the key is absent or not an Integer, so the catch only
        // logs and the id stays zero.
        if (specXMLResID == 0) {
            try {
                specXMLResID = (Integer) eventFired.get("com.priviza.spec_res_id");
            } catch (Throwable t) {
                Logger.getGlobal().log("com.priviza.spec_res_id was not found in the bundles associated with this Event");
            }
        }
        // The spec name is derived from the resource id only when no name has been found by now.
        if (specXMLResID != 0 && TextUtils.isEmpty(spec)) {
            Spec spec = Specs.getSpecById(specXMLResID);
            if (spec != null) {
                this.spec = spec.getResourceName();
            }
        }

        // A String tag on the tapped view under entity_id overrides any id read from the cursor.
        Object idObject = eventFired.getView().getTag(R.id.entity_id);
        if (idObject instanceof String) {
            id = (String) idObject;
        }

        final Intent intent = DetailActivity.createIntent(eventFired.getActivity(), uri, getDetailFragment(), spec, id);

        // This extra holds pageName, which is DEFAULT_PAGE unless overridden in onCreate.
        intent.putExtra("com.priviza.page_name", pageName);
        doTransition(intent, eventFired);
    }

    /**
     * Subclasses may override this. By default it returns DetailFragment or the class named by the
     * "fragment" extra.
     */
    protected Class<? extends DetailFragment> getDetailFragment() {
        return fragmentClass;
    }

    /**
     * Published fields are merged with the activity's first and this action's own after, so the
     * action's values win on duplicate keys.
     */
    private void doTransition(final Intent intent, final Event eventFired) {
        intent.putExtra("com.priviza.spec_res_id", specXMLResID);
        Activity activity = eventFired.getActivity();
        Bundle bindFields = new Bundle();

        if (activity instanceof PublishedFieldsContainer) {
            Bundle publishFields = ((PublishedFieldsContainer) activity).getPublishedFields();
            if (publishFields != null) {
                bindFields.putAll(publishFields);
            }

        } else {
            Bundle publishFields = PublishFieldUtil.getPublishFields(activity);
            if (publishFields != null) {
                bindFields.putAll(publishFields);
            }

        }

        Bundle pfb = getPublishedFields();
        if (pfb != null) {
            bindFields.putAll(pfb);
        }
        Bundle defaultsBundle = new Bundle();

        intent.putExtra("defaults", defaultsBundle);
        intent.putExtra("published_fields", bindFields);

        View parentList = ViewUtil.getLastViewBeforeType(eventFired.getView(), RecyclerView.class, 5);

        final ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                eventFired.getLayout().getSharedElements(parentList, defaultsBundle));

        // Chosen by whether onCreate saw a "request_code" extra; requestCode is read only in that
        // case.
        if (startForResults) {
            ActivityCompat.startActivityForResult(activity, intent, requestCode, activityOptions.toBundle());

        } else {
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());
        }

    }

    @Override
    public void onDataAvailable(Cursor... cursor) {

        // idKey is set only by onCreate with a non-null bundle, defaulting to "id". Otherwise the
        // cursor is not read and id keeps its earlier value.
        if (TextUtils.isEmpty(idKey)) {
            Logger.getGlobal().log("ShowDetailAction.idKey is not set");
        } else {
            id = CursorUtil.getValue(idKey, cursor);
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        if (bundle != null) {
            idKey = bundle.getString("id_key", "id");
            spec = bundle.getString("com.priviza.spec_name");
            specXMLResID = bundle.getInt("com.priviza.spec_res_id");
            createdSpec = spec;
            createdSpecXMLResID = specXMLResID;
            String extra_page_name = bundle.getString("com.priviza.page_name");
            if (!TextUtils.isEmpty(extra_page_name)) {
                pageName = extra_page_name;
            }
            // The key's presence, not its value, selects startActivityForResult. The value is
            // parsed from its string form, so 42 and "42" both give 42, while a non-numeric value
            // throws NumberFormatException out of onCreate.
            startForResults = bundle.containsKey("request_code");
            if (startForResults) {
                requestCode = Integer.parseInt(String.valueOf(bundle.get("request_code")));
            }

            String fragmentName = bundle.getString("fragment");

            if (!TextUtils.isEmpty(fragmentName)) {
                try {
                    // A missing or bad class name is printed, and the default fragment class is
                    // kept.
                    fragmentClass = (Class<? extends DetailFragment>) Class.forName(fragmentName);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // A URI given here takes priority over the Event's URI in doAction.
            String uriString = bundle.getString("com.priviza.uri");
            if (!TextUtils.isEmpty(uriString)) {
                uri = Uri.parse(uriString);
                createdUri = uri;
            }
            if (!TextUtils.isEmpty(spec)) {
            }
        }

    }

}
