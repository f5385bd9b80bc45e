/*
 * Holds the one integration instance used process-wide and hands it out through the interface.
 */
package com.priviza.extension.google.locations;

public class LocationDelegation {

	private static LifecycleAwareLocationIntegration sInstance = new LifecycleAwareLocationIntegration();
	
	public LocationDelegation() {
	}
	
	static LocationIntegration getInstance() {
		
		return sInstance;
	}

}
