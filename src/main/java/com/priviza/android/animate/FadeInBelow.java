package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Starts the view one parent height below and fully transparent, then slides it up while fading it
 * in over 500 ms.
 */
public class FadeInBelow extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setTranslationY(parent.getHeight());
		target.setAlpha(0);
		return target.animate().alpha(1).setDuration(500).translationY(0);
	}

}
