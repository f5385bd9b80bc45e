/*
 * Binds a row's audio file name to an inline player. onBind resolves the name to a raw resource,
 * creates a MediaPlayer for it and wires the play, pause, 10-second skip and seek bar controls.
 * The player is held in a field, so one binder drives one player at a time; each bind releases the
 * previous player, and detaching the view releases it too. While playing, the updateSeekBar
 * runnable reposts itself on the main-thread handler every second to move the seek bar and the
 * current time. The seek bar counts whole seconds, while the player works in milliseconds.
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priviza.android.bind.Binder;
import com.priviza.android.model.ViewInfo;
import com.norverix.android.R;

import java.util.concurrent.TimeUnit;

public class AudioPlayerBinder implements Binder<LinearLayout> {
    MediaPlayer mediaPlayer;
    /**
     * Uses the main looper so seek bar updates run on the UI thread, whichever thread posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    ImageButton rewind, rewind10Second, play, pause, forwand10Second, forwand;
    TextView currentTime, endTime;
    SeekBar seekBar;
    boolean rewindDown, forwardDown;

    @Override
    public boolean onBind(LinearLayout view, ViewInfo info, Cursor cursor) {


        String audioFile = cursor.getString(cursor.getColumnIndex(info.getName()));

        // An empty value or the text "[]" means no audio and hides the whole player.
        if (!TextUtils.isEmpty(audioFile) && !audioFile.equals("[]")) {
            view.setVisibility(View.VISIBLE);

            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Releasing on detach frees the player when the row leaves the window; the
                    // next bind creates a new one.
                    doRelease();
                }
            });
            view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // Pauses whenever the window loses focus. Regaining focus does not resume
                    // playback.
                    if (!hasFocus) {
                        doPauseAction();
                    }
                }
            });
            rewind = (ImageButton) view.findViewById(R.id.rewind);
            rewind10Second = (ImageButton) view.findViewById(R.id.rewind10Second);
            play = (ImageButton) view.findViewById(R.id.play);
            pause = (ImageButton) view.findViewById(R.id.pause);
            forwand10Second = (ImageButton) view.findViewById(R.id.forwand10Second);
            forwand = (ImageButton) view.findViewById(R.id.forward);
            seekBar = (SeekBar) view.findViewById(R.id.seekBar);
            currentTime = (TextView) view.findViewById(R.id.currentTime);
            endTime = (TextView) view.findViewById(R.id.endTime);


            currentTime.setText("00:00");
            endTime.setText("00:00");

            // The audio file is bundled as a raw resource named after the file without its extension
            audioFile = audioFile.replace(".mp3", "");
            // getIdentifier returns 0 when no raw resource has that name. The replace drops every
            // ".mp3" occurrence, so "intro.mp3" looks up raw/intro.
            int resourceId = view.getContext().getResources().getIdentifier(audioFile, "raw", view.getContext().getPackageName());

            // Releases the player from an earlier bind before the field is overwritten.
            doRelease();
            // A resource id of 0 or a failed create leaves mediaPlayer null. The view is then
            // hidden and onBind returns before any listener is set.
            mediaPlayer = resourceId == 0 ? null : MediaPlayer.create(view.getContext(), resourceId);
            if (mediaPlayer == null) {
                view.setVisibility(View.GONE);
                return true;
            }
            endTime.setText(getTimeString(mediaPlayer.getDuration()));
            // The seek bar range is whole seconds. A 27,500 ms track gives a max of 27, so
            // dragging reaches at most 27,000 ms.
            seekBar.setMax(mediaPlayer.getDuration() / 1000);


            // A partial wake lock keeps the CPU running while the screen is off, so playback
            // continues.
            mediaPlayer.setWakeMode(view.getContext().getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After the track ends, isPlaying is false, so the play button shows again.
                    updatePlayAndPauseButton();

                }
            });

            play.setOnClickListener(view1 -> doPlayAction());
            pause.setOnClickListener(view1 -> doPauseAction());
            rewind10Second.setOnClickListener(view1 -> doRewind10SecondAction());
            forwand10Second.setOnClickListener(view1 -> doForwand10SecondAction());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {

                }
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mediaPlayer != null && fromUser) {
                        // Only user drags seek. Progress set by displayCurrentPosition has
                        // fromUser false, so the update loop does not seek. Progress 12 seeks to
                        // 12,000 ms.
                        mediaPlayer.seekTo(progress * 1000);
                        displayCurrentPosition();
                    }

                }
            });

        } else {
            view.setVisibility(View.GONE);
        }


        return true;
    }

    private void displayCurrentPosition() {
        if (mediaPlayer != null) {
            int currentPos = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(currentPos / 1000);
            currentTime.setText(getTimeString(currentPos));
        }

    }

    private void doRelease() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void doPlayAction() {

        // Pressing play while already playing is ignored, which also avoids starting a second
        // updateSeekBar loop.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            updatePlayAndPauseButton();
            //Make sure you update Seekbar on UI thread
            handler.post(updateSeekBar);
        }
    }

    private void doPauseAction() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayAndPauseButton();
        }
    }

    private void doForwand10SecondAction() {
        if (mediaPlayer != null) {
            // Clamped to the duration: at 20,000 ms of a 27,000 ms track, 30,000 becomes 27,000.
            int currentPosition = mediaPlayer.getCurrentPosition() + 10000;
            if (currentPosition > mediaPlayer.getDuration()) {
                currentPosition = mediaPlayer.getDuration();
            }
            mediaPlayer.seekTo(currentPosition);
            displayCurrentPosition();
        }
    }
    private void doRewind10SecondAction() {
        if (mediaPlayer != null) {
            // Clamped at zero: from 4,000 ms, the result -6,000 becomes 0.
            int currentPosition = mediaPlayer.getCurrentPosition() - 10000;
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            mediaPlayer.seekTo(currentPosition);
            displayCurrentPosition();
        }
    }

    /**
     * Needs a non-null mediaPlayer. Callers reach it only after a null check or from the player's
     * completion listener.
     */
    private void updatePlayAndPauseButton() {
        play.setVisibility(mediaPlayer.isPlaying()?View.GONE:View.VISIBLE);
        pause.setVisibility(mediaPlayer.isPlaying()?View.VISIBLE:View.GONE);
    }


    /**
     * Formats as mm:ss from the whole minutes and the seconds left over. For example, 125,000 ms
     * gives 2 minutes and 125 - 120 = 5 seconds, "02:05". Minutes above 99 print with more digits.
     */
    private String getTimeString(int millis) {
        StringBuffer buf = new StringBuffer();

        buf
                .append(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millis)))
                .append(":")
                .append(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));


        return buf.toString();
    }

    /**
     * Reposts itself every 1000 ms only while playing, so the loop ends on pause, completion or
     * release and is restarted by doPlayAction.
     */
    Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                displayCurrentPosition();
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }

        }
    };
}
