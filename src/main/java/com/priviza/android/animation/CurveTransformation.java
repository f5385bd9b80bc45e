/*
 * Draws a quadratic curve to the current point, using half its coordinates as the control point.
 */
package com.priviza.android.animation;

import android.graphics.Path;

public class CurveTransformation extends PointTransformation {

    @Override
    public void operationToCurrent(Path path) {
        path.quadTo(mCurrent.x / 2F, mCurrent.y / 2F, mCurrent.x, mCurrent.y);
    }
}
