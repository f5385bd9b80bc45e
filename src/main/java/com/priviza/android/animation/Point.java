package com.priviza.android.animation;

import android.graphics.PointF;

/**
 * A float point for the transformations; the copy constructor copies x and y.
 */
public class Point extends PointF {

    public Point() {
    }

    public Point(Point p) {
        super(p.x, p.y);
    }
}
