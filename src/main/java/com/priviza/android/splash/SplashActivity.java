/*
 * Shows a full-screen splash configured entirely by the activity's manifest meta-data, then opens
 * the next activity after a delay. onCreate optionally creates a PreLoader by class name, sets the
 * layout, and starts the dismiss timer either at once or after Specs binds a spec resource. The
 * timer does not wait for the PreLoader.
 */
package com.priviza.android.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.priviza.android.parse.Specs;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.util.AppUtil;

public class SplashActivity extends AppCompatActivity {

    public static final String KEY_LAYOUT = "com.priviza.layout";
    public static final String KEY_DURATION = "com.priviza.splash.duration";
    public static final String KEY_NEXT_ACTIVITY = "com.priviza.splash.next_activity";
    public static final String KEY_LOADER = "com.priviza.splash.loader";
    public static final String KEY_BEHAVIOR = "com.priviza.behavior";
    /**
     * With the Bundle.EMPTY default, missing keys read as null or 0 when no meta-data resolves.
     */
    private Bundle metaData = Bundle.EMPTY;
    final PreLoaderCallbacks callbacks = () -> {

    };
    PreLoader preLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        resolveMetaDataIfNecessary();
        String loader = metaData.getString(KEY_LOADER);
        if (!TextUtils.isEmpty(loader)) {
            preLoader = (PreLoader)AccessUtil.newInstance(loader);
            preLoader.onAppLoadStarted(this, callbacks);
        }
        setContentView(metaData.getInt(KEY_LAYOUT));
        int specResId = metaData.getInt("com.priviza.spec_res_id");
        if (specResId != 0) {
            Specs.asyncBindActivity(this, specResId, layout -> {
                startDismissTimer();
            });
        } else {
            startDismissTimer();
        }
    }

    private void startDismissTimer() {
        // A missing duration reads as 0, so the switch is posted with no delay; the value is in
        // milliseconds.
        long duration = metaData.getInt(SplashActivity.KEY_DURATION);
        new Handler().postDelayed(() -> {
            try {
                startActivity(new Intent(this, Class.forName(metaData.getString(KEY_NEXT_ACTIVITY))));
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }, duration);
    }

    boolean resolveMetaDataIfNecessary() {
        // Looks up meta-data only while none is held, and keeps the empty bundle when the manifest
        // entry has none; returns whether any meta-data is now present.
        if (metaData.isEmpty()) {
            try {
                Bundle resolvedMetadata = AppUtil.getActivityInfo(this, getComponentName()).metaData;
                if (resolvedMetadata != null) {
                    metaData = resolvedMetadata;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return !metaData.isEmpty();
    }
}
