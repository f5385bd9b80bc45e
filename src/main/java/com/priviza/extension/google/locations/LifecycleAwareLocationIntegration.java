/*
 * Drives one location fix from permission to delivery: checkLocation remembers the host activity
 * and asks for fine-location permission, a grant builds and connects a fresh GoogleApiClient,
 * onConnected runs a settings check whose callback starts fused updates, and each fix goes to the
 * single LocationListener set by setLocationListener. The host activity is held only weakly and is
 * shared with a LocationNotifier. The notifier finishes that activity once updates start, or
 * finishes it and reports an error code to the provider when a step fails. The activity lifecycle
 * callbacks pause and resume updates, and the permission flags keep one request in flight and
 * cache its answer.
 */
package com.priviza.extension.google.locations;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.priviza.android.logging.Logger;
import com.priviza.android.permission.PermissionChecker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.lang.ref.WeakReference;

public class LifecycleAwareLocationIntegration implements
		Application.ActivityLifecycleCallbacks, LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationIntegration {

	/**
	 * Request code for a connection-failure resolution, distinct from the settings request code
	 * 2334.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Keeps the location-off dialog to at most one showing until reset() clears it.
	 */
	private boolean mDialogShown;
	/**
	 * Set by a denial. While true, checkLocation asks no more and requestIfNecessary answers
	 * denied at once; reset() clears it, but nothing in this class clears mPermissionGranted.
	 */
	private boolean mLocationPermissionDenied;
	private boolean mPermissionGranted;

	/**
	 * Starts as the shared empty reference, so get() returns null rather than throwing before any
	 * activity is seen.
	 */
	private WeakReference<Activity> connectionActivityRef = LocationNotifier.EMPTY;
	/**
	 * Holds the same activity reference as connectionActivityRef; it finishes that activity and,
	 * on failure, reports to the provider.
	 */
	private LocationNotifier notifier = new LocationNotifier();
	/**
	 * One-shot listener: the permission outcome calls it once and then clears it.
	 */
	PermissionChecker.OnPermissionListener mPermissionListener;
	public static final int PERMISSION_DENIED = -1;
	public static final int PERMISSION_GRANTED = -2;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * True from the update request until the next fix, a failed request or stopLocationUpdates;
	 * onResume reads it to avoid requesting twice.
	 */
	private boolean mRequestingLocationUpdates;
	private boolean mRequestingLocationPermission;
	private Location mLastLocation;
	private LocationRequest mLocationRequest;
	/**
	 * The single consumer of fixes; LocationProvider installs it in its onCreate.
	 */
	private LocationListener mListener;

	public LifecycleAwareLocationIntegration() {
	}

	/**
	 * Runs when the fused provider reports location unavailable. The flag is set before building,
	 * so repeated availability callbacks do not stack dialogs; the positive button opens the
	 * system location settings screen.
	 */
	private void showDialogIfFirstTime(final Activity activity) {
		if (mDialogShown)
		    return;

		mDialogShown = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Turn on Location on your device.")
		       .setTitle("Location")
		       .setPositiveButton("Settings", (dialog, which) -> 
		        	   activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
		       );
		builder.setCancelable(true);
		// setOnDismissListener exists only from API 17, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			builder.setOnDismissListener(dialog ->  {});
		}
		builder.setNegativeButton("Cancel", (dialog, which) -> {});
		builder.show();		
	}
	
	/**
	 * Lets the dialog show again and lets checkLocation ask for permission again after a denial.
	 */
	public void reset() {
		mDialogShown = false;
		mLocationPermissionDenied = false;
	}

	/**
	 * Builds a GoogleApiClient. Uses the addApi() method to request the
	 * LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient(final Context context) {
		// The application context keeps the client from holding the activity, and this object
		// receives both connection outcomes.
		this.mGoogleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API).build();
	}

	/**
	 * Acts only on a connected client; while the connection is still pending, onConnected leads to
	 * updates instead.
	 */
	protected void onResume(final Context context) {

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// onLocationResult clears the flag after every fix, so each resume after a fix
			// requests updates again.
			if (!mRequestingLocationUpdates) {
				startLocationUpdates();
			}
		}
	}

	/**
	 * Delivers the cached last location at once (it may be null), finishes the host activity, then
	 * asks for periodic fixes on the calling thread's looper. mLocationRequest is created by
	 * requestSettings, which onConnected runs before the settings callback calls this.
	 */
	@Override
	public void startLocationUpdates() {

		if (mGoogleApiClient != null) {
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			if (mListener != null) {
				Logger.getGlobal().log("LocationIntegration -- Last Location: " + mLastLocation);
				mListener.onLocationChanged(mLastLocation);
			}
			// finishActivity swaps in the empty reference, so any later finishAndNotify finds no
			// activity and sends nothing to the provider until checkLocation sets a new one.
			notifier.finishActivity();

			mRequestingLocationUpdates = true;
			// The client throws IllegalStateException when it is not connected; clearing the flag
			// lets the next resume try again.
			try {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
						mLocationRequest, mCallback, Looper.myLooper());
			} catch (IllegalStateException ex) {
				mRequestingLocationUpdates = false;
			}
		}
	}

	/**
	 * Receives the fused updates; this same object must be passed to removeLocationUpdates to stop
	 * them.
	 */
	private LocationCallback mCallback = new LocationCallback() {
		@Override
		public void onLocationAvailability(LocationAvailability availability) {

			// An unavailable location shows the settings dialog, at most once, if the host
			// activity is still alive.
			if (!availability.isLocationAvailable()) { // Geoposition is not available
				final Activity activity = connectionActivityRef.get();
				if (activity != null) {
					showDialogIfFirstTime(activity);
				}
			}
		}
		public void onLocationResult(LocationResult results) {
			mRequestingLocationUpdates = false;
			mLastLocation = results.getLastLocation();

			if (mListener != null) {
				mListener.onLocationChanged(mLastLocation);
			}
		};
	};

	@Override
	public void stopLocationUpdates() {
		// Removing updates needs a connected client; otherwise nothing happens and the flag keeps
		// its value.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					this.mGoogleApiClient, mCallback);
			mRequestingLocationUpdates = false;
		}
	}

	/**
	 * Asks the settings API whether device settings satisfy the location request. The shared
	 * SettingsCallback receives the answer and starts updates, shows a resolution, or reports
	 * failure.
	 */
	private void requestSettings() {

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(getLocationRequest());

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
				.checkLocationSettings(mGoogleApiClient, builder.build());

		result.setResultCallback(locationSettings);
	}

	/**
	 * Runs when a GoogleApiClient object successfully connects.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.getGlobal().log("LocationIntegration -- onConnect");
		// Connection success only checks settings; updates start from the settings callback.
		requestSettings();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Runs when connection to GoogleAPI failed.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Without a resolution, or if starting one fails, the error code goes to the provider so a
		// waiting query returns. A collected activity can start no resolution.
		final Activity activity = connectionActivityRef.get();
		if (result.hasResolution() && activity != null) {
			try {
				result.startResolutionForResult(activity,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				notifier.finishAndNotify(result.getErrorCode());
			}
		} else {
			notifier.finishAndNotify(result.getErrorCode());
		}
	}

	@Override
	public void setPermissionListener(PermissionChecker.OnPermissionListener permissionListener) {
		this.mPermissionListener = permissionListener;
	}
	
	/**
	 * Created lazily and reused, so the settings check and the update request use the same
	 * request.
	 */
	private LocationRequest getLocationRequest() {
		if (mLocationRequest == null) {
			mLocationRequest = LocationIntegrationCommon.createNewLocationRequest();
		}
		return mLocationRequest;
	}

    /**
     * Built from this object and the shared notifier, so the callback can start updates here and
     * finish or report through the same activity reference.
     */
    private final ResultCallback<LocationSettingsResult> locationSettings =
    	LocationIntegrationCommon.createSettingsCallback(this, notifier);

    @Override
    public void checkLocation(final Activity activity) {
		// Each call replaces the reference, so the notifier acts on the activity seen last.
		connectionActivityRef = new WeakReference<>(activity);
		notifier.updateRef(connectionActivityRef);
		// Captured for onGranted, which builds the client without holding the activity.
		final Context appContext = activity.getApplicationContext();

		// At most one permission request runs at a time, and none runs after a denial; a repeat
		// call still updates the activity reference above.
		if ((!mLocationPermissionDenied) && (!mRequestingLocationPermission)) {
			mRequestingLocationPermission = true;
			PermissionChecker.getInstance().requestIfNecessary(activity, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionChecker.OnPermissionListener() {
				@Override
				public void onGranted() {
					mPermissionGranted = true;
					
					if(mPermissionListener!=null) {
						mPermissionListener.onGranted();
						mPermissionListener = null;
					}
					mRequestingLocationPermission = false;
					// Any older client is stopped and disconnected first, so only the new one
					// delivers fixes.
					if (mGoogleApiClient != null) {
						stopLocationUpdates();
						mGoogleApiClient.disconnect();
					}
					buildGoogleApiClient(appContext);
					mGoogleApiClient.connect();
				}
	
				@Override
				public void onDenied() {
					mLocationPermissionDenied = true;
					mRequestingLocationPermission = false;
					
					// Even a null last location reaches the listener; LocationProvider's listener
					// then sets its result to 0, which ends a waiting query.
					if(mListener!=null) {
						mListener.onLocationChanged(mLastLocation);
					}
					if(mPermissionListener!=null) {
						mPermissionListener.onDenied();
						mPermissionListener = null;
					}
				}
			});
		}
    }

	@Override
	public void onActivityCreated(Activity activity, Bundle arg1) {
		checkLocation(activity);
	}

	@Override
	public void onActivityDestroyed(Activity arg0) {
	}

	@Override
	public void onActivityPaused(Activity arg0) {
		// Updates stop on pause and restart in onActivityResumed.
		stopLocationUpdates();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// A null client means no grant has been seen yet, so the whole check starts over;
		// otherwise updates just resume.
		if (mGoogleApiClient == null) {
			checkLocation(activity);
		} else {
			this.onResume(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
	}

	@Override
	public void onActivityStarted(Activity arg0) {
	}

	@Override
	public void onActivityStopped(Activity arg0) {
	}

	@Override
	public void onLocationChanged(Location location) {
		if(mListener!=null) {
			mListener.onLocationChanged(location);
		}
	}

	@Override
	public void setLocationListener(LocationListener locationListener) {
		mListener = locationListener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the settings resolution result is handled. Acceptance starts updates; anything else
		// finishes the host activity and reports code 0 to the provider.
		switch (requestCode) {
		case LocationIntegrationCommon.SETTINGS_REQUEST_ID:
			if (resultCode == Activity.RESULT_OK) {
				startLocationUpdates();
			} else {
				notifier.finishAndNotify(0);
			}
		}
	}

	public void requestIfNecessary(final FragmentActivity activity, final PermissionChecker.OnPermissionListener permissionListener) {
		// Answers from the cached outcome when there is one. Otherwise it stores the listener and
		// starts a check, unless one is already running; that pending check's outcome then reaches
		// this listener.
		if(mPermissionGranted) {
			permissionListener.onGranted();
		} else if(mLocationPermissionDenied) {
			permissionListener.onDenied();
		} else {
			this.mPermissionListener = permissionListener;
			if (!mRequestingLocationPermission) {
				checkLocation(activity);
			}
		}
	}
}
