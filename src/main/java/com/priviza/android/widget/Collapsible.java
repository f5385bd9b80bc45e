/*
 * Lets a view fold itself down and report its folded and full sizes.
 */
package com.priviza.android.widget;

import android.graphics.Rect;

public interface Collapsible {
	void collapse();
	void expand();
	Rect getCollapsedBounds();
	Rect getExpandedBounds();
}
