package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Moves the view down by the parent's height, then returns an animation sliding it back to its
 * laid-out position over 500 ms.
 */
public class EnterBelow extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setTranslationY(parent.getHeight());
		return target.animate().setDuration(500).translationY(0);
	}

}
