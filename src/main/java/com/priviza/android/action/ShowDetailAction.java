/*
 * Launches DetailActivity for the tapped item with a shared-element transition. onCreate reads the
 * id key, spec name and resource id, page name, an optional request code, the fragment class and
 * the URI, and keeps "created" copies of them. onDataAvailable records the entity id from the
 * bound cursors. Each doAction resets spec, resource id and URI from those copies, then fills gaps
 * from event values and the Specs registry and prefers an entity id tagged on the view.
 * doTransition merges published fields and starts the activity, for a result when a request code
 * was configured.
 */
package com.priviza.android.action;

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

import com.priviza.android.R;
import com.priviza.android.app.DetailFragment;
import com.priviza.android.coreux.DetailActivity;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.Spec;
import com.priviza.android.parse.Specs;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.PublishFieldUtil;
import com.priviza.android.view.ViewUtil;

public class ShowDetailAction extends SimpleActionWithAnalytics implements CreationAware {

    /**
     * Default page name, used as the URI fragment and as the page_name extra.
     */
    private static final String DEFAULT_PAGE = "detail";

    /**
     * Name of the cursor column that holds the entity id; it defaults to "id".
     */
    private String idKey;
    private String spec;
    private String entityId;
    private String pageName = DEFAULT_PAGE;
    private int specXMLResID;
    private Uri uri;
    /**
     * Values from onCreate; doAction restores from them each time so that values derived from one
     * event do not carry into the next.
     */
    private String createdSpec;
    private int createdSpecXMLResID;
    private Uri createdUri;
    private Class<? extends DetailFragment> fragmentClass = DetailFragment.class;
    private int requestCode;
    private boolean startForResults;

    @Override
    public void doAction(Event event) {
        this.uri = createdUri;
        this.spec = createdSpec;
        this.specXMLResID = createdSpecXMLResID;
        // The event's URI is used only when none was configured; its fragment becomes pageName, so
        // it ends in "#detail" by default.
        Uri uri = (Uri) event.get("com.priviza.uri");
        if(this.uri == null && uri != null) {
            this.uri = uri.buildUpon().fragment(pageName).build();
        }

        // Without a configured spec, the name comes from the event, and the resource id comes from
        // the registry when that name is known.
        if (TextUtils.isEmpty(spec)) {
            String specName = (String) event.get("com.priviza.spec_name");
            if (!TextUtils.isEmpty(specName)) {
                this.spec = specName;
                Spec spec = Specs.getSpec(specName);
                if (spec != null) {
                    specXMLResID = spec.getId();
                }
            }
        }

        // A missing value unboxes null and a value of another type fails the cast; both are caught
        // and logged, and the id stays 0.
        if (specXMLResID == 0) {
            try {
                specXMLResID = (Integer) event.get("com.priviza.spec_res_id");
            } catch (Throwable ignore) {
                Logger.getGlobal().log("com.priviza.spec_res_id was not found in the bundles associated with this Event");
            }
        }

        // In the reverse direction, a known resource id with no name gets its name from the
        // registry.
        if (specXMLResID != 0 && TextUtils.isEmpty(spec)) {
            Spec spex = Specs.getSpecById(specXMLResID);
            if (spex != null) {
                spec = spex.getResourceName();
            }
        }

        // A String tag under R.id.entity_id overrides the id; without one, the id from
        // onDataAvailable or an earlier tag is kept.
        View view = event.getView();
        Object tag = view.getTag(R.id.entity_id);
        if (tag instanceof String) {
            entityId = (String) tag;
        }

        Intent intent = DetailActivity.createIntent(event.getActivity(), this.uri, getDetailFragment(), spec, entityId);
        intent.putExtra("com.priviza.page_name", pageName);
        doTransition(intent, event);
    }

    /**
     * Subclasses can override this; by default it is DetailFragment or the class named by the
     * fragment parameter.
     */
    protected Class<? extends DetailFragment> getDetailFragment() {
        return fragmentClass;
    }

    /**
     * Fields published by the activity are copied first and this action's own fields second, so
     * the action's values win on duplicate keys.
     */
    private void doTransition(Intent intent, Event event) {
        intent.putExtra("com.priviza.spec_res_id", specXMLResID);

        Activity activity = event.getActivity();
        Bundle fields = new Bundle();
        if (activity instanceof PublishedFieldsContainer) {
            Bundle published = ((PublishedFieldsContainer) activity).getPublishedFields();
            if (published != null) {
                fields.putAll(published);
            }
        } else {
            Bundle published = PublishFieldUtil.getPublishFields(activity);
            if (published != null) {
                fields.putAll(published);
            }
        }

        Bundle bundle = getPublishedFields();
        if (bundle != null) {
            fields.putAll(bundle);
        }

        Bundle defaultsBundle = new Bundle();
        intent.putExtra("defaults", defaultsBundle);
        intent.putExtra("published_fields", fields);
        View fallbackView = ViewUtil.getLastViewBeforeType(event.getView(), RecyclerView.class, 5);

        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(activity,
                        event.getLayout().getSharedElements(fallbackView, defaultsBundle));

        // Uses the request-code form only when onCreate found a request_code key.
        if (startForResults) {
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
        } else {
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        }
    }

    /**
     * Called from the base class's onDataReady; the entity id is read from the column named by
     * idKey across the given cursors.
     */
    @Override
    public void onDataAvailable(Cursor... cursors) {
        if (TextUtils.isEmpty(idKey)) {
            Logger.getGlobal().log("ShowDetailAction.idKey is not set");
        } else {
            entityId = CursorUtil.getValue(idKey, cursors);
        }
    }

    @Override
    public void onCreate(Bundle params) {
        if (params != null) {
            this.idKey = params.getString("id_key", "id");
            this.spec = params.getString("com.priviza.spec_name");
            // getInt yields 0 when the key is absent, and doAction treats 0 as "resolve the
            // resource id later".
            this.specXMLResID = params.getInt("com.priviza.spec_res_id");
            this.createdSpec = this.spec;
            this.createdSpecXMLResID = this.specXMLResID;

            String pageName = params.getString("com.priviza.page_name");
            if(!TextUtils.isEmpty(pageName)) {
                this.pageName = pageName;
            }

            // The code may be stored as any type and is parsed from its string form, so both 42
            // and "42" give 42; non-numeric text throws NumberFormatException from onCreate.
            startForResults = params.containsKey("request_code");
            if(startForResults) {
                requestCode = Integer.parseInt(String.valueOf(params.get("request_code")));
            }

            String className = params.getString("fragment");
            if (!TextUtils.isEmpty(className)) {
                try {
                    // If loading fails, fragmentClass stays DetailFragment.
                    fragmentClass = (Class<? extends DetailFragment>) Class.forName(className);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            
            String uriString = params.getString("com.priviza.uri");
            if (!TextUtils.isEmpty(uriString)){
                uri = Uri.parse(uriString);
                createdUri = uri;
            }
        }
    }

}
