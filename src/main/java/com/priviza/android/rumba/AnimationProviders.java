package com.priviza.android.rumba;

import android.os.Bundle;

public class AnimationProviders {

  /**
   * Stores the provider's name under "rumba", as Rumba.createAnimationProviderFromBundle reads it;
   * a provider other than Rumba's two gets no name. No state is kept.
   */
  static Bundle serialize(AnimationProvider animationProvider) {
    Bundle bundle = new Bundle();
    bundle.putString("rumba", animationProvider == Rumba.downUpProvider ? "down_up"
        : animationProvider == Rumba.upDownProvider ? "up_down" : null);
    return bundle;
  }
}
