/*
 * Supplies view animations for entering and leaving; createAnimation picks one of them by flag.
 */
package com.priviza.android.rumba;

import android.view.View;
import android.view.animation.Animation;

public interface AnimationProvider {
  Animation createEntranceAnimation(View view);
  Animation createExitAnimation(View view);
  Animation createAnimation(View view, boolean entrance);
}
