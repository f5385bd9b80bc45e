/*
 * Vertical menu item that shows an icon above a label and forwards taps on the whole item to the
 * subclass's onViewClick.
 */
package com.priviza.android.menu;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class MenuView extends LinearLayout
{
    private ImageView imageView;
    private TextView textView;

    public MenuView(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        setOrientation(VERTICAL);
        this.textView = new TextView(context);
        this.imageView = new ImageView(context);

        // The order views are added sets their stacking: the image goes first, so it sits above
        // the text.
        addView(imageView);
        addView(textView);
        // The listener is on the layout itself, so a tap anywhere in the item counts.
        setOnClickListener( (v) -> onViewClick());
    }

    public void setText(String text)
    {
        textView.setText(text);
    }

    public void setIconResource(int resource)
    {
        imageView.setImageResource(resource);
    }

    protected abstract void onViewClick();
}
