/*
 * Maps an arbitrary reference, such as an activity, to a Screen.
 */
package com.priviza.android.analytics;

public interface ScreenResolver {
	public Screen resolveScreen(Object ref);
}
