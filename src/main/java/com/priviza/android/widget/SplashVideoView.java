package com.priviza.android.widget;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays a raw video resource as soon as it is prepared, optionally looping.
 */
public class SplashVideoView extends VideoView {

    private boolean looping;

    public SplashVideoView(Context context) {
        super(context);
        setOnPreparedListener(mp -> mp.setLooping(looping));
    }

    /**
     * Applied when the video is prepared, so it may be set before loading.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * A resource id of 0 (no video_id attribute) loads nothing.
     */
    public void loadVideoFromResource(int resId) {
        if (resId == 0) {
            return;
        }
        setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId));
        start();
    }
}
