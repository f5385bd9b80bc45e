/*
 * Gives ObjectAnimator a linear interpolation of latitude and longitude between two route points,
 * which MapAnimator uses to move the head of the drawn route.
 */
package com.norverix.android.maps.graph;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class RouteEvaluator implements TypeEvaluator<LatLng> {


    public RouteEvaluator() {
        //empty constructor
    }

    //linear interpolation between two LatLng values
    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {

        // For example, fraction 0.25 from (0, 0) to (4, 8) gives (1, 2).
        double lat = startValue.latitude + (endValue.latitude - startValue.latitude) * fraction;
        double longitude = startValue.longitude + fraction * (endValue.longitude - startValue.longitude);
        return new LatLng(lat,longitude);
    }
}
