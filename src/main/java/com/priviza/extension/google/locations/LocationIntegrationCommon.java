/*
 * Shared pieces of the location flow. They are the request used for both updates and settings
 * checks, the provider call that reports a result code, and the callback that turns a settings
 * check into started updates, a resolution screen or a reported failure.
 */
package com.priviza.extension.google.locations;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.priviza.android.content.ResolverFactory;
import com.priviza.android.util.UriUtil;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.concurrent.TimeUnit;

class LocationIntegrationCommon {

	/**
	 * Request code for the settings resolution; the integration's onActivityResult matches on it.
	 */
	static final int SETTINGS_REQUEST_ID = 2334;

	/**
	 * A quarter mile, in meters
	 */
	private static final float SMALLEST_DISPLACEMENT = 402.336f;

	/**
	 * 30 minutes
	 */
	private static final long UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(30);

	/**
	 * 20 minutes
	 */
	private static final long FASTEST_INTERVAL = TimeUnit.MINUTES.toMillis(20);

	/**
	 * Balanced power accuracy, with fixes about every 30 minutes, no faster than every 20, and
	 * only after a move of at least 402.336 m.
	 */
	static LocationRequest createNewLocationRequest() {
		return LocationRequest.create().setSmallestDisplacement(SMALLEST_DISPLACEMENT)
				.setInterval(UPDATE_INTERVAL).setFastestInterval(FASTEST_INTERVAL)
				.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	static void notifyProvider(final Context context, final String result) {
		// Calls update on the provider's "location" URI with result=<code>.
		// LocationProvider.update parses that parameter, so code 0 becomes activityResults 0 and
		// wakes a waiting query.
		ResolverFactory.create(context).update(UriUtil.make(context, "location").buildUpon()
				.appendQueryParameter("result", result).build());
	}

	static ResultCallback<LocationSettingsResult> createSettingsCallback(
			LocationIntegration integration, LocationNotifier notifier) {
		return new SettingsCallback(integration, notifier);
	}

	private static class SettingsCallback implements
			ResultCallback<LocationSettingsResult> {

		private final LocationIntegration integration;
		private final LocationNotifier notifier;

		public SettingsCallback(LocationIntegration integration, LocationNotifier notifier) {
			this.integration = integration;
			this.notifier = notifier;
		}

		@Override
		public void onResult(LocationSettingsResult result) {

			// Any path that leaves this false, including unlisted status codes and a missing
			// activity, reports code 0 at the end.
			boolean isSuccess = false;

			final Status status = result.getStatus();

			switch (status.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				integration.startLocationUpdates();
				isSuccess = true;
				break;
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				Activity activity = notifier.getActivity();
				if (activity != null) {
					try {
						// Boolean.getBoolean reads a JVM system property and is true only when it
						// equals "true"; then updates start without showing the dialog.
						if (Boolean.getBoolean("com.priviza.debug.suppress_gms_resolution")) {
							integration.startLocationUpdates();

							isSuccess = true;
						} else {
							// Show the dialog by calling
							// startResolutionForResult(), and check the result
							// in onActivityResult().
							status.startResolutionForResult(activity, SETTINGS_REQUEST_ID);

							isSuccess = true;
						}
					} catch (IntentSender.SendIntentException e) {
						// The report at the end repeats this call, but finishAndNotify has already
						// swapped in the empty reference, so the repeat finds no activity.
						notifier.finishAndNotify(0);
						isSuccess = false;
					}
				}
				break;
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				isSuccess = false;
				// We're never going to get a satisfactory
				// response.
				break;
			}
			if (!isSuccess) {
				notifier.finishAndNotify(0);
			}
		}
	}
}
