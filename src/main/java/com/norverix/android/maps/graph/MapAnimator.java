/*
 * Animates a route on a GoogleMap. An ObjectAnimator drives setRouteIncreaseForward through
 * RouteEvaluator, growing a polyline from the first point while an arrow marker follows its head.
 * When the head comes close to the last point, the route animation is cancelled, and then either a
 * circle overlay spins at the destination or the TransitionNodeCallback reports the transition
 * node. One shared instance is used, and each animateRoute first clears the previous route's map
 * objects and animators. Width, color and duration settings take effect on the next animateRoute.
 */
package com.norverix.android.maps.graph;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.norverix.android.R;
import com.norverix.android.maps.CircleBitmap;
import com.norverix.android.maps.GoogleMapUtil;

import java.util.List;

public class MapAnimator {

    private static final int DEFAULT_WIDTH = 10;
    private static final int DEFAULT_COLOR = Color.BLUE;
    /**
     * Milliseconds per route point for the route animation, and the whole length of the circle
     * spin.
     */
    public static final int DEFAULT_DURATION = 500;

    private int polylineWidth = DEFAULT_WIDTH;
    private int color = DEFAULT_COLOR;
    private Polyline polyline;
    private static MapAnimator mapAnimator;
    private ObjectAnimator routeAnimator;
    private Marker marker;
    private LatLng prevLatLng;
    private PolylineOptions options;
    private Circle centerCircle;
    private CircleBitmap circleBitmap;
    private GroundOverlay animatingCircle;
    /**
     * Chooses the ending: true spins the destination circle, false reports lastNode through the
     * callback.
     */
    private boolean endsOnCurrentFLoor;
    private Direction.TransitionNodeCallback callback;
    /**
     * The route's last point. The head stops once it is within the threshold distance of this
     * point.
     */
    private LatLng finalLatLng;
    private IndoorGraph.Node lastNode;
    private int duration = DEFAULT_DURATION;
    private ValueAnimator circleAnimator;

    private MapAnimator() {
        //empty constructor used for creating mapAnimator object.
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public static MapAnimator getInstance() {

        if (mapAnimator == null) {
            mapAnimator = new MapAnimator();
        }

        return mapAnimator;
    }

    /**
     * latLngs needs at least two points, because the final heading is taken from the
     * second-to-last point to the last.
     */
    public void animateRoute(GoogleMap map, List<LatLng> latLngs, IndoorGraph.Node node,
            boolean endsOnCurrentFloor,Direction.TransitionNodeCallback callback) {
        this.callback = callback;
        this.endsOnCurrentFLoor =  endsOnCurrentFloor;
        this.finalLatLng = latLngs.get(latLngs.size() -1);
        lastNode = node;
        // Cleared so the first frame of a new route does not rotate the arrow from the old route's
        // last position.
        prevLatLng = null;

        // Removes the previous route's polyline, marker, circles and animators before new ones
        // replace the field references.
        clearAnimator();
        float heading = (float) SphericalUtil.computeHeading(latLngs.get(latLngs.size() -2)
                ,latLngs.get(latLngs.size() -1));
        circleBitmap = new CircleBitmap(color,heading);
        options = new PolylineOptions().add(latLngs.get(0)).color(color).width(polylineWidth);
        polyline = map.addPolyline(options);
        animatingCircle = createCircleOverlay(map,latLngs.get(latLngs.size() -1));

        if (endsOnCurrentFloor) {
            centerCircle = map.addCircle(new CircleOptions()
                    .radius((float) GoogleMapUtil.getWidthForLat(60000,latLngs.get(latLngs.size() -1).latitude))
                    .fillColor(color).strokeColor(color)
                    .center(latLngs.get(latLngs.size() -1)));
            // Stays hidden until the circle spin ends and onAnimationEnd shows it.
            centerCircle.setVisible(false);
        }

        marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
                .fromResource(R.drawable.marker_arrow)).position(latLngs.get(0)));

        circleAnimator = createCircleAnimator();
        routeAnimator = createAnimator(latLngs);
        routeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The length grows with the number of points: 4 points at 500 ms each give a 2000 ms
        // animation.
        routeAnimator.setDuration(duration * latLngs.size());
        routeAnimator.start();
    }

    /**
     * Called on each frame through the "routeIncreaseForward" property name given to
     * ObjectAnimator. Points farther than the threshold from finalLatLng extend the polyline. The
     * first point within the threshold ends the route without being drawn.
     */
    public void setRouteIncreaseForward(LatLng value) {
        //NOTE: this is only called through reflection
        List<LatLng> points = polyline.getPoints();

        if ( SphericalUtil.computeDistanceBetween(value,finalLatLng) >
                GoogleMapUtil.getWidthForLat(200,value.latitude) ) {
            points.add(value);

        } else {
            // Cancelling stops further frames, so the ending below runs only once per route.
            routeAnimator.cancel();

            if (endsOnCurrentFLoor) {
                drawCircle();
            } else {
                callback.onUserMovedThroughTransitionNode(lastNode);
            }

            marker.remove();
            return;
        }

        // The extended list is written back with setPoints so the map shows the longer line.
        polyline.setPoints(points);

        if (prevLatLng != null) {
            double heading = SphericalUtil.computeHeading(prevLatLng,value);
            // The marker is rotated to the heading of the last step minus 180 degrees. For
            // example, moving due east (90) sets the rotation to -90.
            marker.setRotation((float) heading - 180);
        }

        prevLatLng = value;
        marker.setPosition(value);
    }

    public void setPolylineWidth(int polylineWidth) {
        this.polylineWidth = polylineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private ObjectAnimator createAnimator(List<LatLng> latLngs) {
        // Every route point is a keyframe, and RouteEvaluator interpolates between each
        // consecutive pair.
        return ObjectAnimator.ofObject(this, "routeIncreaseForward",new RouteEvaluator(),
                latLngs.toArray());
    }

    private GroundOverlay createCircleOverlay(GoogleMap map, LatLng value) {
        // The overlay is sized from GoogleMapUtil.getWidthForLat at the destination's latitude and
        // starts with the bitmap at offset 0.
        float radius = (float)GoogleMapUtil.getWidthForLat(800000,value.latitude);
        return map.addGroundOverlay(new GroundOverlayOptions().position(
                value,radius).image(BitmapDescriptorFactory.fromBitmap(circleBitmap.getBitmap(0))));
    }

    /**
     * Counts from 0 to 360 over one duration. Each value becomes the bitmap offset used in
     * drawCircle.
     */
    private ValueAnimator createCircleAnimator() {
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(0,360);
        animator.setDuration(duration);
        animator.setEvaluator(new IntEvaluator());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    public void clearAnimator() {
        if (polyline != null) {
            polyline.remove();
        }

        if (routeAnimator != null) {
            routeAnimator.cancel();
        }

        if (marker != null) {
            marker.remove();
        }

        if (centerCircle != null) {
            centerCircle.remove();
        }

        if (animatingCircle != null) {
            animatingCircle.remove();
        }

        if (circleAnimator != null) {
            circleAnimator.cancel();
        }
    }

    /**
     * Redraws the destination overlay with circleBitmap.getBitmap for each animated offset. When
     * the spin ends, it shows centerCircle, which animateRoute creates only for routes that end on
     * the current floor.
     */
    public void drawCircle() {

        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = ((Integer)animation.getAnimatedValue());
                animatingCircle.setImage(BitmapDescriptorFactory.fromBitmap(circleBitmap
                        .getBitmap(offset)));
            }
        });

        circleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Empty method.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                centerCircle.setVisible(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Empty method.
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Empty method.
            }
        });

        circleAnimator.start();
    }

}
