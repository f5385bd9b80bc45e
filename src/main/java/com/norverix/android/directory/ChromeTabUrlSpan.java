/*
 * A link span whose click opens its URL in a Custom Tab instead of using URLSpan's own click
 * handling; the CREATOR and the Parcel constructor let the span be rebuilt from a Parcel as this
 * same subclass.
 */
package com.norverix.android.directory;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.customtabs.CustomTabsIntent;
import android.text.style.URLSpan;
import android.view.View;

public class ChromeTabUrlSpan extends URLSpan {

    public static final Parcelable.Creator<ChromeTabUrlSpan> CREATOR = new Parcelable.Creator<ChromeTabUrlSpan>() {
        public ChromeTabUrlSpan createFromParcel(Parcel in) {
            return new ChromeTabUrlSpan(in);
        }

        public ChromeTabUrlSpan[] newArray(int size) {
            return new ChromeTabUrlSpan[size];
        }
    };

    public ChromeTabUrlSpan(String url) {
        super(url);
    }

    public ChromeTabUrlSpan(Parcel p) {
        super(p);
    }

    @Override
    public void onClick(View widget) {
        // The URL is either the one given to the constructor or the one restored from the Parcel.
        String url = getURL();
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(widget.getContext(), Uri.parse(url));
    }
}
