/*
 * Renders the HTML in the ViewInfo's column into the TextView and makes its links tappable. It
 * then swaps each web link for a ChromeTabUrlSpan over the same range.
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.priviza.android.bind.Binder;
import com.priviza.android.model.ViewInfo;
import com.norverix.android.directory.ChromeTabUrlSpan;

public class HtmlBinder implements Binder<TextView> {
        @Override
        public boolean onBind(TextView view, ViewInfo viewInfo, Cursor cursor) {
            view.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex(viewInfo.getName()))));
            // LinkMovementMethod is what lets taps on the spans reach the click handlers.
            view.setMovementMethod(LinkMovementMethod.getInstance());

            if (view.getText() instanceof Spannable) {
                Spannable text = (Spannable) view.getText();
                URLSpan[] urls = text.getSpans(0, view.length(), URLSpan.class); //Just get all the URL spans
                // Each span is removed first, and only URLs containing "http" are put back as
                // ChromeTabUrlSpan with the original start and end. For example, a "mailto:" link
                // ends up as plain text.
                for (int i = urls.length - 1; i >= 0; i--) { //And replace them with our override
                    URLSpan span = urls[i];
                    int start = text.getSpanStart(span);
                    int end = text.getSpanEnd(span);
                    text.removeSpan(span);
                    if (span.getURL().contains("http") || span.getURL().contains("https")){
                        text.setSpan(new ChromeTabUrlSpan(span.getURL()), start, end,
                               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return true;
        }
    }
