/*
 * Frame layout that builds a hidden delegate view by reflection from the class named in the value
 * attribute, passing its own context and attrs, and forwards clicks on its single visible child to
 * that delegate. The delegate is inserted at index 0 once inflation finishes, and if none was
 * created the whole container hides. Before forwarding, a click logs an analytics event carrying
 * the delegate's text and content description when an event id is set.
 */
package com.priviza.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priviza.android.R;
import com.priviza.android.analytics.AnalyticsLogger;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.MapDataAccessor;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.util.StringUtil;
import com.priviza.android.view.ViewUtil;

/**
 * Hosts a hidden delegate view created from the {@code value} attribute and forwards clicks
 * on its child to that delegate.
 */
public class DelegateButton extends FrameLayout {

    /**
     * Delegate created in init; null when the value attribute is missing or the instance could not
     * be made.
     */
    private View button;
    private String eventId;

    public DelegateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Circuitry, 0, 0);
        final String value;
        try {
            value = a.getString(R.styleable.Circuitry_value);
            eventId = a.getString(R.styleable.Circuitry_eventId);
        } finally {
            a.recycle();
        }
        if(value != null) {
            button = (View) AccessUtil.newInstance(value,
                    new Class[]{Context.class, AttributeSet.class},
                    new Object[]{context, attrs});
            if (button != null) {
                // Stays hidden, so it is reached only through performClick.
                button.setVisibility(GONE);
            }
        }
    }

    public View getDelegateButton() {
        return button;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (button != null) {
            addView(button, 0);
        } else {
            // Without a delegate a click has nothing to forward to, so the container hides.
            setVisibility(GONE);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The delegate plus one child make two, so a further add throws, and a layout with two
        // children fails when the delegate is added after inflation.
        if(getChildCount() == 2) {
            throw new IllegalStateException("Only 1 child allowed.");
        }
        super.addView(child, index, params);
        // Only the visible child gets the forwarding listener, so the delegate's own clicks do not
        // loop back.
        if(child != button) {
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (button != null) {
                        if(!TextUtils.isEmpty(eventId)) {
                            DataAccessor dataAccessor = new MapDataAccessor();
                            // The delegate's own description wins, and this container's
                            // description is used only when it is empty.
                            dataAccessor.put("ui.text", ViewUtil.extractText(button));
                            // A missing description is treated as empty so the fallback applies.
                            dataAccessor.put("ui.content_description", StringUtil.firstNonEmpty(button.getContentDescription() == null ? "" : button.getContentDescription().toString(), getContentDescription() == null ? "" : getContentDescription().toString()));
                            AnalyticsLogger.getInstance().logEvent(eventId, dataAccessor);
                        }
                        // The delegate reacts as if it had been tapped directly.
                        button.performClick();
                    }
                }
            });
        }
    }

}
