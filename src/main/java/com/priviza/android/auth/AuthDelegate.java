package com.priviza.android.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.priviza.android.content.AttributedCursorLoader;
import com.priviza.android.content.DataSourceLoader;
import com.priviza.android.content.DetailDelegate;
import com.priviza.android.content.InstantAppsUtil;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.util.UriUtil;

import java.util.Map;

/***
 * This class is intended to be the primary way for the app to authenticate user credentials,
 * including basic username/password authentication, or third party delegates.
 */
public class AuthDelegate extends DetailDelegate {
    /**
     * Intent extra holding a link uri that is opened when no calling component is given.
     */
    public static final String SUBSEQUENT_URI = "subsequent_uri";
    /**
     * Sent as the "register" query parameter on every loader uri.
     */
    private boolean shouldOnlyRegisterForVerificationNotification = true;

    public AuthDelegate(Context context, String path) {
        // Builds the uri as <authentication uri>/verify/<path>.
        super(UriUtil.make(context, "authentication")
                .buildUpon()
                .appendPath("verify")
                .appendPath(path)
                .build());
    }

    public AuthDelegate(Uri uri) {
        super(uri.buildUpon()
                .appendPath("verify")
                .build());
    }

    /**
     * Sets the value sent as the "register" query parameter with each verification request.
     * Defaults to true.
     *
     * @param registerOnly register flag
     */
    public void setShouldOnlyRegisterForNotification(boolean registerOnly) {
        shouldOnlyRegisterForVerificationNotification = registerOnly;
    }

    /**
     * Starts a "password" authentication with the given credentials.
     *
     * @param username user name
     * @param password password
     */
    public void authenticateWithUsernameAndPassword(String username, String password) {
        Bundle bundle = new Bundle();
        // The password flow sets both "auth_delegate" and "type" to "password".
        bundle.putString("auth_delegate", "password");
        bundle.putString("type", "password");
        bundle.putString("username", username);
        bundle.putString("password", password);
        restartLoaderWith(bundle);
    }

    /**
     * Passes credentials of the given `type` to the authentication loader.
     *
     * @param type credentials type
     * @param args any credentials data necessary for authenticating
     */
    public void authenticate(final String type, Map<String, String> args) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // Entries are copied after "type", so an args key named "type" overwrites it.
        for (String key : args.keySet()) {
            bundle.putString(key, args.get(key));
        }
        restartLoaderWith(bundle);
    }

    public void authenticateWithDelegate(final String delegate, final String type, Map<String, String> args) {
        Bundle bundle = new Bundle();
        bundle.putString("auth_delegate", delegate);
        bundle.putString("type", type);
        // An args key named "auth_delegate" or "type" overwrites the value set above.
        for (String key : args.keySet()) {
            bundle.putString(key, args.get(key));
        }
        restartLoaderWith(bundle);
    }

    @Override
    public void loadContent() {
        // Null args means only the "register" parameter is sent.
        restartLoaderWith(null);
    }

    public void startCallingComponent(Activity activity) {
        Class caller = getCallingComponent(activity);
        Intent pageIntent = null;
        // A new activity is started only when this activity is the task root. Otherwise nothing is
        // launched.
        if (activity.isTaskRoot()) {
            if (caller != null) {
                pageIntent = new Intent(activity, caller);
            } else {
                pageIntent = getSubsequentIntent(activity);
            }
        }
        launchOnTop(activity, pageIntent);
    }

    private Intent getSubsequentIntent(Activity activity) {
        Intent intent = null;
        String subsequentUri = activity.getIntent().getStringExtra(SUBSEQUENT_URI);
        if (subsequentUri != null) {
            intent = new Intent(Intent.ACTION_VIEW, InstantAppsUtil.getLinkUri(activity, subsequentUri));
        }
        return intent;
    }

    /**
     * Starts the calling component (or the subsequent uri) when this activity is the task root,
     * tells the provider to finish and finishes the activity.
     *
     * @param activity current activity
     */
    public void startCallingComponentAndFinish(Activity activity) {
        Class caller = getCallingComponent(activity);
        Intent pageIntent = null;
        if (activity.isTaskRoot()) {
            // Skips the caller when it is this same activity class, so finishing does not relaunch
            // it.
            if (caller != null && !caller.equals(activity.getClass())) {
                pageIntent = new Intent(activity, caller);
            } else {
                pageIntent = getSubsequentIntent(activity);
            }
        }
        launchOnTop(activity, pageIntent);
        // Launching comes first, then the provider is told to finish, then the activity finishes.
        notifyProviderToFinish(activity);
        activity.finish();
    }

    private void launchOnTop(Activity activity, Intent pageIntent) {
        if (pageIntent != null) {
            // If the target already exists in the task, the activities above it are cleared.
            pageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(pageIntent);
        }
    }

    private Class getCallingComponent(Activity activity) {
        // The "calling_component" extra must be a Class, or the cast throws.
        return (Class) activity.getIntent().getSerializableExtra("calling_component");
    }

    private void notifyProviderToFinish(Context context) {
        // Sends a query to <uri>/finish.
        ResolverFactory.create(context).query(getUri().buildUpon().appendPath("finish").build());
    }

    @Override
    protected Loader<Cursor> onCreateDelegateLoader(int loader, Bundle args) {
        Uri.Builder builder = getUri().buildUpon();
        // "register" is appended before the args, so a "register" key in args adds a second value
        // rather than replacing it.
        builder.appendQueryParameter("register", String.valueOf(shouldOnlyRegisterForVerificationNotification));
        if (args != null) {
            for (String key : args.keySet()) {
                builder.appendQueryParameter(key, args.getString(key));
            }
        }
        Uri uri = builder.build();
        // Instant apps and scheme-less uris use DataSourceLoader. Everything else goes through
        // AttributedCursorLoader.
        return (isInstantApp() || TextUtils.isEmpty(uri.getScheme())) ? new DataSourceLoader(getContext(), uri, null) : new AttributedCursorLoader(getContext(), uri, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        // A reset also tells the provider to finish, just as startCallingComponentAndFinish does.
        notifyProviderToFinish(getContext());
    }

    @Override
    protected void onError(Throwable e, Cursor cursor) {
        // Reset the loader to the base uri, dropping the credential parameters
        Loader<?> loader = getLoaderManager().getLoader(getId());
        if (loader instanceof CursorLoader) {
            ((CursorLoader) loader).setUri(getUri());
        }
    }

    @Override
    protected int getId() {
        // onError looks up the loader by this id.
        return 5;
    }

    public static class SocialBuilder {
        Bundle bundle = new Bundle();

        public SocialBuilder setProvider(String provider) {
            bundle.putString("provider", provider);
            return this;
        }

        public SocialBuilder setToken(String token) {
            bundle.putString("token", token);
            return this;
        }
    }
}
