/*
 * Holds a start and end point in pixels and interpolates between them to draw on a Path:
 * fractional coordinates are scaled by the dimensions, getCurrent computes the point for an
 * animation fraction, and the move and operation methods draw to it. Subclasses override
 * operationToCurrent and addPoint.
 */
package com.priviza.android.animation;

import android.graphics.Path;

public class PointTransformation {

    Point mStartPoint;
    private Point mEndPoint;
    Point mCurrent = new Point();
    float mWidth;
    float mHeight;

    public Point getStartPoint() {
        return mStartPoint;
    }

    public Point getEndPoint() {
        return mEndPoint;
    }

    public PointTransformation setDimensions(float width, float height) {
        this.mWidth = width;
        this.mHeight = height;
        return this;
    }

    /**
     * Linear interpolation that reuses mCurrent: start (0,0), end (10,20) and factor 0.5 give
     * (5,10); the returned object is overwritten by the next call.
     */
    public Point getCurrent(float factor) {
        mCurrent.x = (1 - factor) * mStartPoint.x + factor * mEndPoint.x;
        mCurrent.y = (1 - factor) * mStartPoint.y + factor * mEndPoint.y;
        return mCurrent;
    }

    public PointTransformation setStartPoint(Point startPoint) {
        mStartPoint = startPoint;
        return this;
    }

    public PointTransformation setEndPoint(Point endPoint) {
        mEndPoint = endPoint;
        return this;
    }

    /**
     * Scales by mWidth and mHeight, so setDimensions must come first; before it both are 0 and the
     * point lands at the origin.
     */
    public PointTransformation setStartPoint(float x, float y) {
        mStartPoint = new Point();
        mStartPoint.x = x * mWidth;
        mStartPoint.y = y * mHeight;

        if (mCurrent == null) {
            mCurrent = new Point(mStartPoint);
        }

        return this;
    }

    public PointTransformation setEndPoint(float x, float y) {
        mEndPoint = new Point();
        mEndPoint.x = x * mWidth;
        mEndPoint.y = y * mHeight;

        return this;
    }

    public void moveToStart(Path path) {
        path.moveTo(mStartPoint.x, mStartPoint.y);
    }

    public void moveToCurrent(Path path) {
        path.moveTo(mCurrent.x, mCurrent.y);
    }

    public void operationToCurrent(Path path) {
        path.lineTo(mCurrent.x, mCurrent.y);
    }

    public PointTransformation addPoint(float width, float height) {
        return this;
    }
}
