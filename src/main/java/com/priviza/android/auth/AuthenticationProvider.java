/*
 * Content provider that signs users in and out through a set of authentication facades read from
 * an XML resource, answering query, insert and delete calls according to keywords in the URI path.
 * The first query, profile insert or non-storage delete loads the request executor and config,
 * starts each facade's onCreate with a countdown barrier, and blocks until that barrier reports. A
 * query is routed through intercepted storage, credentials, result and logged-out lookups, the
 * password check, facade selection (which may launch the authentication activity and block until a
 * "finish" query or a successful verification wakes it), then the check, profile or authenticate
 * paths. State is shared through selectedAuthenticateFacade, a database-backed key/value
 * container, authResults and verificationUri, and changes are announced as content-observer
 * notifications on the authority's paths.
 */
package com.priviza.android.auth;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.common.Result;
import com.priviza.android.content.DataSource;
import com.priviza.android.content.InstantAppProviderUtil;
import com.priviza.android.content.InstantAppURINotificationManager;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.cursor.MetadataCursorWrapper;
import com.priviza.android.cursor.SimpleErrorCursor;
import com.priviza.android.data.RequestBuilderImpl;
import com.priviza.android.db.DbManager;
import com.priviza.android.db.StorageContainer;
import com.priviza.android.db.TextTableCreator;
import com.priviza.android.logging.Logger;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.JSONBuilder;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.util.AppUtil;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.MapCursorUtil;
import com.priviza.android.util.SingleActivityLifecycleCallbacks;
import com.priviza.android.util.StringUtil;
import com.priviza.android.util.UriUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class AuthenticationProvider extends ContentProvider implements DataSource {
   /**
    * Broadcast locally by delete after sign-out; the filter lets receivers register for that
    * broadcast.
    */
   public static final String ACTION_SIGN_OUT = "app.sign_out";
   public static final IntentFilter INTENT_FILTER_SIGN_OUT = new IntentFilter(ACTION_SIGN_OUT);

   /* The different authentication facades available for use */
   private AuthenticationConfig config;
   // Set once every facade has reported creation completed or failed
   private volatile boolean isInitialized;
   /**
    * True while an authentication activity launch is pending; set under ACTIVITY_LOCK in
    * showActivityIfNecessary and also reset by the lifecycle callback when that activity stops.
    */
   private boolean isShowingActivity;
   /**
    * Monitor that queries wait on while the user authenticates; notifyResults wakes every waiter
    * after a "finish" query, a successful verification or an authenticationUpdated callback that
    * leaves a facade selected.
    */
   private final Object ACTIVITY_LOCK = new Object();
   /**
    * Kept apart from the monitor on this object: initializeIfNecessary holds that monitor while it
    * waits here, and notifyInitialization only needs this lock, so barrier callbacks from other
    * threads can still wake it.
    */
   private final Object INITIALIZATION_LOCK = new Object();
   private RequestExecutor executor;
   /**
    * Class name of the activity that led to authentication; the lifecycle callback finishes that
    * activity when it resumes while no facade is selected.
    */
   private String currentCallingComponent;
   private String myAuthority;
   /**
    * Registration results keyed by the random request id put into the URI that insert returns;
    * synchronized because insert and a later result query may run on different threads.
    */
   private final Map<String, Result<Cursor>> insertResults = Collections.synchronizedMap(new HashMap<String, Result<Cursor>>());
   String authActivityClassName;
   protected Class<? extends Activity> defaultLandingActivityClass;
   protected String accessToken = "";
   protected String userId = "";
   protected long expires;
   /**
    * Last result of onAuthenticate in query; a later query with register=true hands it out once,
    * and only if it succeeded, then drops it.
    */
   private Result<Cursor> authResults;
   /**
    * URI of the last successful verification; the credentials lookup reads its username and
    * password query parameters.
    */
   private Uri verificationUri;
   private DbManager manager;
   private DBStorageContainer container;

   /**
    * selectedAuthenticateFacade is the active session; null means nobody is authenticated, and the
    * check cursors report exactly that.
    */
   AuthenticateFacade selectedAuthenticateFacade, verifiedAuthenticateFacade;

   @Override
   public boolean onCreate() {
      // Only the storage table is set up here; everything that needs provider metadata or may
      // block is deferred to initializeIfNecessary.
      manager = DbManager.getInstance(getContext());
      manager.createTable(new TextTableCreator("app_auth", new String[]{
            "id",
            "value"
      }, "id", false));
      // Must follow the DbManager lookup, because the inner container passes the manager field to
      // its superclass constructor.
      container = new DBStorageContainer();
      return true;
   }

   /**
    * Double-checked locking on the volatile flag: the lock on this object is held for the whole
    * setup, including the final wait, so concurrent callers block until initialization ends.
    */
   private void initializeIfNecessary() {
      if (isInitialized) return;

      synchronized (this) {
         if (isInitialized) return;

         Context context = getContext();
         Bundle bundle = InstantAppProviderUtil.loadProviderBundle(context, getAuthority());
         Logger logger = Logger.getGlobal();
         // extract the executor class name
         String executorName = bundle.getString("circuitry.request.executor");

         // Falls back to the application meta-data; if that throws, the error is only logged and
         // executor stays null, which is then passed to every facade call.
         if (TextUtils.isEmpty(executorName)) {
            try {
               executorName = AppUtil.getApplicationInfo(context).metaData
                     .getString("circuitry.request.executor");
            } catch (Throwable e) {
               Log.e("Circuitry", "No executor found for " + getClass().getSimpleName());
            }
         }

         if (!TextUtils.isEmpty(executorName)) {
            executor = (RequestExecutor) AccessUtil.newInstance(executorName);

            if (executor != null) executor.initialize(context);
            else logger.log("Cannot create executor for AuthenticationProvider");
         }

         // If parsing throws, an empty config is used, so there are no delegates and the no-facade
         // branch below releases the wait straight away.
         int configResId = bundle.getInt("providerConfig");
         XmlResourceParser parser = context.getResources().getXml(configResId);

         try {
            config = new AuthenticationConfigParser().parse(context, parser);
         } catch (Throwable e) {
            config = new AuthenticationConfig();
            e.printStackTrace();
         } finally {
            parser.close();
         }

         authActivityClassName = bundle.getString("authenticateActivity");

         // Lifecycle callbacks are registered only when an authentication activity is named, since
         // they track that activity by class name.
         if (authActivityClassName != null) createApplicationLifeCycleCallback();

         String defaultLandingActivity = bundle.getString("defaultLandingActivity");
         defaultLandingActivityClass = (Class<? extends Activity>) AccessUtil.getClassForName(defaultLandingActivity);

         // The counter starts at the number of delegates, and each creationCompleted or
         // creationFailed call that leaves it at zero or below calls notifyInitialization; with
         // two delegates, the first report leaves 1 and the second reaches 0 and releases the
         // wait.
         AuthenticateCallbacksBarrier barrier = new AuthenticateCallbacksBarrier(config.delegates.size());

         for (AuthenticateFacade authenticateFacade : config.delegates.values())
            authenticateFacade.onCreate(context, config.delegateParams.get(authenticateFacade), container, barrier);

         if (config.defaultAuthFacade != null)
            config.defaultAuthFacade.onCreate(context, config.delegateParams.get(config.defaultAuthFacade), container, barrier);

         // With no facades nothing would ever report, so the wait below would never end without
         // this direct call.
         if (config.delegates.size() == 0 && config.defaultAuthFacade == null)
            notifyInitialization();

         // Restores the facade name persisted at a successful verification, so the session
         // survives a restart of the provider; a name missing from delegates leaves the selection
         // null.
         String chosenFacadeName = container.get(AuthenticateFacade.class.getName());

         if (chosenFacadeName != null)
            selectedAuthenticateFacade = config.delegates.get(chosenFacadeName);

         // Returns at once if every facade already reported during onCreate; otherwise blocks
         // until the barrier fires.
         waitForInitialization();
      }
   }

   private void createApplicationLifeCycleCallback() {
      Application app = (Application) getContext().getApplicationContext();

      app.registerActivityLifecycleCallbacks(new SingleActivityLifecycleCallbacks(authActivityClassName) {
         @Override
         protected void onOtherActivityResumed(Activity activity) {
            // When the component that triggered authentication resumes, it is finished if no
            // session was established, and the pending component is forgotten either way.
            if (currentCallingComponent != null && activity.getClass().getName().equals(currentCallingComponent)) {
               if (selectedAuthenticateFacade == null) activity.finish();

               currentCallingComponent = null;
            }
         }

         @Override
         protected void onMyActivityResumed(Activity activity) {
            // The authentication activity closes itself on resume once a facade has been selected.
            if (selectedAuthenticateFacade != null)
               activity.finish(); // Authentication no longer required
         }

         @Override
         public void onMyActivityStopped(Activity activity) {
            // Clearing the flag lets the next mandatory query launch the activity again.
            isShowingActivity = false;
         }

         @Override
         protected void onMyActivityDestroyed(Activity activity) {
            config.activityDelegate.onDestroy(activity);
         }

         @Override
         protected void onMyActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Activities that accept a delegate get the shared activityDelegate from the config
            // when they are created.
            if (activity instanceof ActivityDelegateAware)
               ((ActivityDelegateAware) activity).setDelegate(config.activityDelegate);
         }
      });
   }

   protected String getAuthority() {
      if (myAuthority == null) myAuthority = UriUtil.getAuthority(this);

      return myAuthority;
   }

   /**
    * Notify database changes to anyone observing them
    */
   private void notifyContentObservers() {
      ResolverProxy resolver = ResolverFactory.create(getContext());
      Uri baseUri = Uri.parse("content://" + getAuthority());
      resolver.notifyChange(baseUri);
   }

   /**
    * Notify verification database changes to anyone observing them
    */
   private void notifyVerificationContentObservers() {
      ResolverProxy resolver = ResolverFactory.create(getContext());
      Uri uri = Uri.parse("content://" + getAuthority() + "/verify");
      resolver.notifyChange(uri);
   }

   /**
    * Notify database changes to anyone observing them
    */
   private void notifyCredentialsContentObservers() {
      ResolverProxy resolver = ResolverFactory.create(getContext());
      Uri uri = Uri.parse("content://" + getAuthority() + "/credentials");
      resolver.notifyChange(uri);
   }

   /**
    * Notify profile database changes to anyone observing them
    */
   private void notifyProfileContentObservers() {
      // Profile changes also notify /check so observers of the is_authenticated cursor query
      // again.
      ResolverProxy resolver = ResolverFactory.create(getContext());
      Uri baseUri = Uri.parse("content://" + getAuthority() + "/profile");
      resolver.notifyChange(baseUri);
      baseUri = Uri.parse("content://" + getAuthority() + "/check");
      resolver.notifyChange(baseUri);
   }

   protected Class getAuthenticationActivityClass() {
      return AccessUtil.getClassForName(authActivityClassName);
   }

   /**
    * Launch an activity to get user input for authentication
    */
   protected void showAuthenticationActivity(String callingComponent) {
      showAuthenticationActivity(callingComponent, null);
   }

   /**
    * The calling component is passed as a Class object; when the name is null or does not resolve,
    * the default landing activity class is sent instead. FLAG_ACTIVITY_NEW_TASK is needed because
    * the context here is not an Activity.
    */
   protected void showAuthenticationActivity(String callingComponent, String operation) {
      Intent intent = new Intent(getContext(), getAuthenticationActivityClass());

      try {
         intent.putExtra("calling_component", Class.forName(callingComponent));
      } catch (Throwable t) {
         intent.putExtra("calling_component", defaultLandingActivityClass);
      }

      if (operation != null)
         intent.putExtra("operation", operation);

      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(intent);
   }

   /**
    * Before starting a new activity, check if one is already waiting
    */
   void showActivityIfNecessary(String callingComponent) {
      // The first caller launches the activity and waits; callers arriving while it is pending
      // only wait. wait releases ACTIVITY_LOCK, so later callers can enter, and a single notifyAll
      // wakes them all.
      synchronized (ACTIVITY_LOCK) {
         if (!isShowingActivity) {
            isShowingActivity = true;
            showAuthenticationActivity(callingComponent);
            waitForResults();
            isShowingActivity = false;
         } else {
            waitForResults();
         }
      }
   }

   /**
    * Re-entering ACTIVITY_LOCK is allowed because Java monitors are reentrant; there is no
    * condition loop, so any notify or interrupt ends the wait, and an interrupt is only printed.
    */
   private void waitForResults() {
      synchronized (ACTIVITY_LOCK) {
         try {
            ACTIVITY_LOCK.wait();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   private void notifyResults() {
      synchronized (ACTIVITY_LOCK) {
         ACTIVITY_LOCK.notifyAll();
      }
   }

   private void waitForInitialization() {
      // The flag is checked again inside the lock; since notifyInitialization sets it before
      // taking the lock, a waiter either sees true or is already waiting when notifyAll runs.
      if (isInitialized) return;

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

   private void notifyInitialization() {
      isInitialized = true;

      synchronized (INITIALIZATION_LOCK) {
         INITIALIZATION_LOCK.notifyAll();
      }

      // Observers of the base URI query again once the facades are ready.
      notifyContentObservers();
   }

   @Override
   public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      String lastPathSegment = uri.getLastPathSegment();

      // A "finish" query from the authentication flow releases the blocked queries and returns no
      // cursor.
      if ("finish".equals(lastPathSegment)) {
         notifyResults();
         return null;
      }

      UriInterpreter uriInterpreter = new UriInterpreter(uri);

      // Storage, credentials, result and logged-out lookups are answered before the UI-thread rule
      // and without initialization.
      Cursor authProviderFieldsCursor = queryAuthProviderFields(uri, uriInterpreter);
      if (authProviderFieldsCursor != null) return authProviderFieldsCursor;

      // Queries from the thread with id 1 are rejected, per the exception message the UI thread,
      // unless ui_allowed=true is in the URI, because later steps may block.
      if (Thread.currentThread().getId() == 1 && !uriInterpreter.isUIThreadAccessAllowed())
         throw new RuntimeException("Do not query on the UI Thread");

      Logger.getGlobal().log("AuthenticationProvider -- " + uri.toString());

      initializeIfNecessary();

      // Checked before the /verify routing, since a /verify_password path also contains "/verify";
      // the answer is one row holding a boolean, false when no facade is selected.
      if (uriInterpreter.isPasswordVerificationUri()) {
         boolean isValid = selectedAuthenticateFacade != null ? selectedAuthenticateFacade.isPasswordCorrect(container, executor, uri) : false;
         MatrixCursor result = new MatrixCursor(new String[]{"value"});
         result.addRow(new Object[]{isValid});
         return result;
      }

      String newCallingComponent = uriInterpreter.getCallingComponent();

      // Queries issued by the authentication activity itself never replace the pending component,
      // and an empty new value keeps the old one.
      if (authActivityClassName != null && !authActivityClassName.equals(newCallingComponent))
         currentCallingComponent = StringUtil.firstNonEmpty(uriInterpreter.getCallingComponent(), currentCallingComponent);

      // if the verification method is explicit
      if (uriInterpreter.isVerificationUri())
         lastPathSegment = uri.getQueryParameter("auth_delegate");

      // chooseFacade may set selectedAuthenticateFacade and may block on the authentication
      // activity.
      AuthenticateFacade desiredAuthenticateFacade = chooseFacade(uri, uriInterpreter, lastPathSegment); // selected by identifier passed or default
      Context context = getContext();
      InstantAppURINotificationManager.NotifyProxy proxy = new InstantAppURINotificationManager.NotifyProxy(context);

      // With no facade, an empty cursor watching the same path is returned; the hint is logged
      // only when a segment named a delegate and no default facade exists.
      if (desiredAuthenticateFacade == null) {
         Cursor emptyResult = proxy.setNotificationUri(CursorUtil.emptyCursor(), Uri.parse("content://" + getAuthority() + uri.getPath()));
         if (lastPathSegment != null && config.defaultAuthFacade == null)
            Logger.getGlobal().log("Auth: Please ensure you add a delegate capable of handling \"" + lastPathSegment + "\" requests to your project.");
         return emptyResult;
      } else if (uriInterpreter.isLoginRequest() || uriInterpreter.isAuthCheckUri())
         return createIsAuthenticatedCursor(uri, proxy);
      else if (uriInterpreter.isProfileUri()) {
         Cursor profile = getProfileCursor(uri);
         // Make {@link Context} notify via /profile path so we do one less query to the delegate
         return proxy.setNotificationUri(profile == null ? CursorUtil.emptyCursor() : profile, Uri.parse("content://" + getAuthority()));
      } else {
         Uri notifyBaseUri = Uri.parse("content://" + getAuthority());
         boolean isVerification = uriInterpreter.isVerificationUri();
         if (isVerification) {
            Uri.Builder uriBuilder = notifyBaseUri.buildUpon();
            for (String pathSegFomUri : uri.getPathSegments()) uriBuilder.appendPath(pathSegFomUri);
            notifyBaseUri = uriBuilder.build();
         }

         // A register query does not call the facade; it only collects a stored successful result,
         // or an empty cursor.
         if (uri.getBooleanQueryParameter("register", false)) {
            Cursor notificationCursor = null;
            if (authResults != null && authResults.isSuccess()) {
               notificationCursor = authResults.getResult();
               authResults = null;
            }
            return proxy.setNotificationUri(notificationCursor == null ? CursorUtil.emptyCursor() : notificationCursor, notifyBaseUri);
         }

         authResults = desiredAuthenticateFacade.onAuthenticate(container, executor, uri);

         if (authResults.isSuccess()) {
            Cursor resultCursor = authResults.getResult();

            // A verification that the facade also judges valid becomes the session: its name is
            // persisted for restart, waiting queries are woken and the profile, check, verify and
            // credentials observers are notified.
            if (isVerification && desiredAuthenticateFacade.isValid(container, executor, uri)) {
               this.verificationUri = uri;
               selectedAuthenticateFacade = desiredAuthenticateFacade;

               container.put(AuthenticateFacade.class.getName(), config.names.get(selectedAuthenticateFacade));

               notifyResults();
               notifyProfileContentObservers();
               notifyVerificationContentObservers();
               notifyCredentialsContentObservers();
            }

            return resultCursor;
         } else {
            // A SoftFailure keeps the current session; any other error deletes the current
            // facade's data and clears the container, which also erases the persisted facade name.
            Throwable error = authResults.getError();
            // A hard failure drops the current session
            if (!(error instanceof SoftFailure)) {
               AuthenticateFacade currentFacade = selectedAuthenticateFacade;
               if (currentFacade != null)
                  currentFacade.onDelete(container, executor, uri);
               selectedAuthenticateFacade = null;
               container.clear();
            }
            // AuthError builds its own cursor; other errors are wrapped together with any result
            // cursor the facade returned.
            Cursor resultCursor = error instanceof AuthError ? ((AuthError) error).toCursor() : new SimpleErrorCursor(error, authResults.getResult());
            return proxy.setNotificationUri(resultCursor, notifyBaseUri);
         }
      }
   }

   /**
    * Create a Cursor indicating whether the user is logged in or not.
    */
   protected Cursor createIsAuthenticatedCursor(Uri uri, InstantAppURINotificationManager.NotifyProxy proxy) {
      MetadataCursorWrapper baseCursor = new MetadataCursorWrapper(CursorUtil.emptyCursor());
      // The answer travels as an extra on an empty cursor, not as a row, and the notification URI
      // repeats the query path so /check observers are woken.
      baseCursor.putExtra("is_authenticated", selectedAuthenticateFacade != null);
      Uri pathUri = Uri.EMPTY.buildUpon().scheme("content").authority(getAuthority()).path(uri.getPath()).build();
      return proxy.setNotificationUri(baseCursor, pathUri);
   }

   /**
    * Intercept queries that are meant for this provider's controlled fields, and are not a pass-through for the delegates
    *
    * @return A Cursor with field values, if it's a field lookup. Otherwise, null.
    */
   protected Cursor queryAuthProviderFields(Uri uri, UriInterpreter uriInterpreter) {
      // Checked in this order because paths overlap: a result URI built from a /profile insert
      // also contains "/profile" and is caught here first.
      if (uriInterpreter.isStorageUri()) {
         MatrixCursor mtxCur = new MatrixCursor(new String[]{"value"});
         String key = uri.getQueryParameter("key");
         String value = container.get(key);

         mtxCur.addRow(new Object[]{value});
         return mtxCur;
      } else if (uriInterpreter.isCredentialsLookupUri()) {
         return verificationUri == null ? CursorUtil.emptyCursor() : new DataAccessorCursor(new JSONBuilder().put("username", verificationUri.getQueryParameter("username"))
               .put("password", verificationUri.getQueryParameter("password")).accessor());
      } else if (uriInterpreter.isCreationResultQuery()) {
         String requestId = uri.getLastPathSegment();
         Result<Cursor> result = insertResults.get(requestId);
         // Paths come from insert, for example .../profile/result/success/<uuid>, whose last
         // segment is the request id.
         return result == null ? CursorUtil.emptyCursor() : result.getResult();
      } else if (uriInterpreter.isLoggedOutCheck()) return createIsAuthenticatedCursor(uri, new InstantAppURINotificationManager.NotifyProxy(getContext()));

      return null;
   }

   /**
    * @param uri that includes information that allows us to find out who the user is
    * @return The {@link Cursor} representing the user profile
    */
   private Cursor getProfileCursor(Uri uri) {
      // Stays null when no facade is selected; query then substitutes an empty cursor.
      Cursor cur = null;

      // Assume the verified or session authentication by default
      if (selectedAuthenticateFacade != null) {
         Result<Cursor> authResult = selectedAuthenticateFacade.onAuthenticate(container, executor, uri);

         // If result is ok
         if (authResult.isSuccess()) {
            Cursor authResCursor = authResult.getResult();

            // If there's a component for profile, use it, otherwise just get whoami from delegate
            if (config.whoami == null) cur = selectedAuthenticateFacade.whoami(container, executor, uri);
            else {
               RequestBuilderImpl requestBuilder = new RequestBuilderImpl();
               // The authentication cursor's columns are turned into a map and sent both as
               // headers and as parameters to the configured whoami component.
               Map<String, String> requestMap = MapCursorUtil.toMap(authResCursor);
               requestBuilder.addAllHeaders(requestMap);
               requestBuilder.addAllParameters(requestMap);
               cur = config.whoami.whoami(executor, requestBuilder);
            }

            // If the result is an error
         } else {
            Throwable error = authResult.getError();
            cur = CursorUtil.newErrorCursor(error);
         }
      }

      return cur;
   }

   /**
    * If the uri signifies that the caller wants one AuthenticateFacade in particular, then that is used.
    * Otherwise, the default facade's validity and the current selection are consulted.
    *
    * @param uri              from the caller
    * @param uriInterpreter   helper object that can decompose the information in the uri
    * @param delegateName     {@link AuthenticateFacade} delegate name
    * @return A designated {@link AuthenticateFacade} from configuration if the uri <strong>is</strong> decisive
    */
   private AuthenticateFacade chooseFacade(Uri uri, UriInterpreter uriInterpreter, String delegateName) {
      // Check if there's any special method for receiving authentication info (this is a sign the information has been specified in the query parameters and we don't need to ask for it)
      AuthenticateFacade defaultAuthFacade = config.defaultAuthFacade;
      // Order: a named delegate, which is null for an unknown name; else the default facade for a
      // /verify URI carrying any query parameter; else null. For /verify?auth_delegate=sms the sms
      // delegate is used.
      AuthenticateFacade desiredAuthenticateFacade = delegateName != null ? config.delegates.get(delegateName) : uriInterpreter.isVerificationUri() && defaultAuthFacade != null && !uri.getQueryParameterNames().isEmpty() ? defaultAuthFacade : null;

      if (desiredAuthenticateFacade == null) {
         // Check if there's a default selected one, otherwise check for an already configured one
         if (defaultAuthFacade != null && defaultAuthFacade.isValid(container, executor, uri)) {
            selectedAuthenticateFacade = defaultAuthFacade;
            desiredAuthenticateFacade = defaultAuthFacade;
         } else {
            if (selectedAuthenticateFacade == null && uriInterpreter.isMandatory())
               // If we should ask for the user's input (because caller didn't pass it in), then do so and wait for it
               showActivityIfNecessary(uri.getQueryParameter("calling_component"));
            desiredAuthenticateFacade = selectedAuthenticateFacade;
         }
      }

      return desiredAuthenticateFacade;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      UriInterpreter uriInterpreter = new UriInterpreter(uri);

      // Storage deletes skip initialization: clear=true calls removeItems for the key, otherwise
      // the single key is removed.
      if (uriInterpreter.isStorageUri()) {
         if (uri.getBooleanQueryParameter("clear", false)) container.removeItems(uri.getQueryParameter("key"));
         else container.remove(uri.getQueryParameter("key"));
      } else {
         // Sign-out resets the session fields, lets every facade delete its data, clears storage,
         // notifies observers and broadcasts ACTION_SIGN_OUT before showing the authentication
         // activity; the returned count is 0 in every case.
         initializeIfNecessary();
         selectedAuthenticateFacade = null;
         currentCallingComponent = null;
         clearToken();

         for (AuthenticateFacade authenticateFacade : config.delegates.values())
            authenticateFacade.onDelete(container, executor, uri);

         if (config.defaultAuthFacade != null)
            config.defaultAuthFacade.onDelete(container, executor, uri);

         container.clear();
         notifyContentObservers();
         notifyProfileContentObservers();
         LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_SIGN_OUT));

         // To force the authentication activity to appear immediately
         showAuthenticationActivity(uri.getQueryParameter("calling_component"), "delete");
      }

      return 0;
   }

   private void clearToken() {
      accessToken = "";
      userId = "";
      expires = 0;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      Uri resultUri = null;
      UriInterpreter uriInterpreter = new UriInterpreter(uri);

      // If the uri is for profile, then we can use the registrar or the default facade
      // to create or update a user.
      if (uriInterpreter.isProfileUri()) {
         initializeIfNecessary();
         Result<Cursor> registrationResult = null;

         // A /profile/update insert goes only to the default facade; other profile inserts go to
         // the registrar with the "body" value, else to the default facade's register.
         if (uriInterpreter.isProfileUpdateUri()) {
            if (config.defaultAuthFacade != null) {
               registrationResult = config.defaultAuthFacade.update(container, executor, uri, values);
               notifyProfileContentObservers();
            }
         } else if (config.registrar != null)
            registrationResult = config.registrar.register(executor, values.getAsString("body"));
         else if (config.defaultAuthFacade != null)
            registrationResult = config.defaultAuthFacade.register(container, executor, uri, values);
         else
            Logger.getGlobal().log("No Registrar found. Please declare it in the authenticate.xml spec");

         if (registrationResult != null) {
            // The result is kept under a random id and the returned URI encodes success or error,
            // so querying that URI later is served from insertResults.
            String requestID = UUID.randomUUID().toString();
            insertResults.put(requestID, registrationResult);
            resultUri = registrationResult.isSuccess() ? uri.buildUpon().appendPath("result").appendPath("success").appendPath(requestID).build() : uri.buildUpon().appendPath("result").appendPath("error").appendPath(requestID).build();
         }
      } else if (uriInterpreter.isStorageUri())
         container.put(uri.getQueryParameter("key"), uri.getQueryParameter("value"));

      return resultUri;
   }

   @Override
   public Cursor getData(Context context) {
      return null;
   }

   @Override
   public String getType(Uri uri) {
      return null;
   }

   @Override
   public Uri getUri() {
      return null;
   }

   /**
    * Passed to each facade's onCreate; it counts creation reports down and lets facades report
    * session changes later.
    */
   class AuthenticateCallbacksBarrier implements AuthenticateCallbacks {
      private final AtomicInteger size;

      AuthenticateCallbacksBarrier(int size) {
         this.size = new AtomicInteger(size);
      }

      @Override
      public Context getContext() {
         return AuthenticationProvider.this.getContext();
      }

      @Override
      public void creationCompleted(AuthenticateFacade authenticateFacade) {
         if (size.decrementAndGet() <= 0)
            notifyInitialization();
      }

      @Override
      public void creationFailed(AuthenticateFacade authenticateFacade) {
         if (size.decrementAndGet() <= 0)
            notifyInitialization();
      }

      @Override
      public void authenticationUpdated(AuthenticateFacade authenticateFacade) {
         // Facades report changes here without a URI: a valid facade becomes the session and an
         // invalid selected one is cleared; waiters are woken only when a session remains.
         if (authenticateFacade.isValid(container, executor, null)) selectedAuthenticateFacade = authenticateFacade;
         else if (selectedAuthenticateFacade == authenticateFacade) selectedAuthenticateFacade = null;

         if (selectedAuthenticateFacade != null) {
            notifyVerificationContentObservers();
            notifyResults();
         }
      }

      @Override
      public RequestExecutor getExecutor() {
         return executor;
      }
   }

   /**
    * Every test is a substring or exact match on the path, so tests overlap, and the order of
    * checks in query and queryAuthProviderFields decides which one applies.
    */
   static class UriInterpreter {
      final Uri uri;
      final String path;

      UriInterpreter(Uri uri) {
         this.uri = uri;
         this.path = uri.getPath();
      }

      public boolean isUIThreadAccessAllowed() {
         return uri.getBooleanQueryParameter("ui_allowed", false);
      }

      public boolean isVerificationUri() {
         return path.contains("/verify");
      }

      public boolean isCredentialsLookupUri() {
         return path.contains("/credentials");
      }

      public boolean isPasswordVerificationUri() {
         return path.contains("/verify_password");
      }

      public boolean isAuthCheckUri() {
         return path.contains("/check");
      }

      public boolean isLoggedOutCheck() {
         return path.equals("/check/logged-out");
      }

      public boolean isProfileUri() {
         return path.contains("/profile");
      }

      public boolean isStorageUri() {
         return path.contains("/store");
      }

      public boolean isProfileUpdateUri() {
         return path.contains("/profile/update");
      }

      public boolean isLoginRequest() {
         return path.equals("/login");
      }

      public boolean isOptional() {
         // A path is optional for profile, check or verify, or when an "optional" parameter is
         // present.
         return isProfileUri() || isAuthCheckUri() || isVerificationUri() || uri.getQueryParameter("optional") != null;
      }

      public boolean isMandatory() {
         // An exact /login path is mandatory even with optional set, so it can trigger the
         // authentication activity.
         return !isOptional() || isLoginRequest();
      }

      public String getCallingComponent() {
         return uri.getQueryParameter("calling_component");
      }

      public boolean isRegisterOnly() {
         return uri.getBooleanQueryParameter("register", false);
      }

      public boolean isCreationResultQuery() {
         return path.contains("/result");
      }
   }

   /**
    * Inner class so it can reach the manager set in onCreate; it stores its data in the app_auth
    * table created there.
    */
   public class DBStorageContainer extends StorageContainer {
      DBStorageContainer() {
         super(manager, "app_auth");
      }
   }
}
