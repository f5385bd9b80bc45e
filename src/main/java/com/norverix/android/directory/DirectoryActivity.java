/*
 * Searchable directory screen: it inflates the directory layout, installs its toolbar as the
 * support action bar, and runs a version check each time it resumes.
 */
package com.norverix.android.directory;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.norverix.android.R;
import com.priviza.android.coreux.SearchableActivity;
import com.priviza.android.version.VersionControl;

public class DirectoryActivity extends SearchableActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        // The toolbar is looked up only after setContentView, because before that call the view
        // tree is empty.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offers a newer version once a session; a required update is offered on every return.
        new VersionControl().checkVersion(this, getString(R.string.version_info_url), 0, null);
    }
}
