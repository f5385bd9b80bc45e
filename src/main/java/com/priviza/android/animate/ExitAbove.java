package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Clears vertical translation, then returns an animation moving the view up by the parent's height
 * over 500 ms.
 */
public class ExitAbove extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setTranslationY(0);
		return target.animate().setDuration(500).translationY(-parent.getHeight());
	}

}
