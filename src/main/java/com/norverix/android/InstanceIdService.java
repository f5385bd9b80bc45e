/*
 * Registers the library instance ID service under this app's package, unchanged.
 */
package com.norverix.android;

import com.priviza.android.notification.CircuitryInstanceIdService;

public class InstanceIdService extends CircuitryInstanceIdService {
}
