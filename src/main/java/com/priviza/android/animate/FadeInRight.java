/*
 * Starts the view one parent width to the right and transparent, then slides it back while fading
 * it in over 500 ms.
 */
package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

public class FadeInRight extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setTranslationX(parent.getWidth());
		target.setAlpha(0);
		return target.animate().alpha(1).setDuration(500).translationX(0);
	}
}
