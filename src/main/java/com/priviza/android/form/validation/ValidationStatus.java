/*
 * Immutable pairing of a message with an index. The factory colors the whole message with one
 * foreground color unless the message already has one.
 */
package com.priviza.android.form.validation;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class ValidationStatus
{
    private final CharSequence message;
    private final int index;

    public ValidationStatus( CharSequence message, int index )
    {
        this.message = message;
        this.index = index;
    }

    public static ValidationStatus of( CharSequence message, int colorResId, int index )
    {
        SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(message);

        if (message.length() > 0 ) {
            // Any existing foreground color span keeps the text's own coloring, and an empty
            // message gets no span at all.
            ForegroundColorSpan[] spans = spannable.getSpans(0, message.length(), ForegroundColorSpan.class);
            if ( spans.length == 0 )
            {
                // colorResId is handed to the span as its color value. The inclusive flags extend
                // the color to text inserted at either end.
                spannable.setSpan(new ForegroundColorSpan(colorResId), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

         return new ValidationStatus(spannable, index);
    }

    public CharSequence getMessage()
    {
        return message;
    }

    public int getIndex()
    {
        return index;
    }
}
