/*
 * Reads a video resource id and a loop flag from the SplashVideoView styleable attributes at
 * construction. Two seconds after each attach to a window, it adds a new SplashVideoView child
 * configured with them. Without attributes, the id stays 0 and looping stays false.
 */
package com.priviza.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.priviza.android.splash.R;

public class VideoContainer extends FrameLayout {

    private int mVideoResId;
    private boolean mLooping;

    public VideoContainer(Context context) {
        super(context);
        init(context, null);
    }

    public VideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public VideoContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Attributes missing from the XML fall back to 0 and false; the finally block returns the
     * TypedArray even if a read throws.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplashVideoView);
            try {
                mVideoResId = a.getResourceId(R.styleable.SplashVideoView_video_id, 0);
                mLooping = a.getBoolean(R.styleable.SplashVideoView_loop, false);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The delay is 2000 ms, and each attach schedules one more child view.
        postDelayed(() -> {
            final SplashVideoView fakeSplashView = new SplashVideoView(getContext());
            addView(fakeSplashView);
            fakeSplashView.setLooping(mLooping);
            fakeSplashView.loadVideoFromResource(mVideoResId);
        }, 2000);
    }
}
