/*
 * Hosts an authentication screen configured from the activity's manifest meta-data. onCreate reads
 * the layout and form spec ids from that meta-data, installs a toolbar if the theme gives none,
 * binds the parsed form page, builds an AuthDelegate for the authentication content Uri, and then
 * hands the lifecycle to the ActivityDelegate. When the delegate's content loads, control passes
 * to the delegate to start the calling component and finish; load errors show a dialog. Meta-data
 * is read once, cached, and also copied into the launch intent's extras.
 */
package com.priviza.android.coreux;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.priviza.android.R;
import com.priviza.android.auth.ActivityDelegate;
import com.priviza.android.auth.ActivityDelegateAware;
import com.priviza.android.auth.AuthDelegate;
import com.priviza.android.content.DetailDelegate;
import com.priviza.android.dialog.DialogFactory;
import com.priviza.android.form.FormPage;
import com.priviza.android.parse.ParserFactory;
import com.priviza.android.util.UriUtil;

public class AuthActivity extends AppCompatActivity implements ActivityDelegateAware
{

    /**
     * Assigned only through setDelegate. onCreate calls it, so setDelegate must have run by the
     * end of setupDelegate.
     */
    private ActivityDelegate delegate;
    private Bundle metaData;

    /**
     * Reads this activity's manifest meta-data on the first call, caches it, and returns whether
     * any meta-data exists. Values are normalised before caching: the uri string becomes a Uri,
     * and a string bind flag becomes a boolean.
     */
    boolean resolveMetaDataIfNecessary()
    {
        if (metaData == null)
        {
            final PackageManager pm = getPackageManager();

            try
            {
                metaData = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;

                if (metaData != null)
                {
                    // The manifest holds the uri as a string; replace it with a parsed Uri
                    if (metaData.containsKey("com.priviza.uri"))
                    {
                        metaData.putParcelable("com.priviza.uri", Uri.parse(metaData.getString("com.priviza.uri")));
                    }

                    // A manifest boolean may already arrive as a Boolean. Only a string value such
                    // as "true" is parsed, so an existing Boolean is kept as it is.
                    if (metaData.containsKey("com.priviza.bind_with_activity")
                            && !(metaData.get("com.priviza.bind_with_activity") instanceof Boolean))
                    {
                        metaData.putBoolean("com.priviza.bind_with_activity",
                                            Boolean.parseBoolean(metaData.getString("com.priviza.bind_with_activity")));
                    }

                    // Copying the normalised values into the intent extras lets code that reads
                    // the intent, rather than this cache, see the same keys.
                    getIntent().putExtras(metaData);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // On lookup failure metaData stays null, so the next call tries again and this
                // method returns false.
                e.printStackTrace();
            }
        }

        return metaData != null;
    }

    protected int getLayoutResId()
    {
        resolveMetaDataIfNecessary();
        // Expects the manifest to declare the layout key; Bundle.getInt yields 0 when the key is
        // absent.
        return metaData.getInt("com.priviza.layout");
    }

    protected int getSpecId()
    {
        resolveMetaDataIfNecessary();
        return metaData.getInt("com.priviza.spec_res_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // A toolbar from the layout is installed only when the theme supplies no action bar, so
        // setContentView has to run first.
        if (getSupportActionBar() == null)
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }

        setupForm();
        setupDelegate();

        // The ActivityDelegate starts only after the form is bound and the AuthDelegate is built,
        // so both are in place when it runs.
        delegate.onCreate(this, savedInstanceState);
    }

    void setupForm()
    {
        // A spec id of 0, which getInt returns for a missing key, skips form parsing.
        if (getSpecId() > 0)
        {
            ParserFactory.newFormPageParser().parse(this, getSpecId(), (FormPage page) -> {
                // A null page leaves the activity without a bound form.
                if (page != null)
                {
                    page.bind(AuthActivity.this);
                }
            });
        }

    }

    protected void setupDelegate()
    {
        final Uri uri = UriUtil.make(this, "authentication");
        final AuthDelegate delegate = new AuthDelegate(uri);
        delegate.initialize(this, getSupportLoaderManager());

        // A successful load passes this activity to the delegate's startCallingComponentAndFinish.
        // A failed load shows an error dialog built from the cursor and the throwable.
        delegate.setContentLoadedListener(new DetailDelegate.OnContentLoadedListener() {
            @Override
            public void onContentLoaded(Cursor cursor)
            {
                delegate.startCallingComponentAndFinish(AuthActivity.this);
            }

            @Override
            public void onLoadError(Throwable t, Cursor cursor)
            {
                // No dialog is shown once the activity is finishing, since its window may already
                // be going away.
                if (!AuthActivity.this.isFinishing())
                {
                    DialogFactory.showErrorDialog(AuthActivity.this, cursor, t);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the ActivityDelegate after the framework has handled it.
        delegate.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void setDelegate(ActivityDelegate delegate)
    {
        this.delegate = delegate;
    }

}
