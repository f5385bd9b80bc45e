/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (the SDK can't be had here, and no served
 * release is built on android.support). A plain support Fragment with an empty view in place of
 * the rendered map; getMapAsync hands back this fragment's one GoogleMap, which keeps what is
 * added to it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
  private final GoogleMap map = new GoogleMap();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return new FrameLayout(inflater.getContext());
  }

  /** Like the SDK, calls back later on the main thread. */
  public void getMapAsync(final OnMapReadyCallback callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
  }
}
