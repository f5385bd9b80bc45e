/*
 * Requests Android runtime permissions and reports the outcome through OnPermissionListener
 * callbacks. When the permissions are not yet granted, the first one is mapped to a request code
 * through REQUEST_CODES, the listener is queued under that code in mPermissionWaitMap, and the
 * platform request is made. The activity, or the headless PermissionRequestFragment, must pass the
 * platform result to onRequestPermissionsResult here, which notifies and then clears every
 * listener queued under that code. The View-based overload uses the fragment when the activity is
 * a FragmentActivity, so the result comes back without the activity forwarding it. The waiting map
 * lives in the single shared instance.
 */
package com.priviza.android.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.util.ContextUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles dangerous permissions.
 */

public class PermissionChecker {

    /**
     * Request codes sent to the platform and used as keys of mPermissionWaitMap; they must stay
     * distinct so a result finds only the listeners of its own request.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 23;
    public static final int PERMISSION_REQUEST_LOCATION = 28;
    public static final int PERMISSION_REQUEST_READ_CONTACTS = 30;

    private static final boolean DEBUG = false;

    private static PermissionChecker sInstance;

    /** This defines the permission to request code map. */
    private static final Map<String, Integer> REQUEST_CODES = new HashMap<String, Integer>() {{
        // Only permissions listed here can be requested; for any other, the request methods call
        // onDenied without asking the platform.
        put(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_LOCATION);
        put(Manifest.permission.CAMERA, PERMISSION_REQUEST_CAMERA);
        put(Manifest.permission.READ_CONTACTS, PERMISSION_REQUEST_READ_CONTACTS);
    }};

    private static final Object CREATED_LOCK = new Object();

    /**
     * Listeners waiting for a result, keyed by request code; filled by addToWaiting and emptied by
     * onRequestPermissionsResult. Requests that share a code share one list, so a single result
     * notifies all of them.
     */
    private final Map<Integer, ArrayList<OnPermissionListener>> mPermissionWaitMap
            = new HashMap<>();

    /**
     * Source-only marker that lets lint check that a request code passed to
     * onRequestPermissionsResult is one of the three constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PERMISSION_REQUEST_CAMERA, PERMISSION_REQUEST_LOCATION, PERMISSION_REQUEST_READ_CONTACTS})
    protected @interface PermissionRequestCode {
    }

    /**
     * @return the singleton instance of this class. The instance is expected to live
     * throughout the application's lifecycle.
     */
    public static PermissionChecker getInstance() {
        if (sInstance == null) {
            synchronized (CREATED_LOCK) {
                sInstance = new PermissionChecker();
            }
        }
        return sInstance;
    }

    /**
     * The listener is queued before the platform request so it is already in the map when the
     * result arrives.
     */
    private void requestPermission(Activity activity, int requestCode,
                                   OnPermissionListener listener, String... permissions) {
        addToWaiting(requestCode, listener);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * A null listener is not queued, so nothing is notified for that request.
     */
    private void addToWaiting(int requestCode, OnPermissionListener listener) {
        if (listener != null) {
            ArrayList<OnPermissionListener> permissionRequests = mPermissionWaitMap.get(requestCode);
            if (permissionRequests == null) {
                permissionRequests = new ArrayList<>();
                mPermissionWaitMap.put(requestCode, permissionRequests);
            }
            permissionRequests.add(listener);
        }
    }

    /**
     * Returns whether the permission is granted; only when it is not, and the platform reports
     * that a rationale should be shown, rationaleRunnable runs before the caller goes on to
     * request.
     */
    private boolean hasPermission(Activity activity, String permission, Runnable rationaleRunnable) {
        boolean granted = isGranted(activity, permission);
        if (!granted) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    && rationaleRunnable != null) {
                rationaleRunnable.run();
            }
        }
        return granted;
    }

    private boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null entry counts as not granted, and an empty array yields true; every entry is visited
     * even after one fails.
     */
    private boolean isGrantedAll(Activity activity, String... permissions) {
        boolean allGranted = true;
        for (String p : permissions) {
            allGranted &= (p != null && isGranted(activity, p));
        }
        return allGranted;
    }

    /**
     * Request a permission if necessary. If the permission is already
     * granted then calls {@link OnPermissionListener#onGranted()} on the
     * listener, otherwise requests it and reports the result to the listener.
     *
     * @param activity The activity this is called from.
     * @param permission The permission you wish to request.
     * @param listener A callback to be called regardless of the result.
     */
    public void requestIfNecessary(Activity activity, String permission,
                                   OnPermissionListener listener) {
        requestIfNecessary(activity, listener, permission);
    }

    /**
     * Request one or more permissions if necessary. If the permissions are already
     * granted then calls {@link OnPermissionListener#onGranted()} on the
     * listener, otherwise requests them and reports the result to the listener.
     *
     * @param activity The activity this is called from.
     * @param permissions The permissions you wish to request, the first one has to be part of
     *                   {@link #REQUEST_CODES}.
     * @param listener A callback to be called regardless of the result.
     */
    public void requestIfNecessary(Activity activity, OnPermissionListener listener,
                                   String... permissions) {
        // With no permissions there is nothing to ask, so the listener is told granted at once;
        // this overload calls the listener directly, so it must not be null.
        if (permissions.length <= 0) {
            listener.onGranted();
            return;
        }

        if (isGrantedAll(activity, permissions)) {
            listener.onGranted();
        } else {
            // The request code comes from the first permission only; for example {CAMERA,
            // READ_CONTACTS} is requested under code 23, and its result is judged by
            // grantResults[0] in onRequestPermissionsResult.
            Integer requestCode = REQUEST_CODES.get(permissions[0]);
            if (requestCode != null) {
                requestPermission(activity, requestCode, listener, permissions);
            } else {
                // An unmapped first permission is denied without a platform request.
                listener.onDenied();
            }
        }
    }

    /**
     * Same flow, keyed by a View. If the view's context has no activity the method returns without
     * calling the listener.
     */
    public void requestIfNecessary(View parentView, String permission, boolean showOnDeny,
                                   int rationaleResID, OnPermissionListener listener) {
        Context context = parentView.getContext();
        Activity activity = ContextUtil.getActivity(context);
        if (activity == null) return;

        Runnable rationaleRunnable = null;
        // A zero rationaleResID means no rationale, and the listener is used unchanged. Otherwise
        // with showOnDeny false the text appears as a Snackbar before the request, when the
        // platform asks for a rationale; with showOnDeny true it appears as a dialog after a
        // denial.
        if (rationaleResID != 0) {
            if (!showOnDeny) {
                rationaleRunnable =
                        () -> Snackbar.make(parentView, activity.getString(rationaleResID),
                                Snackbar.LENGTH_SHORT).show();
            }

            // listener is reassigned below, so the wrapper captures this separate fixed reference
            // to call the caller's callbacks.
            OnPermissionListener originalListener = listener;
            listener = new OnPermissionListener() {

                @Override
                public void onGranted() {
                    originalListener.onGranted();
                }

                @Override
                public void onDenied() {
                    if (showOnDeny) new AlertDialog.Builder(activity)
                            .setMessage(rationaleResID).show();
                    originalListener.onDenied();
                }
            };
        }

        // For a FragmentActivity the check and request move into a new retained fragment, which
        // receives the result itself; each call adds another fragment under the same tag.
        if (activity instanceof FragmentActivity) {
            PermissionRequestFragment fragment = new PermissionRequestFragment();
            // The arguments Bundle must exist before setPermission, which writes into it.
            fragment.setArguments(new Bundle());
            fragment.setPermission(permission);
            fragment.setRationaleRunnable(rationaleRunnable);
            fragment.setListener(listener);
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .beginTransaction().add(fragment, "permissions_frag").commit();
        } else if (hasPermission(activity, permission, rationaleRunnable)) {
            // Plain Activity path: the caller's activity must forward its
            // onRequestPermissionsResult here for the queued listener to be called.
            listener.onGranted();
        } else {
            Integer requestCode = REQUEST_CODES.get(permission);
            if (requestCode != null) {
                requestPermission(activity, requestCode, listener, permission);
            } else {
                listener.onDenied();
            }
        }
    }

    /**
     * You must call this function from the same function in your Activities
     * for the callbacks to work. Alternatively call this from Fragments as well.
     *
     * @param activity The current activity.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, @PermissionRequestCode int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The outcome is decided by grantResults[0] alone, and an empty grantResults, which the
        // platform reports when the request is interrupted, counts as denied. After notification
        // the list is cleared but left in the map, so each queued listener is called at most once
        // per request; the activity and permissions arguments are not read.
        List<OnPermissionListener> listeners = mPermissionWaitMap.get(requestCode);
        if (listeners != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (OnPermissionListener listener : listeners) {
                    listener.onGranted();
                }
            } else {
                for (OnPermissionListener listener : listeners) {
                    listener.onDenied();
                }
            }
            listeners.clear();
        }
    }

    /**
     * Headless fragment that runs one permission check and request for the View-based overload.
     * The permission is kept in its arguments, while the listener and rationaleRunnable live only
     * in fields.
     */
    public static class PermissionRequestFragment extends Fragment {

        private OnPermissionListener listener;
        private Runnable rationaleRunnable;
        private boolean requested;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Retaining the instance keeps the listener, rationaleRunnable and requested fields,
            // which are not in the Bundle, across activity recreation.
            setRetainInstance(true);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Retained across recreation, so the check and request run only once.
            if (requested) return;
            requested = true;
            String permission = getPermission();
            // With an empty permission or no listener nothing is checked or requested, and the
            // fragment stays attached.
            if (!TextUtils.isEmpty(permission) && listener != null) {
                boolean granted =
                        getInstance().hasPermission(getActivity(), permission, rationaleRunnable);
                if (granted) {
                    listener.onGranted();
                    removeSelf();
                } else {
                    Integer requestCode = REQUEST_CODES.get(permission);
                    if (requestCode != null) {
                        // The listener is queued in the shared instance, and the fragment's own
                        // requestPermissions sends the result to this fragment's
                        // onRequestPermissionsResult.
                        getInstance().addToWaiting(requestCode, listener);
                        requestPermissions(new String[]{permission}, requestCode);
                    } else {
                        listener.onDenied();
                        removeSelf();
                    }
                }
            }
        }

        /**
         * commitAllowingStateLoss lets the removal go through even after the activity has saved
         * its state, where commit would throw.
         */
        private void removeSelf() {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this)
                    .commitAllowingStateLoss();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The shared instance notifies every listener queued under this code, including those
            // from other requests with the same code; then the fragment removes itself.
            getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
            removeSelf();
        }

        /**
         * Requires setArguments to have been called first, as the View-based overload does.
         */
        public void setPermission(String permission) {
            getArguments().putString("permission", permission);
        }

        public String getPermission() {
            return getArguments().getString("permission");
        }

        public void setRationaleRunnable(Runnable rationaleRunnable) {
            this.rationaleRunnable = rationaleRunnable;
        }

        public Runnable getRationaleRunnable() {
            return rationaleRunnable;
        }

        public void setListener(OnPermissionListener listener) {
            this.listener = listener;
        }

        public OnPermissionListener getListener() {
            return listener;
        }
    }

    public interface OnPermissionListener {

        void onGranted();
        void onDenied();

    }


}
