/*
 * Keeps an ordered list of scaled points and picks which consecutive pair is the segment the base
 * class interpolates.
 */
package com.priviza.android.animation;

import java.util.ArrayList;
import java.util.List;

public class PointListTransformation extends PointTransformation {

    private List<Point> mPoints = new ArrayList<Point>();

    public int getLimit() {
        return mPoints.size() - 1;
    }

    public void setOffset(int offset) {
        // Wraps around the list: with three points, offset 2 gives start point 2 and end point 0;
        // at least one point must have been added.
        offset = offset % mPoints.size();
        int next = (offset + 1) % mPoints.size();

        setStartPoint(mPoints.get(offset));
        setEndPoint(mPoints.get(next));
    }

    @Override
    public PointTransformation addPoint(float width, float height) {
        Point p = new Point();
        p.x = width * mWidth;
        p.y = height * mHeight;

        if (mPoints.isEmpty()) {
            mCurrent = new Point(p);
            setStartPoint(p);
        }

        setEndPoint(p);
        mPoints.add(p);
        return this;
    }
}
