/*
 * Click handler that finds the Activity behind the clicked view's context and acts as if back were
 * pressed.
 */
package com.norverix.android.directory;

import android.app.Activity;
import android.view.View;

import com.priviza.android.util.ContextUtil;

public class DirectoryBackListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Activity activity = ContextUtil.getActivity(v.getContext());
        activity.onBackPressed();
    }
}
