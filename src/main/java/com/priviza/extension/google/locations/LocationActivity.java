/*
 * Blank, titleless activity that hosts the permission prompt and the settings resolution, passing
 * their results on to the shared integration.
 */
package com.priviza.extension.google.locations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.priviza.android.permission.PermissionChecker;

public class LocationActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
		// A denial finishes this activity at once; after a grant it stays until the integration
		// finishes it when updates start.
		LocationDelegation.getInstance().setPermissionListener(new PermissionChecker.OnPermissionListener() {
			@Override
			public void onGranted() {
				
			}

			@Override
			public void onDenied() {
				finish();
			}
		});
		// Registers this activity as the one the integration finishes or reports through.
		LocationDelegation.getInstance().checkLocation(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocationDelegation.getInstance();
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so PermissionChecker can call the listener given in
        // checkLocation.
        PermissionChecker.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Brings the settings-resolution result, request code 2334, back to the integration.
		LocationDelegation.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
