/*
 * Checks whether a newer app version exists and, if so, shows an update dialog. checkVersion
 * checks two static flags, then starts VersionCheckAsyncTask, which requests the url, optionally
 * transforms the data, builds a Version and hands it to a callback. The callback compares
 * version_code with the installed version and either shows the dialog or reports UP_TO_DATE; a
 * failed request reports FAILED. Both flags are static, so they are shared by every instance in
 * the process.
 */
package com.priviza.android.version;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.priviza.android.content.RequestExecutorFactory;
import com.priviza.android.data.ResponseTransformer;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.util.AppUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * Fetches the latest version info from a url and shows an update dialog
 * when the installed version code is lower.
 */
public class VersionControl
{
	protected ResponseTransformer transformer;

	/**
	 * Set only by showDialog, true after an optional update was shown; later checks are skipped
	 * until forceCheck clears it.
	 */
	private static boolean sCheckedThisSession;
	/**
	 * True while a request is running; cleared only in onPostExecute.
	 */
	private static boolean sChecking;

	public void forceCheck(Context context, String storeAppLink, int dialogThemeRes, VersionControlListener listener)
	{
		// Only the session flag is cleared, so a request already running still makes this call
		// report UP_TO_DATE without a new check.
		sCheckedThisSession = false;
		checkVersion(context, storeAppLink, dialogThemeRes, listener);
	}

	public void checkVersion(Context context, String storeAppLink, int dialogThemeRes, VersionControlListener listener)
	{
		// A skipped check reports UP_TO_DATE, the same status as a real check that finds no newer
		// version.
		if (sCheckedThisSession || sChecking) {
			if (listener != null) {
				listener.onVersionStatusReceived(VersionControlListener.UP_TO_DATE);
			}
			return;
		}
		sChecking = true;

		VersionCallback callback = new VersionCallback() {
			@Override
			public void onVersionObjectReceived(Version object) {
				// For example, a server code of 42 against an installed 41 shows the dialog; 41
				// against 41 reports UP_TO_DATE.
				if (object.version_code > getVersionNumber(context)) {
					showDialog(context, object, dialogThemeRes, listener);
				}
				else if (listener != null) {
					listener.onVersionStatusReceived(VersionControlListener.UP_TO_DATE);
				}
			}
		};
		// The storeAppLink argument is used as the request url.
		new VersionCheckAsyncTask(context, storeAppLink, listener, callback, transformer).execute();
	}

	protected void showDialog(Context context, Version version, int dialogThemeRes, final VersionControlListener listener) {
		// Don't show if the activity is finishing.
		if (context instanceof Activity) {
			Activity activity = (Activity)context;
			// Returning here leaves sCheckedThisSession false, so the next checkVersion call sends
			// the request again.
			if (activity.isFinishing()) {
				return;
			}
		}
		
		// Do not check again this session unless the update is required.
        new VersionDialogBuilder(version, new ContextThemeWrapper(context, dialogThemeRes), listener).show();
		sCheckedThisSession = !version.update_required;
	}

	interface VersionCallback {
		void onVersionObjectReceived(Version object);
	}

	public static class VersionCheckAsyncTask extends AsyncTask<Void, Void, RequestResult<DataAccessor>> {
		private final String url;
		private final VersionControlListener listener;
		private final VersionCallback callback;
		/**
		 * Held weakly so a pending task doesn't keep the activity alive; get() can return null by
		 * the time the task runs.
		 */
		private final WeakReference<Context> contextRef;
		private final ResponseTransformer transformer;

		public VersionCheckAsyncTask(Context context, String url, VersionControlListener subscriber, VersionCallback callback, ResponseTransformer transformer)
		{
			this.url = url;
			this.listener = subscriber;
			this.callback = callback;
			contextRef = new WeakReference<Context>(context);

			this.transformer = transformer;
		}

		@Override
		protected RequestResult<DataAccessor> doInBackground(Void... params)
		{
			Context c = contextRef.get();

			RequestExecutor executor = RequestExecutorFactory.getFactory().create(c).executor;
			executor.initialize(c);
			return executor.doRequest(url, null, Collections.emptyMap(), Collections.emptyMap());
		}

		@Override
		protected void onPostExecute(RequestResult<DataAccessor> result)
		{
			// Cleared before the result is checked, so a failed request also frees the guard.
			sChecking = false;
			if (!result.isError()) {
				DataAccessor resultData = result.getResult();

				if (transformer != null) {
					// The transformed data replaces the response only when it is not null.
					DataAccessor data = transformer.transformObject(contextRef.get(), Uri.EMPTY, resultData);
					if (data != null) {
						resultData = data;
					}
				}

				Version version = new Version();
				version.version_code = resultData.getAsInteger("version_code");
				version.title = resultData.getAsString("title");
				version.body = resultData.getAsString("body");
				version.cancel_button = resultData.getAsString("cancel_button");
				version.confirm_button = resultData.getAsString("confirm_button");
				version.update_required = resultData.getAsBoolean("update_required");
				version.store_link = resultData.getAsString("store_link");

				callback.onVersionObjectReceived(version);
			}
			else {
				if (listener != null) {
					listener.onVersionStatusReceived(VersionControlListener.FAILED);
				}
			}
		}
	}

	static void launchPlayStore(Application context, String storeLink, boolean forceKill) {
		Intent goToPlayStore = new Intent(Intent.ACTION_VIEW);

		String uri;
		// A null or empty link falls back to the Play Store details page for this package.
		if (TextUtils.isEmpty(storeLink)) {
            // default to the url for google play store if none provided from back-end
			uri = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
		}
		else {
			uri = storeLink;
		}
		goToPlayStore.setData(Uri.parse(uri));
		// Needed because the activity is started from an Application context rather than an
		// activity.
		goToPlayStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(goToPlayStore);
	}

	public void setTransformer(ResponseTransformer transformer) {
		this.transformer = transformer;
	}
	

	private int getVersionNumber(Context context) {
		int version = AppUtil.getAppVersion(context);
		// Zero triggers a reflective read of VERSION_CODE from <packageName>.BuildConfig; if that
		// fails, the trace is printed and 0 is returned.
		if(version == 0){
			try {
				Class<?> myClass = Class.forName(context.getPackageName() + ".BuildConfig");
				Field field = myClass.getField("VERSION_CODE");
				version = field.getInt(null);
				return version;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return version;
	}
}
