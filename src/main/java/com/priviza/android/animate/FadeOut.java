/*
 * Resets the view to fully opaque, then returns a 500 ms fade to transparent.
 */
package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

public class FadeOut extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setAlpha(1);
		return target.animate().alpha(0).setDuration(500);
	}
}
