/*
 * Serves the device location as a content provider whose query blocks the caller until an answer
 * exists. The first waiting query launches LocationActivity to start the permission and settings
 * flow, and later queries wait on the same lock. An answer arrives either as a fix through the
 * listener installed in onCreate, or as a result code through update, which LocationNotifier sends
 * via LocationIntegrationCommon.notifyProvider. Either one wakes every waiter, and query returns
 * the fix or falls back to the latitude and longitude in its own URI.
 */
package com.priviza.extension.google.locations;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.priviza.android.content.DataSource;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.logging.Logger;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.UriUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationProvider extends ContentProvider implements DataSource {

	final List<Integer> NON_RECOVERABLE = Arrays.<Integer> asList(ConnectionResult.SERVICE_INVALID, ConnectionResult.DEVELOPER_ERROR, ConnectionResult.LICENSE_CHECK_FAILED);
	Location myLocation;
	/**
	 * -1 means no answer yet. The listener sets 0 and update stores the reported code; any value
	 * other than -1 ends the wait.
	 */
	private int activityResults = LifecycleAwareLocationIntegration.PERMISSION_DENIED;
	/**
	 * Guards the waits; notifyAll on it wakes every blocked query.
	 */
	private final Object RESULT_LOCK = new Object();
	/**
	 * Lets only one query at a time launch the activity; update clears it so a later query can
	 * launch again.
	 */
	private final AtomicBoolean waitingForActivity = new AtomicBoolean(false);
	private Uri URI;

	boolean isWaiting;

	public LocationProvider() {
	}

	private void notifyResultsAvailable() {
		synchronized (RESULT_LOCK) {
			RESULT_LOCK.notifyAll();
			Logger.getGlobal().log("Location notifying " + Thread.currentThread().getName());
		}
	}

	/**
	 * Blocks the calling thread until myLocation is set or activityResults leaves -1. The first
	 * caller launches the activity only when no answer exists yet, and other callers only wait.
	 * While either field holds an answer, calls return at once without launching anything.
	 */
	void showActivity() {

		final Logger global = Logger.getGlobal();

		if (waitingForActivity.compareAndSet(false, true)) {

			synchronized (RESULT_LOCK) {

				final Context context = getContext();
				if (myLocation == null && activityResults == LifecycleAwareLocationIntegration.PERMISSION_DENIED) {
					final Intent intent = new Intent(context, LocationActivity.class);
					// The provider's context is not an activity, so starting one needs
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

					while (myLocation == null && activityResults == LifecycleAwareLocationIntegration.PERMISSION_DENIED) {
						try {
							global.log("Location -- waiting for Results -- " + Thread.currentThread().getName());
							// wait releases RESULT_LOCK, letting the listener and update take it
							// to call notifyAll. The loop rechecks because a wake-up may come
							// before an answer.
							RESULT_LOCK.wait();

							global.log("Location -- Results notified " + myLocation);

						} catch (InterruptedException e) {
							global.log("Location -- InterruptedException " + myLocation);
						}
					}
				}
			}
		} else {
			synchronized (RESULT_LOCK) {

				while (myLocation == null && activityResults == LifecycleAwareLocationIntegration.PERMISSION_DENIED) {
					try {
						global.log("Location -- waiting for Results [No Activity] -- " + Thread.currentThread().getName());
						RESULT_LOCK.wait();

						global.log("Location -- Results notified [No Activity] : " + myLocation);

					} catch (InterruptedException e) {
						global.log("Location -- InterruptedException [No Activity] :" + myLocation);
					}
				}

			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// Computed once here; the listener notifies observers of this URI on each fix.
		URI = UriUtil.make(getContext(), "location");

		// Installs the single listener on the shared integration, replacing any earlier one. Every
		// fix, even a null one, sets the result to 0, so waiting queries end.
		LocationDelegation.getInstance().setLocationListener(location -> {
			Logger.getGlobal().log("Location -- onLocationChanged");
			myLocation = location;
			activityResults = 0;
			notifyResultsAvailable();
			ResolverFactory.create(getContext()).notifyChange(URI);
		});

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 * java.lang.String[], java.lang.String, java.lang.String[],
	 * java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		Logger.getGlobal().log("LocationProvider -- " + uri.toString());

		showActivity();

		// Read once into a local, so the null check and both coordinates come from the same fix
		// even if the listener replaces the field meanwhile.
		final Location myLocation = this.myLocation;
		// With no fix, the caller's own latitude and longitude query parameters are returned as
		// given.
		return (myLocation != null ? CursorUtil.buildMap("latitude", String.valueOf(myLocation.getLatitude()), "longitude", String.valueOf(myLocation.getLongitude())) : CursorUtil.buildMap("latitude", uri.getQueryParameter("latitude"), "longitude",
		        uri.getQueryParameter("longitude")));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.ContentProvider#update(android.net.Uri, android.content
	 * .ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		Logger.getGlobal().log("Location -- update");

		// Parses the code sent by notifyProvider; a URI without a result parameter makes
		// Integer.parseInt throw NumberFormatException. Clearing waitingForActivity lets the next
		// query that finds no answer launch the activity again.
		activityResults = Integer.parseInt(uri.getQueryParameter("result"));
		waitingForActivity.set(false);

		notifyResultsAvailable();
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.ContentProvider#delete(android.net.Uri, java.lang.String,
	 * java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#insert(android.net.Uri,
	 * android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.priviza.android.content.DataSource#getUri()
	 */
	@Override
	public Uri getUri() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.priviza.android.content.DataSource#getData(android.content.Context)
	 */
	@Override
	public Cursor getData(Context contextProvider) {
		return null;
	}
}
