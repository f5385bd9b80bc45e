package com.priviza.extension.google.locations;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the activity to finish when the location flow ends. The reference is swapped out
 * atomically, so only one finish or notify acts on it.
 */
class LocationNotifier {

	/**
	 * get() on this always returns null; it stands for "no activity".
	 */
	final static WeakReference<Activity> EMPTY = new WeakReference<>(null);
	private final AtomicReference<WeakReference<Activity>> activityRefRef = new AtomicReference<>();

	LocationNotifier() {
		activityRefRef.set(EMPTY);
	}

	void finishActivity() {
		// getAndSet makes the finish happen at most once per updateRef.
		WeakReference<Activity> previousRef = activityRefRef.getAndSet(EMPTY);
		final Activity activity = previousRef.get();

		if (activity != null) {
			activity.finish();
			// Make sure we don't leak the activity, even if it's still alive.
			previousRef.clear();
		}
	}

	/**
	 * @param errorCode
	 *            the result passed on to the location provider
	 */
	void finishAndNotify(int errorCode) {

		WeakReference<Activity> previousRef = activityRefRef.getAndSet(EMPTY);
		final Activity activity = previousRef.get();

		if (activity != null) {
			activity.finish();

			// The finished activity still serves as the Context here; errorCode becomes the
			// provider's result value.
			LocationIntegrationCommon.notifyProvider(activity, String.valueOf(errorCode));
			
			// Make sure we don't leak the activity, even if it's still alive.
			previousRef.clear();
		}
	}

	public void updateRef(WeakReference<Activity> ref) {
		activityRefRef.set(ref);
	}

	public Activity getActivity() {
		return activityRefRef.get().get();
	}
}
