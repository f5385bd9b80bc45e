/*
 * Stand-in for the Google Maps SDK's GoogleMap (a renderer and a Google service that can't be had
 * here). Nothing is drawn: the map keeps the markers, shapes, overlays, style, camera and
 * listeners it is given, and the getters at the end read them back for tests.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

  public interface OnMapClickListener {
    void onMapClick(LatLng latLng);
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnCameraMoveListener {
    void onCameraMove();
  }

  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> polylines = new ArrayList<>();
  private final List<Circle> circles = new ArrayList<>();
  private final List<GroundOverlay> groundOverlays = new ArrayList<>();
  private final List<TileOverlay> tileOverlays = new ArrayList<>();
  // A new map looks at (0, 0) from zoom 2, where the whole world fits a phone screen.
  private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
  private float maxZoom = Float.MAX_VALUE;
  private LatLngBounds targetBounds;
  private MapStyleOptions style;
  private OnMapClickListener onMapClickListener;
  private OnMarkerClickListener onMarkerClickListener;
  private OnCameraMoveListener onCameraMoveListener;

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options, markers);
    markers.add(marker);
    return marker;
  }

  public Polyline addPolyline(PolylineOptions options) {
    Polyline polyline = new Polyline(options, polylines);
    polylines.add(polyline);
    return polyline;
  }

  public Circle addCircle(CircleOptions options) {
    Circle circle = new Circle(options, circles);
    circles.add(circle);
    return circle;
  }

  public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
    GroundOverlay overlay = new GroundOverlay(options, groundOverlays);
    groundOverlays.add(overlay);
    return overlay;
  }

  public TileOverlay addTileOverlay(TileOverlayOptions options) {
    TileOverlay overlay = new TileOverlay(options, tileOverlays);
    tileOverlays.add(overlay);
    return overlay;
  }

  /** Removes every marker, shape and overlay. */
  public void clear() {
    markers.clear();
    polylines.clear();
    circles.clear();
    groundOverlays.clear();
    tileOverlays.clear();
  }

  /** Returns false, keeping the old style, when the style is not a JSON array. */
  public boolean setMapStyle(MapStyleOptions style) {
    if (style != null) {
      try {
        new JSONArray(style.getJson());
      } catch (JSONException e) {
        return false;
      }
    }
    this.style = style;
    return true;
  }

  public void setMaxZoomPreference(float maxZoomPreference) {
    maxZoom = maxZoomPreference;
  }

  public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
    targetBounds = bounds;
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  /**
   * Moves at once, with the zoom held under the max zoom preference and the target inside the
   * camera target bounds, then tells the camera move listener.
   */
  public void animateCamera(CameraUpdate update) {
    double lat = update.target.latitude;
    double lng = update.target.longitude;
    if (targetBounds != null) {
      lat = Math.max(targetBounds.southwest.latitude, Math.min(targetBounds.northeast.latitude, lat));
      lng = Math.max(targetBounds.southwest.longitude, Math.min(targetBounds.northeast.longitude, lng));
    }
    cameraPosition = new CameraPosition(new LatLng(lat, lng), Math.min(update.zoom, maxZoom));
    if (onCameraMoveListener != null) {
      onCameraMoveListener.onCameraMove();
    }
  }

  public void setOnMapClickListener(OnMapClickListener listener) {
    onMapClickListener = listener;
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    onMarkerClickListener = listener;
  }

  public void setOnCameraMoveListener(OnCameraMoveListener listener) {
    onCameraMoveListener = listener;
  }

  // Read-back for tests (the stand-in's own, not the SDK's).

  public List<Marker> getMarkers() {
    return Collections.unmodifiableList(markers);
  }

  public List<Polyline> getPolylines() {
    return Collections.unmodifiableList(polylines);
  }

  public List<Circle> getCircles() {
    return Collections.unmodifiableList(circles);
  }

  public List<GroundOverlay> getGroundOverlays() {
    return Collections.unmodifiableList(groundOverlays);
  }

  public List<TileOverlay> getTileOverlays() {
    return Collections.unmodifiableList(tileOverlays);
  }

  public MapStyleOptions getMapStyle() {
    return style;
  }

  public float getMaxZoomPreference() {
    return maxZoom;
  }

  public LatLngBounds getLatLngBoundsForCameraTarget() {
    return targetBounds;
  }

  public OnMapClickListener getOnMapClickListener() {
    return onMapClickListener;
  }

  public OnMarkerClickListener getOnMarkerClickListener() {
    return onMarkerClickListener;
  }

  public OnCameraMoveListener getOnCameraMoveListener() {
    return onCameraMoveListener;
  }
}
