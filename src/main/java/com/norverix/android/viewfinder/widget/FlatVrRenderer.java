/*
 * Ties the panorama's head rotation to two scroll views. On each GL frame it reads yaw and pitch,
 * turns them into scroll positions and posts those to the scrollers, because onDrawFrame runs on
 * the GL thread and not on the UI thread.
 */
package com.norverix.android.viewfinder.widget;

import android.opengl.GLSurfaceView;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the viewport of a Google VRLib Widget so we can update the
 * position of the VerticalVRScrollView and the HorizontalVRScrollView
 * from the vr data
 */
public class FlatVrRenderer implements GLSurfaceView.Renderer {

  VrPanoramaView panoView;
  VerticalVRScrollView yScroller;
  HorizontalVRScrollView xScroller;

  public FlatVrRenderer(VrPanoramaView panoView, VerticalVRScrollView yScroller, HorizontalVRScrollView xScroller){
    this.panoView = panoView;
    this.yScroller = yScroller;
    this.xScroller = xScroller;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {

  }

  float[] yawAndPitch = new float[2];

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    if (panoView != null) {
      panoView.getHeadRotation(yawAndPitch);
    }

    if (xScroller != null) {
      // Yaw is offset by 360 before it is scaled to the image width, so a yaw of -90 on a 4000 px
      // image gives 4000*270/360 = 3000.
      yawAndPitch[0] += 360;
      final float scrollPosX = (float) xScroller.getTotalImageWidth() * yawAndPitch[0]/360f;

      xScroller.post(new Runnable() {
        @Override public void run() {
          xScroller.setImagePosWithDeviceRotation((int) scrollPosX);
        }
      });
    }

    if (yScroller != null) {
      yawAndPitch[1] += 90;
      // Pitch is offset by 90 and mapped against the horizontal scroller's height h, so a pitch of
      // -45 gives h - h*45/90 = h/2.
      final float scrollPosY = (float) xScroller.getHeight() - xScroller.getHeight()*yawAndPitch[1]/90f;

      yScroller.post(new Runnable() {
        @Override public void run() {
          yScroller.setImagePosWithDeviceRotation((int) scrollPosY);
        }
      });
    }
  }
}
