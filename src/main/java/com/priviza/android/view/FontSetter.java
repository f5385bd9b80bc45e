/*
 * Applies typefaces to every TextView in a view tree, taking the font from an asset name, a font
 * resource, or a name stored in each view's tag. The name and resource variants load one Typeface,
 * swallow loading failures, and hand it to the recursive Typeface variant. setFontUsingTag loads a
 * font for each tagged TextView, then has AccessibilityGateway process the same view.
 */
package com.priviza.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontSetter {


    public static Typeface createTypeface(Context context, String fontName) {
        // Names are relative to the assets fonts folder, so "title.ttf" loads fonts/title.ttf.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    public static void setFont(View view, String fontName) {
        Typeface typeface = null;
        try {
            typeface = createTypeface(view.getContext(), fontName);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // A failed load leaves the tree untouched rather than clearing its fonts.
        if (typeface != null) {
            setFont(view, typeface);
        }
    }

    public static void setFont(View view, int resId) {
        Typeface typeface = null;
        try {
            typeface = ResourcesCompat.getFont(view.getContext(), resId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (typeface != null) {
            setFont(view, typeface);
        }
    }

    /**
     * Only TextView leaves, including subclasses, are changed; other leaf views are skipped.
     */
    public static void setFont(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setFont(viewGroup.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }


    public static void setFontUsingTag(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (Integer i = 0; i < viewGroup.getChildCount(); i++) {
                setFontUsingTag(viewGroup.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The tag must be null or a String; a tag of any other type makes this cast throw
            // outside the try.
            String font = (String) textView.getTag();
            if (font != null) {
                try {
                    Typeface typeface = createTypeface(view.getContext(), font);
                    textView.setTypeface(typeface);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // Runs for every view visited, groups included, after that view's own font step.
        AccessibilityGateway.getInstance().setContentDescriptionUsingTag(view);
    }

}
