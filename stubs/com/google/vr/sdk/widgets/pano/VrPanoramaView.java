/*
 * Stand-in for Google VR's VrPanoramaView (not served; a panorama renderer and head tracker). A
 * plain FrameLayout that draws nothing and tracks no head: the head stays turned straight ahead.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VrPanoramaView extends FrameLayout {

  public VrPanoramaView(Context context) {
    super(context);
  }

  public VrPanoramaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Puts the yaw and pitch of the head, in degrees, into yawAndPitch[0] and [1]. */
  public void getHeadRotation(float[] yawAndPitch) {
    yawAndPitch[0] = 0;
    yawAndPitch[1] = 0;
  }

  /** There is no rendering to resume, pause or shut down. */
  public void resumeRendering() {
  }

  public void pauseRendering() {
  }

  public void shutdown() {
  }
}
