package com.priviza.android.notification;

import android.content.Context;

/**
 * Receives a device's messaging token along with a context.
 */
public interface DeviceRegister {
	void registerDevice(Context context, String token);
}
