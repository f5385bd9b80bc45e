/*
 * Activity base that adds a search button when the manifest meta-data declares a searchable
 * configuration, and opens CoreUXSearchFragment over the content Uri taken from that meta-data.
 * Opening search sends an analytics event first. Back presses close an open search before leaving,
 * and new intents are handed to the search fragment. getSearchText exposes the fragment's current
 * text to other code, such as detail actions.
 */
package com.priviza.android.coreux;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.priviza.android.R;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.logging.Logger;
import com.priviza.android.search.CoreUXSearchFragment;
import com.priviza.android.util.UriUtil;

public class SearchableActivity extends AppCompatActivity {
    Bundle metaData;

    /**
     * Parses the raw manifest string on each call; returns null without meta-data or without the
     * key.
     */
    protected Uri getContentUri() {
        String uri = resolveMetaDataIfNecessary() ? metaData.getString("com.priviza.uri") : null;
        return uri != null ? Uri.parse(uri) : null;
    }


    /**
     * Unlike ListActivity, the Bundle is used as returned and nothing is copied into the intent; a
     * null result leaves the lookup to be retried on the next call.
     */
    boolean resolveMetaDataIfNecessary() {
        if (metaData == null) {
            try {
                metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupSearchIfNecessary(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.search) {
            handled = true;
            showSearch();
        }
        return handled || super.onOptionsItemSelected(item);
    }

    private void setupSearchIfNecessary(Menu menu) {
        // Resolves here because nothing earlier in this class reads the meta-data.
        resolveMetaDataIfNecessary();
        if (metaData != null && metaData.containsKey("android.app.searchable")) {
            menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.search)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setIcon(R.drawable.ic_search_black_24px);
        }
    }

    @Override
    public void onBackPressed() {
        boolean closed = CoreUXSearchFragment.closeIfVisible(this);
        if (!closed) {
            super.onBackPressed();
        }
    }

    public String getSearchText() {
        return CoreUXSearchFragment.getSearchTextIfAvailable(this);
    }

    protected void showSearch() {
        int hostId = findViewById(R.id.search_layer) != null ? R.id.search_layer : R.id.top_layer;

        // The event is sent before the search UI is shown.
        sendAnalyticsEventIfPossible("com.priviza.search");
        CoreUXSearchFragment.show(getSupportFragmentManager(), getContentUri(), hostId, "");
    }

    private void sendAnalyticsEventIfPossible(String eventId) {
        try {
            // Any failure is only logged, so the search still opens.
            ResolverFactory.create(this).insert(UriUtil.make(this, "analytics?event-id=" + eventId), new ContentValues());
        } catch (Throwable e) {
            Logger.getGlobal().log("Failed to send analytics event for search.", e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Lets the search fragment act on a new intent delivered to this running activity.
        CoreUXSearchFragment.handleIntentIfNecessary(getSupportFragmentManager(), intent);
    }
}
