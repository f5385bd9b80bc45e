/*
 * Operations the activity and provider use on the shared integration: start a check from an
 * activity, start or stop updates, pass activity results, and set the permission and location
 * listeners.
 */
package com.priviza.extension.google.locations;

import android.app.Activity;
import android.content.Intent;

import com.priviza.android.permission.PermissionChecker;
import com.google.android.gms.location.LocationListener;

interface LocationIntegration {

	void checkLocation(Activity activity);
	
	void stopLocationUpdates();
	
	void startLocationUpdates();
	
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void setPermissionListener(PermissionChecker.OnPermissionListener permissionListener);

	void setLocationListener(LocationListener locationListener);
}
