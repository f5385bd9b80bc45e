/*
 * Vertical ScrollView that claims every touch event while still letting the base class scroll, and
 * that can also be moved by external position updates. setImagePosWithDeviceRotation turns
 * successive absolute positions into relative scrolls, remembering the last position in oldY.
 */
package com.norverix.android.viewfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that consumes all touch events and can be scrolled by device rotation
 */

public class VerticalVRScrollView  extends ScrollView {


    int width;
    int height;

    int deviceWidth;
    private int oldY=0;


    public VerticalVRScrollView(Context context) {
        super(context);
        init(context);
    }

    public VerticalVRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalVRScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public void init(Context context) {
        deviceWidth=context.getResources().getDisplayMetrics().widthPixels;
    }


    public void setWidth(int width){
        this.width=width;
    }
    public void setHeight(int height){
        this.height=height;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base class still handles the event, but returning true claims the whole gesture even
        // when it does not.
        super.onTouchEvent(ev);

        return true;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    // Scrolls by the change in position since the previous call
    public void setImagePosWithDeviceRotation(int pos){
        // Adds the change since the previous position to the current scroll: with oldY 0, pos 30
        // and scrollY 100, it scrolls to 130 and stores 30. The first call measures from 0.
        scrollTo(0,pos-oldY+getScrollY());
        oldY=pos;
    }


}
