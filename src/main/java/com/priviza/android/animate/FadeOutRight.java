/*
 * Resets translation and opacity, then fades the view out while moving it right by its own width
 * over 500 ms.
 */
package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

public class FadeOutRight extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setTranslationX(0);
		target.setAlpha(1);
		return target.animate().alpha(0).setDuration(500).translationX(target.getWidth());
	}
}
