package com.priviza.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;

import java.util.ArrayList;

/**
 * Helps track changes in network connectivity.  All methods stay static so that all
 * implementations can benefit from the same network connection status. Also, when changes in
 * network connectivity are observed or reported by implementing class, notifications can be sent
 * to all listeners.
 *
 * Allows registered listeners to be notified when network connection status changes. Also allows
 * for notification of registered ContentObserver instances which, by nature, do not need to
 * register for individual notification.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Shared connection state, written only by initialize and onReceive. Until one of them runs it
     * stays false.
     */
    static boolean mConnection;
    /**
     * Static so every receiver instance works from the same lists.
     */
    static final ArrayList<Uri> sWaitingForConnection = new ArrayList<>();
    static final ArrayList<ConnectionListener> sConnectionListeners = new ArrayList<>();

    /**
     * Call before adding listeners, otherwise addListener reports onNoConnection from the default
     * false.
     */
    public static void initialize(Context context) {
        mConnection = haveNetworkConnection(context);
    }

    /**
     * Allows an object to be notified when network connection status changes. Methods
     * are called directly on the {@link ConnectionListener}.
     * @param listener {@link ConnectionListener}
     */
    public static void addListener(ConnectionListener listener) {
        // A listener already present is neither added twice nor told the state again. A new one
        // hears the current state at once.
        if (!sConnectionListeners.contains(listener)) {
            sConnectionListeners.add(listener);
            if (mConnection) {
                listener.onConnected();
            } else {
                listener.onNoConnection();
            }
        }
    }

    /** Removes the {@link ConnectionListener}
     * @param listener {@link ConnectionListener}
     */
    public static void removeListener(ConnectionListener listener) {
        sConnectionListeners.remove(listener);
    }

    /** When connection status changes and is resolved, allows notification to occur.  This method
     * is used to add a notifiable component to the list.
     *
     * @param uri {@link Uri}
     */
    public static void addToWaitList(Uri uri) {
        // Each Uri is kept once, so it gets one notifyChange per reconnection.
        if (!sWaitingForConnection.contains(uri)) {
            sWaitingForConnection.add(uri);
        }
    }

    /** Used by a {@link Context} for receiving notification from Android {@link Intent}. Called in the
     * implementation of {@link BroadcastReceiver}.
     *
     * @param context {@link Context}
     * @param intent {@link Intent}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // check to see what kind of intent we were passed to ensure we are only sending notifications on connection changes
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            mConnection = false;
            for (ConnectionListener listener : sConnectionListeners) {
                listener.onNoConnection();
            }
        } else if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)) {
            // Broadcasts flagged as failover are skipped entirely. Listeners get onConnected only
            // from here, and onNoConnection from addListener or a no-connectivity broadcast.
            ResolverProxy resolver = ResolverFactory.create(context);
            mConnection = haveNetworkConnection(context);
            if (mConnection) {
                for (Uri uri : sWaitingForConnection) {
                    resolver.notifyChange(uri);
                }
                // Cleared after the loop, not inside it, since removing from an ArrayList during
                // for-each throws ConcurrentModificationException. A Uri must be re-added to be
                // notified on a later reconnection.
                sWaitingForConnection.clear();
                for (ConnectionListener listener : sConnectionListeners) {
                    listener.onConnected();
                }
            }
        }
    }


    /** Used to determine if any network connection is possible and available on the device.
     *
     * @param context {@link Context}
     * @return true if any connection is available else false
     */
    private static boolean haveNetworkConnection(Context context) {
        // Only networks whose type name is WIFI or MOBILE, in any case, count as connected. No
        // ConnectivityManager means false.
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /** Interface provides methods that allow for notification when the network connection state changes. */
    public interface ConnectionListener {
        /** Called when network connectivity is available.  **/
        void onConnected();

        /** Called when network connectivity is not available.  **/
        void onNoConnection();
    }
}
