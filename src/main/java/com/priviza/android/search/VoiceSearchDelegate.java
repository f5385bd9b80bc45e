package com.priviza.android.search;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.speech.RecognizerIntent;

import com.priviza.android.logging.Logger;

import java.lang.ref.WeakReference;

/**
 * Starts the speech recognizer and has it forward the spoken query to the activity as an
 * ACTION_SEARCH intent, which reaches onNewIntent and CoreUXSearchFragment.handleIntentIfNecessary.
 */
public class VoiceSearchDelegate {

    private WeakReference<Activity> activity = new WeakReference<>(null);

    public void setupVoice(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Does nothing when the activity is gone; a device without a recognizer is only logged.
     */
    public void onVoiceClicked() {
        Activity a = activity.get();
        if (a == null) {
            return;
        }
        Intent queryIntent = new Intent(Intent.ACTION_SEARCH)
                .setComponent(a.getComponentName())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Mutable, because the recognizer adds its results to this intent.
        int flags = PendingIntent.FLAG_ONE_SHOT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        PendingIntent pending = PendingIntent.getActivity(a, 0, queryIntent, flags);
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, a.getPackageName())
                .putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, pending);
        try {
            a.startActivity(voiceIntent);
        } catch (ActivityNotFoundException e) {
            Logger.getGlobal().log("No speech recognizer for voice search", e);
        }
    }
}
