/*
 * Resets translation and opacity, then fades the view out while dropping it by its own height over
 * 500 ms.
 */
package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

public class FadeOutBelow extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setTranslationY(0);
		target.setAlpha(1);
		return target.animate().alpha(0).setDuration(500).translationY(target.getHeight());
	}

}
