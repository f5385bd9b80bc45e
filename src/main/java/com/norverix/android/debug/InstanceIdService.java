/*
 * Takes all of its behavior from CircuitryInstanceIdService and adds no members.
 */
package com.norverix.android.debug;

import com.priviza.android.notification.CircuitryInstanceIdService;

public class InstanceIdService extends CircuitryInstanceIdService {
	
}
