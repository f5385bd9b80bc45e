/*
 * Serves analytics configuration and dispatch to the app through the ContentProvider interface.
 * onCreate registers activity callbacks and starts a background load of the Analytics
 * configuration. The configuration comes from an XML resource named in the provider's bundle, or
 * from a private file set through update. query returns an event's required variables, and insert
 * reports a screen view or an event. Until loading ends, screens and events are dropped rather
 * than queued.
 */
package com.priviza.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.priviza.android.content.InstantAppProviderUtil;
import com.priviza.android.logging.Logger;
import com.priviza.android.parse.BaseParser;
import com.priviza.android.parse.ParserFactory;
import com.priviza.android.util.SimpleActivityLifecycleCallbacks;
import com.priviza.android.util.UriUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class AnalyticsProvider extends ContentProvider {

	/**
	 * Monitor for waitForInitialization and notifyInitialization, kept apart from the provider's
	 * own lock that guards loading.
	 */
	private final Object INITIALIZATION_LOCK = new Object();

	Analytics analytics;
	private String specLocation;

	/**
	 * Volatile so the unlocked checks see the true written by whichever thread finished loading.
	 */
	private volatile boolean isInitialized;
	private String myAuthority;
	/**
	 * Weak so the provider does not keep a destroyed activity reachable; get() returns null until
	 * an activity is created.
	 */
	private WeakReference<Activity> currentActivity = new WeakReference<>(null);

	@Override
	public boolean onCreate() {
		final Context c = getContext();
		AnalyticsLogger.getInstance().initialize(c);
		((Application)c.getApplicationContext()).registerActivityLifecycleCallbacks(new AnalyticsActivityLifecycleCallbacks());
		forceInitialization();
		return true;
	}
	
	private void forceInitialization() {
		synchronized (this) {
			// Cleared first because initializeIfNecessary skips all work while the flag is true.
			isInitialized = false;
		}
		new InitializeAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void sendScreen(Activity a, String name) {
		if(analytics!=null&&isInitialized) {
			Screen s = analytics.screens.get(name);
			if(s==null) {
				// Falls back to the resolver for unconfigured names; from insert the activity may
				// be null.
				s = analytics.nameResolver.resolveScreen(a);
			}
			if(s!=null) {
				Logger.getGlobal().log("Analytics -- SCREEN -- "+s.name);
				analytics.send(a, s);
			}
		}
	}
	
	private void sendEvent(String name, ContentValues vals) {
		if(analytics!=null&&isInitialized) {
			AnalyticsEvent e = analytics.events.get(name);
			if(e!=null) {
				if(vals==null)
					vals = new ContentValues();
				// Event params are merged after the caller's values, so on shared keys the
				// configured value wins: {a=1} with params {a=2, b=3} sends {a=2, b=3}.
				if(e.hasParams())
					vals.putAll(e.getParams());
				Logger.getGlobal().log("Analytics -- EVENT -- "+name+" "+vals.toString()+"\n"+e.toString());
				analytics.send(e, vals);
			}
		}
	}

	protected String getAuthority() {
		if(myAuthority==null) 
			myAuthority = UriUtil.getAuthority(this);
		return myAuthority;
	}

	/**
	 * Double-checked: the unlocked read skips the lock once loaded, and the second read stops a
	 * thread that waited on the lock from loading again.
	 */
	private void initializeIfNecessary() {
		if (!isInitialized) {
			synchronized (this) {
				if (!isInitialized) {
					final Context context = getContext();
					// Any failure while loading falls back to an empty configuration
					try {
						BaseParser parser = ParserFactory.newParser("analytics");
						if(TextUtils.isEmpty(specLocation)) {
							Bundle b = InstantAppProviderUtil.loadProviderBundle(context, getAuthority());
							// getInt returns 0 for a missing key, so "providerConfig" wins when
							// present and "config" is the fallback resource id.
							int c = b.getInt("providerConfig");
							int config = c!=0 ? c : b.getInt("config");

							Resources res = context.getResources();
							XmlResourceParser xml = res.getXml(config);
							try {
								analytics = (Analytics) parser.parse(context, xml);
							} finally {
								xml.close();
							}
						}
						else {
							// Opens a file in the app's private files directory, named by the last
							// update_events call.
							try (InputStream inputStream = context.openFileInput(specLocation)) {
								analytics = (Analytics) parser.parse(context, inputStream);
							}
						}
						analytics.initialize(context);
					} catch (Throwable e) {
						// Any failure, including a null or wrongly typed parse result, leaves an
						// empty Analytics, so analytics is non-null once the flag is set and no
						// retry happens until forced.
						analytics = new Analytics();
						e.printStackTrace();
					}
					isInitialized = true;
				}
			}
		}
	}

	private void waitForInitialization() {
		if (!isInitialized) {
			synchronized (INITIALIZATION_LOCK) {
				if (!isInitialized) {
					try {
						INITIALIZATION_LOCK.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void notifyInitialization() {
		isInitialized = true;
		synchronized (INITIALIZATION_LOCK) {
			INITIALIZATION_LOCK.notifyAll();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Loads on the calling thread if the background task has not finished, blocking on the
		// provider's lock while another thread loads.
		initializeIfNecessary();
		AnalyticsEvent e = analytics.events.get(selection);
		Cursor cursor = null;
		if(e!=null) {
			cursor = e.getRequiredVariables();
			// Rewound so the caller's first moveToNext lands on row 0; unknown event names return
			// null instead.
			cursor.moveToPosition(-1);
		}
		else
			Logger.getGlobal().log("No Analytics Event Found For: "+selection);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "AnalyticEvent";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		initializeIfNecessary();
		// A last segment of "screenview" reports a screen; any other URI is an event named by its
		// event-id query parameter.
		if ("screenview".equals(uri.getLastPathSegment())) {
			if (values != null) {
				String screenId = values.getAsString("screen-id");
				sendScreen(currentActivity.get(), screenId);
			}
		} else {
			String e = uri.getQueryParameter("event-id");
			sendEvent(e, values);
		}

		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Only the update_events path takes effect: its location parameter becomes the spec file
		// name and a reload starts; 0 is always returned.
		if("update_events".equals(uri.getLastPathSegment())) {
			specLocation = uri.getQueryParameter("location");
			forceInitialization();
		}
		
		return 0;
	}

	private final class AnalyticsActivityLifecycleCallbacks extends SimpleActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			currentActivity = new WeakReference<>(activity);
			if(activity instanceof FragmentActivity) {
				FragmentActivity fa = (FragmentActivity)activity;
				FragmentManager fm = fa.getSupportFragmentManager();
				fm.addOnBackStackChangedListener(createBackstackListener(fa));
			}
		}

		private FragmentManager.OnBackStackChangedListener createBackstackListener(FragmentActivity activity) {
			final WeakReference<FragmentActivity> weakAct = new WeakReference<>(activity);
			return () -> {
				// The listener holds the activity weakly; once it is collected, getFragments
				// returns null and nothing is sent.
				FragmentActivity act = weakAct.get();
				List<Fragment> frags = getFragments(act);
				if(frags!=null) {
					for(Fragment f: frags) {
						if(f!=null)
							sendScreen(act, f.getClass().getName());
					}
				}
			};
		}

		@Override
		public void onActivityResumed(Activity activity) {
			currentActivity = new WeakReference<>(activity);
			// Reports the activity by class name, then each non-null attached fragment, as screen
			// names.
			sendScreen(activity, activity.getClass().getName());
			if(activity instanceof FragmentActivity) {
				List<Fragment> frags = getFragments((FragmentActivity)activity);
				if(frags!=null) {
					for(Fragment f: frags) {
						if(f!=null)
							sendScreen(activity, f.getClass().getName());
					}
				}
			}
		}
	}

	private static List<Fragment> getFragments(FragmentActivity fa) {
		return fa!=null ? fa.getSupportFragmentManager().getFragments() : null;
	}

	private static class InitializeAsyncTask extends AsyncTask<Void, Void, Void> {

		private AnalyticsProvider analyticsProvider;

		InitializeAsyncTask(AnalyticsProvider analyticsProvider) {
			this.analyticsProvider = analyticsProvider;
		}

		@Override
		protected Void doInBackground(Void... params) {
			analyticsProvider.initializeIfNecessary();
			return null;
		}
	}
}
