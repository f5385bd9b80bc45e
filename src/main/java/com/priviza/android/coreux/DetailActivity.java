/*
 * Shows a single item's detail screen for a content Uri and id. Launcher builds the intent, with
 * the id, uri, spec name and fragment class as extras, and the static launchActivity and
 * createIntent helpers wrap it. When the class is exactly DetailFragment and a defaults bundle is
 * present, onCreate binds the spec's detail layout straight into the activity with its own
 * DetailDelegate; otherwise it hosts a DetailFragment. Back presses go first to the fragment, then
 * to the delegate's replacement action, then to the default. Any activity result reloads the
 * delegate and every added Reloadable fragment.
 */
package com.priviza.android.coreux;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.priviza.android.R;
import com.priviza.android.app.DetailFragment;
import com.priviza.android.bind.BindPassResult;
import com.priviza.android.bind.Layout;
import com.priviza.android.content.DetailDelegate;
import com.priviza.android.content.Reloadable;
import com.priviza.android.parse.Specs;
import com.priviza.android.util.PublishFieldUtil;

import java.util.List;

public class DetailActivity extends AppCompatActivity implements Reloadable
{

    /**
     * Intent extra key under which Launcher.augment stores the fragment Class; onCreate reads it
     * back with getSerializableExtra.
     */
    public static final String ARG_CLS = "@cls";
    private DetailDelegate delegate;

    private static String chooseResource(Uri uri)
    {
        String resource = null;

        final String authority = uri.getAuthority();

        if (authority != null && authority.indexOf('.') > 0)
        {
            String[] strings = authority.split("\\.");
            resource = strings[strings.length - 1];
        }

        return resource;
    }

    /**
     * Uses the base DetailFragment and derives the spec name from the Uri authority.
     */
    public static void launchActivity(Context context, Uri uri, String id)
    {
        final String resource = chooseResource(uri);
        final Launcher launcher = new Launcher(context);
        launcher.augment(uri, DetailFragment.class, resource, id);
        launcher.launch(context);
    }

    public static void launchActivity(Context context, Uri uri, Class<? extends DetailFragment> cls, String specName, String id)
    {
        final Launcher launcher = new Launcher(context);
        launcher.augment(uri, cls, specName, id);
        launcher.launch(context);
    }

    /**
     * Sets the same extras as launchActivity, but returns the intent without starting it.
     */
    public static Intent createIntent(Context context, Uri uri, String id)
    {
        final String resource = chooseResource(uri);
        final Launcher launcher = new Launcher(context);
        launcher.augment(uri, DetailFragment.class, resource, id);
        return launcher.intent;
    }

    public static Intent createIntent(Context context, Uri uri, Class<? extends DetailFragment> cls, String specName, String id)
    {
        final Launcher launcher = new Launcher(context);
        launcher.augment(uri, cls, specName, id);
        return launcher.intent;
    }

    @Override
    public void setTheme(final int resId)
    {
        // Looks up detailActivityTheme inside the requested theme style and applies that instead;
        // when the attribute is missing, the requested theme is used unchanged.
        final TypedArray ta = getTheme().obtainStyledAttributes(resId, R.styleable.Activity);
        final int detailActivityTheme = ta.getResourceId(R.styleable.Activity_detailActivityTheme, resId);
        // TypedArray instances are pooled, so this one is recycled as soon as the value is read.
        ta.recycle();
        super.setTheme(detailActivityTheme);
    }

    @Override
    public void reload()
    {
        if (delegate != null)
        {
            delegate.reload();
        }

        // Fragments are reloaded after the inline delegate; a null list skips the loop.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                // Fragments not currently added are skipped.
                if (fragment instanceof Reloadable && fragment.isAdded())
                {
                    ((Reloadable) fragment).reload();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        boolean handled = false;
        // Only a DetailFragment in the container gets the first chance; any other fragment, or
        // none, goes straight to the next step.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment instanceof DetailFragment)
        {
            handled = ((DetailFragment) fragment).onBackPressed(this);
        }

        // The delegate is set only on the inline layout path, so on the fragment path control
        // falls through to the default back behaviour.
        if (!handled && delegate != null)
        {
            final Bundle bundle = PublishFieldUtil.getBundle(this, fragment);
            handled = ActionTriggers.invokeReplacementBackAction(this, fragment, delegate, bundle);
        }

        if (!handled)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, whatever its request and result codes, reloads the shown content.
        reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        final String id = getIntent().getStringExtra("com.priviza.id");
        final Uri uri = getIntent().getParcelableExtra("com.priviza.uri");
        final String specName = getIntent().getStringExtra("com.priviza.spec_name");
        final Class cls = (Class) getIntent().getSerializableExtra(ARG_CLS);
        final Bundle views = getIntent().getBundleExtra("defaults");

        // Comparing for the exact class means subclasses, or a null class, always take the
        // fragment path, even with a defaults bundle.
        if (DetailFragment.class.equals(cls) && views != null)
        {
            BindPassResult result;

            final ViewGroup view = (ViewGroup) findViewById(R.id.fragment_container);
            // The spec is loaded by name together with the spec resource id extra, which defaults
            // to 0.
            final Layout layout = Specs.loadIfNecessary(this, specName, getIntent().getIntExtra("com.priviza.spec_res_id", 0))
                    .getDetailPage().getLayout();
            getLayoutInflater().inflate(layout.getId(), view);

            // The bind result is used below to find the Actions for execution
            result = layout.bind(view, getIntent().getExtras(), this);

            // Apply the transition names passed in the defaults bundle
            layout.setTransitionNames(view, views);

            layout.sendScreenView(this);

            // The delegate is given the bound layout and the intent extras before loadContent
            // starts loading.
            delegate = new DetailDelegate(uri);
            delegate.initialize(this, getSupportLoaderManager());
            delegate.setLayout(layout, view, this);
            delegate.setArguments(getIntent().getExtras());
            delegate.loadContent();

            // Runs after bind so the back-press action id can be resolved against the actions this
            // bind produced.
            ActionTriggers.bindActivityTriggers(delegate, result, getIntent().getExtras());

            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            // The toolbar is optional in this layout; without one, the theme's action bar stays.
            if (toolbar != null)
            {
                setSupportActionBar(toolbar);
            }
        }
        else
        {
            DetailFragment fragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            // After recreation the fragment manager has already restored the fragment, so a new
            // one is added only on first creation, which avoids a duplicate.
            if (fragment == null)
            {
                fragment = DetailFragment.newInstance(cls, uri, specName, id);
                // All launch extras, including any added through Launcher.putExtra, are copied
                // into the fragment arguments, replacing same-named values set by newInstance.
                fragment.getArguments().putAll(getIntent().getExtras());
                // commitNow attaches the fragment before onCreate returns, so findFragmentById can
                // see it straight away.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, fragment, "detail")
                        .commitNow();
            }
        }
    }

    /**
     * Builds the DetailActivity intent; extras can be added after augment and before launch.
     */
    public static class Launcher
    {

        private final Intent intent;

        public Launcher(Context context)
        {
            intent = new Intent(context, DetailActivity.class);
        }

        public Launcher(final Context context, final Uri uri, final Class<? extends DetailFragment> cls, final String specName, final String id)
        {
            this(context);
            augment(uri, cls, specName, id);
        }

        /**
         * Calling augment again replaces these four extras, since putExtra overwrites an existing
         * key.
         */
        public final void augment(Uri uri, Class<? extends DetailFragment> cls, String specName, String id)
        {
            intent.putExtra("com.priviza.id", id)
                    .putExtra("com.priviza.uri", uri)
                    .putExtra("com.priviza.spec_name", specName)
                    .putExtra(ARG_CLS, cls);
        }

        public void putExtra(String name, String value)
        {
            intent.putExtra(name, value);
        }

        public void putExtra(String name, int value)
        {
            intent.putExtra(name, value);
        }

        /**
         * Starts the activity with the intent as built so far; calling launch again reuses the
         * same intent.
         */
        public void launch(final Context context)
        {
            context.startActivity(intent);
        }

    }

}
