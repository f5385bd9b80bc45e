/*
 * Click listener that starts an activity for a stored link, using ACTION_VIEW unless another
 * action is given, after first running an optional chained listener.
 */
package com.priviza.android.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class LaunchLinkListener implements View.OnClickListener {

    private View.OnClickListener mListener;
    private String mAction = Intent.ACTION_VIEW;
    private String mLink;

    public LaunchLinkListener(String link) {
        this.mLink = link;
    }

    public LaunchLinkListener(String link, String action) {
        this.mLink = link;
        this.mAction = action;
    }

    public LaunchLinkListener setListener(View.OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The extra listener runs before the intent is sent, so it still runs even if starting the
        // activity throws.
        if (this.mListener != null) {
            this.mListener.onClick(v);
        }
        Intent webintent = new Intent();
        webintent.setType("text/plain");
        webintent.setData(Uri.parse(mLink));
        webintent.setAction(mAction);
        // Throws ActivityNotFoundException when no installed app handles the action and link.
        v.getContext().startActivity(webintent);
    }
}
