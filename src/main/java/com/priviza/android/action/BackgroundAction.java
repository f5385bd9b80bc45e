package com.priviza.android.action;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.priviza.android.bind.BundleCursor;
import com.priviza.android.content.InstantAppProviderUtil;
import com.priviza.android.content.Reloadable;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.data.Request;
import com.priviza.android.data.RequestBuilder;
import com.priviza.android.data.RequestBuilderImpl;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.data.ResponseTransformer;
import com.priviza.android.dialog.DialogFactory;
import com.priviza.android.form.FormAction;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.Page;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.MethodEnum;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.script.Evaluator;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.Alias;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.JSONOperation;
import com.priviza.android.util.RequestUtil;
import com.priviza.android.util.UriUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Base for actions that run their work off the main thread. It fills in the URI template from
 * cursor data, records published fields for dependent actions, and gathers analytics values to
 * send once the work is done.
 */
public abstract class BackgroundAction<T> implements ActionWithAnalytics, DataAware,
	DataAware2, PageAware, HostAware, FormAction, ActionAdvised, ContextInitializable,
	CreationAware, LayoutAware {

	/**
	 * Tri-state for sAnalyticsState. NOT_CHECKED means the provider lookup has not run yet in this
	 * process.
	 */
	private static final int NOT_CHECKED = -1;

	private static final int DISABLED = 0;

	private static final int ENABLED = 1;

	private Bundle createParameters;

	private ResolverProxy resolver;

	private String adjustedUri;

	private String analyticsId;

	private String animationForFailure;

	private String animationForSuccess;

	private String animationOnStart;

	private boolean initialized;

	private boolean isMultipart;

	private int layoutId;

	private int requestMethod;

	private JSONOperation dataPath;

	private List<Alias> publishedFields;

	private ContentValues values = new ContentValues();

	private DataAccessor data;

	private DataAccessor response;

	private List<RequestModifier> modifiers;

	private List<String> keys;

	private Page page;

	/**
	 * Starts empty so that buildRequest's host + adjustedUri is just adjustedUri when no host is
	 * ever set.
	 */
	private String host = "";

	private Bundle publishedFieldsBundle;

	private String uri;

	private Uri analyticsUri;

	protected Map<String, Action> inScopeActions;

	private Object tag;

	/**
	 * The cached result of whether analytics are enabled for this application.
	 * Since this will not change over install, this can be cached statically.
	 */
	private static int sAnalyticsState = NOT_CHECKED;
	private ResponseTransformer responseTransformer;

	public BackgroundAction() {
		keys = new ArrayList<String>();
		// A method code of 0 makes doRequest use the executor overload that takes no method.
		requestMethod = 0;
	}

	public boolean isMultipart() {
		return isMultipart;
	}

	public ResponseTransformer getResponseTransformer() {
		return responseTransformer;
	}

	/**
	 * @param responseTransformer
	 *            The transformer delegate used to transform incompatible
	 *            result objects into JSON.
	 */
	public void setResponseTransformer(ResponseTransformer responseTransformer) {
		this.responseTransformer = responseTransformer;
	}

	public JSONOperation getDataPath() {
		return dataPath;
	}

	public void setDataPath(JSONOperation dataPath) {
		this.dataPath = dataPath;
	}

	@Override
	public void onLayoutId(int id) {
		layoutId = id;		
	}
	
	public int getLayoutId() {
		return layoutId;
	}

	public String getAnimationForFailure() {
		return animationForFailure;
	}

	public String getAnimationForSuccess() {
		return animationForSuccess;
	}

	public Bundle getCreateParameters() {
		return createParameters;
	}

	public void setIsMultiPartRequest(boolean isMulti) {
		isMultipart = isMulti;
	}

	public String getAdjustedUri() {
		return adjustedUri;
	}

	/**
	 * Resets adjustedUri to the raw template and recomputes keys. Any earlier substitution is
	 * lost, and onDataReady must run again before a request.
	 */
	public void setUri(final String uri) {
		this.uri = uri;
		this.adjustedUri = uri;
		this.keys.clear();
		this.keys.addAll(VariableUtil.getKeys(uri));
	}

	public String getAnalyticsId() {
		return analyticsId;
	}

	public void setAnalyticsId(String id) {
		analyticsId = id;
	}

	/**
	 * Runs once; later calls are ignored. The published-fields bundle is only created for a
	 * non-empty list. The analytics lookup is static, so the first action initialized decides the
	 * state for every action in the process.
	 */
	public void onInitialize(Context context,
			String uri,
			List<Alias> publishedFields) {

		if (!initialized) {
			this.publishedFields = publishedFields;
			if (publishedFields != null && !publishedFields.isEmpty()) {
				publishedFieldsBundle = new Bundle();
			}
			resolver = ResolverFactory.create(context);

			// analyticsId is read here, so setAnalyticsId must be called before onInitialize for
			// the event URI to carry it.
			analyticsUri = UriUtil.make(context, "analytics?event-id=" + analyticsId);

			// Determine if analytics are enabled for this application. This
			// is done lazily.
			if (sAnalyticsState == NOT_CHECKED) {
				Bundle bundle = InstantAppProviderUtil.loadProviderBundle(
						context, analyticsUri.getAuthority());
				if (!bundle.isEmpty()) {
					sAnalyticsState = ENABLED;
				} else {
					sAnalyticsState = DISABLED;
					Log.w("Circuitry", "Analytics Provider not found. "
							+ "Tracking will be disabled.");
				}
			}

			setUri(uri);

			initialized = true;

		}
	}

	/**
	 * Sets the data for this action if it's a hierarchy of
	 * JSONObjects and JSONArrays.
	 *
	 * @param data
	 *            The hierarchical JSON data.
	 * @deprecated Use {@link #setData(DataAccessor)} instead.
	 *
	 */
	@Deprecated
	protected void setData(final JSONObject data) {
		this.data = new JSONDataAccessor(data);
	}

	/**
	 * Sets the data for this action.
	 *
	 * @param accessor
	 *            The data accessor.
	 */
	protected void setData(final DataAccessor accessor) {
		this.data = accessor;
	}

	protected DataAccessor getData() {
		return data;
	}
	
	public Page getPage() {
		return page;
	}

	protected Bundle getPublishedFields() {
		return publishedFieldsBundle;
	}
	
	@Override
	public void setHost(final String hostIn, final List<RequestModifier> modifiers) {
		if (!TextUtils.isEmpty(hostIn)) {
			host = hostIn;
		}
		if (modifiers != null) {
			this.modifiers = modifiers;
		}
	}

	@Override
	public void onPageAvailable(Page page) {
		this.page = page;
	}

	@Override
	public void onDataReady(Cursor cursor) {
		if (publishedFields != null) { // We have published fields in our URI
			// populate the published fields bundle with their actual values
			for (final Alias i : publishedFields) {
				final int columnIndex = cursor.getColumnIndex(i.value);
				if (columnIndex != -1) {
					publishedFieldsBundle.putString(i.alias,
							cursor.getString(columnIndex));
				}
			}
		}
		
		if (analyticsId != null && resolver != null) {
			Cursor specs = resolver.query(analyticsUri, analyticsId);
			while (specs.moveToNext()) {
				String field = specs.getString(0);
				values.put(field, getValueFromCursor(field, cursor));
			}
			specs.close();
		}
		
		if (publishedFields != null && !publishedFields.isEmpty()) {
			adjustedUri = VariableUtil.replaceInUri(uri,
					cursor,
					BundleCursor.create(publishedFieldsBundle));
		} else {
			adjustedUri = VariableUtil.replaceInUri(uri, cursor);
		}
	}

	@Override
	public void onDataReady(Cursor... cursors) {
		adjustedUri = uri;

		for (final String key : keys) {
			for (Cursor cursor : cursors) {
				int columnIndex = cursor.getColumnIndex(key);
				if (columnIndex != -1) {
					final String value = cursor.getString(columnIndex);
					adjustedUri = adjustedUri.replace("${" + key + "}",
							value != null ? value : "");
				}
			}
		}

		if (this.publishedFields != null) {
			// Unlike the URI keys, a later cursor overwrites an earlier one's value for the same
			// alias in the bundle.
			for (Cursor cursor : cursors) {
				// populate the published fields bundle with their actual values
				for (final Alias i : publishedFields) {
					final int columnIndex = cursor.getColumnIndex(i.value);
					if (columnIndex != -1) {
						publishedFieldsBundle.putString(i.alias,
								cursor.getString(columnIndex));
					}
				}
			}
			if (!this.publishedFields.isEmpty()) {
				adjustedUri = VariableUtil.replaceInString(adjustedUri,
						BundleCursor.create(publishedFieldsBundle));
			}
		}
		
		if (analyticsId != null && resolver != null) {
			Cursor specs = resolver.query(analyticsUri, analyticsId);
			while (specs.moveToNext()) {
				String field = specs.getString(0);
				// The first cursor with a non-null value wins. getValueFromCursor returns "" for
				// an SQL null, so such a column still counts as found.
				for (Cursor cursor : cursors) {
					String value = getValueFromCursor(field, cursor);
					if (value != null) {
						values.put(field, value);
						break;
					}
				}
			}
			specs.close();
		}
	}

	/**
	 * Asks the event's fragment and activity to reload their data, if they
	 * support it.
	 *
	 * @return true if either of them was reloaded.
	 */
	protected boolean requestDataReload(Event event) {
		Activity activity = event.getActivity();
		Fragment fragment = event.getFragment();
		boolean reloaded;
		if (fragment instanceof Reloadable) {
			((Reloadable) fragment).reload();
			reloaded = true;
		} else {
			reloaded = false;
		}
		if (activity instanceof Reloadable) {
			((Reloadable) activity).reload();
			reloaded = true;
		}
		return reloaded;
	}
	
	@Override
	public final void onAction(Event event) {

		onActionStart(event, event.getView());

		com.priviza.android.rumba.Rumba.animate(event.getView(),
				animationOnStart);

		com.priviza.android.content.AsyncTaskFactory
				.newTask(this, event).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected RequestBuilder buildRequest(RequestExecutor executor, 
			ResolverProxy proxy, String contextData) {
		// Acquire a request builder to make it known outside the hierarchy.
		RequestBuilder builder = new RequestBuilderImpl();

		// adjustedUri must already hold substituted values, which onDataReady provides.
		builder.setBaseUrl(host + adjustedUri);

		// Apply all modifiers in the order they were defined.
		RequestUtil.build(proxy, builder, modifiers, executor, contextData);
		return builder;
	}

    /**
     * Sends events to the analytics provider, if one exists.
     */
	protected void sendAnalyticsIfNecessary(boolean success, T result,
			Throwable error) {
		// Runs only when the static lookup found a provider. Any failure is logged and dropped so
		// that analytics never change the action's outcome.
		if (sAnalyticsState == ENABLED) {
			if (analyticsId != null && resolver != null) {
				try {
					// Called before the insert so that overrides can edit or remove values.
					onUpdateAnalyticsValues(values, result,
							analyticsUri,
							resolver);
					resolver.insert(analyticsUri, values);
				} catch (final Throwable oops) {
					Log.w("Circuitry", "Analytics event failed: "
							+ analyticsUri.toString());
				}
			}
		}
	}

    /**
     * Updates the values to be inserted into the analytics event. If values for
     * any reason are to be omitted this method can be overridden.
     */
	protected void onUpdateAnalyticsValues(ContentValues values, T result, 
			Uri eventUri, ResolverProxy resolver) {

	}

    /**
     * If the {@link #publishedFields} list is not null, this method will set
     * each published field using their keys and values from the provided
     * result.
     */
	protected void onUpdatePublishedFields(T result) {
		if (publishedFields != null) {
			// here we set the fields that are to be published for any others
			// that are dependent on the data being returned from this action
			// to use. At this point, either the publishedFieldsBundle member
			// variable exists and can be edited or it does not in which case
			// any calls to get the bundle will get a null pointer.
			for (final Alias i : publishedFields) {
				// getValue gives "" for a result that is not a cursor or lacks the column.
				publishedFieldsBundle.putString(i.alias, getValue(
						i.value, result));
			}
		}
	}

	protected RequestResult<DataAccessor> doRequest(Context context, RequestExecutor executor, 
			RequestBuilder builder, ResolverProxy proxy) {
		RequestResult<DataAccessor> result = null;

		// Get result, using multi-part if necessary.
		final Request request = builder.build();
		final String raw = request.getUrl();

		Uri uri = null;
		try {
			// A parse failure leaves uri null, and the query-parameter merge below is skipped.
			uri = Uri.parse(raw);
		} catch (final Throwable oops) {
			Logger.getGlobal().log("Malformed URI encountered");
		}

		final Map<String, String> parameters = request
				.getParameters();

		String requestUrl = raw;

		if (!requestUrl.contains("?")) {
			requestUrl += "?";
		} else if (!requestUrl.endsWith("?")) {
			requestUrl += "&";
		}

		for (String key : parameters.keySet()) {
			requestUrl += (key + "=" + parameters.get(key) + "&");
		}

		if (requestUrl.endsWith("?") || requestUrl.endsWith("&")) {
			requestUrl = requestUrl.substring(0, requestUrl.length() - 1);
		}

		if (uri != null) {
			// This runs after requestUrl is built, so the URL's own query parameters are passed to
			// the executor in the map without being appended to the URL a second time.
			Set<String> qParams = uri.getQueryParameterNames();
			for (String q : qParams) {
				parameters.put(q, uri.getQueryParameter(q));
			}
		}
		
		Logger.getGlobal().log("BackgroundAction -- " + requestUrl);
		final Map<String, String> headers = request.getHeaders();
		if (isMultipart) {
			// Loop through data map and organize into Strings and Images.
			try {
				// Loop through the maps data entries.
				// String and Boolean values are passed on as parameters.
				final Map<String, byte[]> files = new HashMap<String, byte[]>();

				// Strings and Booleans become parameters and Uris become file bytes. Any other
				// value type is ignored.
				final Set<String> fields = data.keySet();
				for (String i : fields) {
					final Object temp = data.get(i);
					if (temp instanceof String) {
						parameters.put(i, (String) temp);
					}
					if (temp instanceof Boolean) {
						parameters.put(i, String.valueOf(temp));
					}
					// If the data value is an Uri, then it references
					// Image Content Provider data.
					// Attempt to make the data value into a byte array if it
					// is an Uri.
					else if (temp instanceof Uri) {
						final Uri imageUri = (Uri) temp;

						InputStream streamIn = null;
						try {
							// Get the Uri value.
							streamIn = proxy.openInputStream(imageUri);

							final ByteArrayOutputStream streamOut = 
								new ByteArrayOutputStream();

							final Resources res = context
									.getResources();

							// Decoding at the default density for source, target and screen keeps
							// the image unscaled before it is re-encoded as JPEG at quality 50.
							final Options options = new Options();
							options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
							options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
							options.inScreenDensity = DisplayMetrics.DENSITY_DEFAULT;

							// Read the whole content first so it can be re-read if decoding fails.
							final byte[] content = IOUtils.toByteArray(streamIn);
							streamIn.close();
							streamIn = new ByteArrayInputStream(content);

							Bitmap bitmap = BitmapFactory
									.decodeResourceStream(res, null,
											streamIn, new Rect(), options);

							if (bitmap != null) {
								bitmap.setDensity(Bitmap.DENSITY_NONE);
								if (!bitmap.compress(
										Bitmap.CompressFormat.JPEG, 50,
										streamOut)) {
									Log.wtf("OK Then", "guess this doesn't work");
								}
							} else { // The bitmap could not be computed.
								// Read the stream again from the start and write it out.
								streamIn.reset();
								byte[] buffer = new byte[1024 * 16];
								int count = 0;
								while ((count = streamIn
										.read(buffer, 0, buffer.length)) != -1) {
									streamOut.write(buffer, 0, count);
								}
								streamOut.flush();
							}

							files.put(i, streamOut.toByteArray());
						} catch (final Exception oops) {
							Log.w("Circuitry", "Unable to open content: "
									+ imageUri, oops);
							return new RequestResult<DataAccessor>(oops);
						} finally {
							try {
								if (streamIn != null) {
									streamIn.close();
								}
							} catch (final IOException oops) {
								Log.w("Circuitry", "Unable to close content: "
										+ requestUrl, oops);
							}
						}
					}
				}

				result = executor.doMultipartRequest(requestUrl,
						parameters, headers, files);
			} catch (Throwable t) {
				// Rethrows the original throwable unwrapped, even a checked one.
				throw rethrow(t);
			}

		} else {
			
			if (createParameters != null) {
				// A "request-body" expression that evaluates to a JSONObject replaces data for
				// this and later requests. Any other result leaves data unchanged.
				String body = createParameters.getString("request-body");
				if (Evaluator.isExpression(body)) {
					Object temp = Evaluator.compile(body).evaluate(context, body);
					if (temp instanceof JSONObject) {
						data = new JSONDataAccessor((JSONObject) temp);
					}
				}
			}
			
			if (requestMethod > 0) {
				result = executor.doRequest(requestUrl, 
						data, 
						requestMethod, 
						parameters,
						headers);
			} else {
				result = executor.doRequest(requestUrl,
						data,
						parameters,
						headers);
			}

		}

		if (result != null) {
			// The recorded URL includes the appended parameters.
			result.setUrl(requestUrl);
		}

		return result;
	}

	public void submit(View button, DataAccessor data, boolean isMultipart) {
		// Overwrites the multipart flag and data for this and later runs before the action starts.
		this.isMultipart = isMultipart;
		this.data = data;
		onAction(new EventImpl(button));
	}

	void onSuccess(Event event, Cursor cursor) {
			/*
			 * Calls the overriden success callback, {@link #onForegroundSuccess}
			 * if the view attached to this BackgroundAction is still active. It
			 * will call {@link #onBackgroundSuccess} otherwise.
			 */
			
			if (event.isVisible()) {
				onForegroundSuccess(event, cursor);
			} else {
				onBackgroundSuccess(cursor);
			}
		}

	/**
	 * Just deliver an error to the action, sans Event and Cursor.
	 * 
	 * @param view
	 *            Any view that corresponds to the activity that requests the 
	 *            action.
	 * @param error
	 *            The {@link Throwable} that occurred.
	 */
	public void deliverError(View view, Throwable error) {
		onFailure(new EventImpl(view), null, error);
	}

	/**
	 * Calls the overriden failure callback, {@link #onForegroundFailure} if the
	 * view attached to this BackgroundAction is still active. It will call
	 * {@link #onBackgroundFailure} otherwise.
	 */
	void onFailure(Event event, Cursor cursor, Throwable error) {
		// A null event is treated like an invisible one.
		if (event == null || !event.isVisible()) {
			onBackgroundFailure(error);
		} else {
			onForegroundFailure(event, cursor, error);
		}
	}

	protected abstract T doOperationInBackground(Event event);
	
	protected abstract void handleResultOnForeground(Event event, T result);

	/**
	 * Called when a success result is available and the UI is visible.
	 */
	protected void onForegroundSuccess(Event event, Cursor cursor) {
		// No Operation
	}

	/**
	 * The default action for an error in the foreground with no
	 * subclass-implemented method will show the error dialog to the user.
	 */
	protected void onForegroundFailure(Event event, Cursor cursor,
			Throwable error) {
		// Pass results to dialog.
		DialogFactory.showErrorDialog(event.getContext(), cursor, error);
	}

	protected void onBackgroundFailure(Throwable error) {
		Log.d("AsyncAction", "A background failure occurred.", error);
	}

	/**
	 * Called when a success result is available but the UI is NOT visible.
	 */
	protected void onBackgroundSuccess(Cursor cursor) {
		Log.d("AsyncAction", "A background success occurred.");
	}

	public void onCreate(Bundle parameters) {
		// Kept whole because doRequest later reads "request-body" from it.
		createParameters = parameters;

		if (createParameters != null) {
			animationForSuccess = createParameters.getString("animation-success");
			animationForFailure = createParameters.getString("animation-failure");
			animationOnStart = createParameters.getString("animation-start");
		}
	}

	@Override
	public void onActionsEstablished(Map<String, Action> actions) {
		this.inScopeActions = actions;
	}

	protected DataAccessor getResponse() {
		return response;
	}

	protected void onActionStart(Event event, View view) {
		// Callback optionally called when the BackgroundAction
		// starts. Since the call will come from the main thread
		// when the onAction(...) method is called, this is a
		// convenient method to set up UI properties based on
		// the value of the calling view.
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Sets the request method used for the request.
	 * 
	 * @param method A string representation of the request method's name.
	 */
	public void setRequestMethod(String method) {
		// Names are matched case-insensitively. An empty or unknown name keeps the current method.
		if (!TextUtils.isEmpty(method)) {
			try {
				MethodEnum m = MethodEnum.valueOf(method.toUpperCase());
				requestMethod = m.getVolleyCode();
			} catch (IllegalArgumentException oops) {
				Log.d("BackgroundAction",
						"com.priviza.android.action.BackgroundAction.setRequestMethod(BackgroundAction.java:633)");
				Log.w("BackgroundAction", "Request method " 
						+ method
						+ " is not supported.");
			}
		}
	}

	protected int getRequestMethod() {
		return requestMethod;
	}

	protected String getValue(String key, T object) {
		String result = "";
		if (object instanceof Cursor) {
			final Cursor temp = (Cursor) object;
			int columnIndex = temp.getColumnIndex(key);
			// Moves the cursor to its first row and reads only that row.
			if (columnIndex != -1 && temp.moveToFirst()) {
				result = temp.getString(columnIndex);
			}
		}

		return result;
	}

	protected String getValueFromCursor(String field, Cursor cursor) {
		// Returns null when the column is missing or no row can be read, and "" for an SQL null,
		// so callers can tell absent from empty.
		String value = null;
		int index = cursor.getColumnIndex(field);
		
		if (index != -1 && CursorUtil.ensureReadablePosition(cursor)) {
			value = cursor.getString(index);
			if (value == null) {
				value = "";
			}
		}
		return value;
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
		throw (E) thrown;
	}

	/**
	 * Runs the operation on a worker thread and hands its result to the action on the main thread.
	 */
	public static class ActionAsyncTask<T> extends AsyncTask<Void, Void, T> {

		private BackgroundAction<T> backgroundAction;

		private final Event event;

		public ActionAsyncTask(BackgroundAction<T> backgroundAction, 
				Event event) {
			this.event = event;
			this.backgroundAction = backgroundAction;
		}

		@Override
		protected T doInBackground(Void... params) {
			return backgroundAction.doOperationInBackground(event);
		}

		@Override
		protected void onPostExecute(T result) {
			backgroundAction.handleResultOnForeground(event, result);
		}
	}

	/**
	 * Only the delegate does the background work. Start and result callbacks go to the delegate
	 * first and then to the others in the order given, with null entries skipped.
	 */
	public static class ActionContainer<T> extends BackgroundAction<T> {

		final List<BackgroundAction<T>> actions = new ArrayList<BackgroundAction<T>>();
		
		private final BackgroundAction<T> delegate;

		@SafeVarargs
		public ActionContainer(BackgroundAction<T> delegate, BackgroundAction<T>... actions) {
			this.delegate = delegate;
			this.actions.add(delegate);
			if (actions != null) {
				for (BackgroundAction<T> action : actions) {
					if (action != null) {
						this.actions.add(action);
					}
				}
			}
		}

		@Override
		protected T doOperationInBackground(Event event) {
			return delegate.doOperationInBackground(event);
		}

		@Override
		protected void onActionStart(Event event, View view) {
			for (BackgroundAction<T> action : actions) {
				action.onActionStart(event, view);
			}
		}

		@Override
		protected void handleResultOnForeground(Event event, T result) {
			for (BackgroundAction<T> action : actions) {
				action.handleResultOnForeground(event, result);
			}
		}
	}
}
