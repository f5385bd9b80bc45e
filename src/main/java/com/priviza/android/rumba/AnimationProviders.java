package com.priviza.android.rumba;

import android.os.Bundle;

public class AnimationProviders {

  /**
   * Only the provider's class name is stored, under "class"; no state is kept.
   */
  static Bundle serialize(AnimationProvider animationProvider) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("class", animationProvider.getClass().getName());
    return bundle;
  }
}
