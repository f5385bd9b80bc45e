/*
 * Holds a street label's name, map position, orientation flag and horizontal anchor, and exposes
 * them through getters.
 */
package com.norverix.android.maps.graph;

import com.google.android.gms.maps.model.LatLng;

public class StreetMarker {

    private String name;
    private LatLng position;
    private boolean isHorizontal;
    /**
     * Unlike the other fields, this one is package-private and not final, so code in this package
     * can read or set it directly.
     */
    float xAnchor;

    public StreetMarker(String name, LatLng position, float xAnchor, boolean isHorizontal) {
        this.name = name;
        this.position = position;
        this.isHorizontal = isHorizontal;
        this.xAnchor = xAnchor;
    }

    public boolean isHorizontal() {
        return this.isHorizontal;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getXAnchor() {
        return xAnchor;
    }
}
