/*
 * Lets an object receive a bundle when it is created.
 */
package com.priviza.android.action;

import android.os.Bundle;

public interface CreationAware {
	void onCreate(Bundle bundle);
}
