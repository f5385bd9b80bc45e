/*
 * Shows the history section of the directory in a list screen with an up-navigating toolbar.
 * onCreate loads the "history" spec if needed, then adds a CellListFragment built with that spec
 * and the URI from getContentUri. That URI selects the directory section whose id is
 * "historical_events", which is the id DirectoryTransformation gives its History section.
 */
package com.norverix.android.directory;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.priviza.android.cell.CellListFragment;
import com.priviza.android.parse.Specs;
import com.priviza.android.util.UriUtil;
import com.norverix.android.R;

public class HistoryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before the fragment that names this spec is built.
        Specs.loadIfNecessary(getBaseContext(), "history", R.xml.history);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        CellListFragment cellListFragment = new CellListFragment.Builder()
                .setUri(getContentUri()).setSpecName("history")
                .setLayoutResId(R.layout.screen_list).setSpec(R.xml.history).build();
        getSupportFragmentManager().beginTransaction().add(R.id.container, cellListFragment).commit();
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.history));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    protected Uri getContentUri() {
        // Section key, value and table pick the one section out of the directory rows.
        return UriUtil
                .make(this, "directory")
                .buildUpon()
                .appendQueryParameter("section_key", "id")
                .appendQueryParameter("section_value", "historical_events")
                .appendQueryParameter("section_table", "directory")
                .fragment("tabs").build();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed goes back as the back key would, and the result of super is returned.
        onBackPressed();
        return super.onNavigateUp();
    }
}
