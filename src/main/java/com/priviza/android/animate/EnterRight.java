package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Moves the view right by the parent's width, then returns an animation sliding it back to zero
 * translation over 500 ms.
 */
public class EnterRight extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setTranslationX(parent.getWidth());
		return target.animate().setDuration(500).translationX(0);
	}
}
