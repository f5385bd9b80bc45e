/*
 * Holds the component class name and extras that a link-resolver case yields.
 */
package com.priviza.android.notification;

import android.os.Bundle;

public class LaunchInfo {
	
	String component;
	Bundle     params;
	
}
