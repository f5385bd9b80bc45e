/*
 * Turns a radio group into a Collapsible whose collapsed form is an external Spinner listing the
 * same options. collapse() records each button's visibility, hides the buttons with GONE and
 * points the spinner at the checked button, and from then on every touch is intercepted. expand()
 * restores the recorded visibility. The adapter reads the current buttons directly, and picking a
 * spinner row checks the button whose view id the row carries.
 */
package com.priviza.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CollapsibleRadioGroup extends RadioGroup implements Collapsible {
    /**
     * Set only through setSpinner; collapse() skips spinner syncing while it is null.
     */
    private Spinner spinner;
    private boolean isCollapsed;
    private Rect expandBounds = new Rect();
    /**
     * Reused and zeroed on every getCollapsedBounds call.
     */
    private Rect rect = new Rect();
    private int spinnerItemLayout;
    /**
     * Visibility each button had before collapse(); expand() clears it.
     */
    private Map<View, Integer> savedVisibility = new HashMap<>();
    /**
     * Rows mirror the buttons live: the count is the child count, the label is the button text,
     * and the row id is the button's view id; each child must be a CompoundButton.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return getChildCount();
        }

        @Override
        public String getItem(int position) {
            CompoundButton rb = (CompoundButton) getChildAt(position);
            return rb.getText().toString();
        }

        @Override
        public long getItemId(int position) {
            View v = getChildAt(position);
            return v.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            // Recycled rows are reused; new ones inflate spinnerItemLayout, which must produce a
            // TextView.
            if (tv == null)
                tv = (TextView) LayoutInflater.from(getContext()).inflate(spinnerItemLayout, parent, false);
            tv.setText(getItem(position));
            return tv;
        }
    };
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The row id is a button's view id, so choosing row 2 checks the third button by its
            // id.
            check((int) id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public CollapsibleRadioGroup(Context context) {
        super(context);
        // Registering a listener makes the group clickable; the click itself does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public CollapsibleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering a listener makes the group clickable; the click itself does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once collapsed, every touch is intercepted, so the hidden buttons receive none.
        if (isCollapsed) {
            return true;
        } else return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void collapse() {
        if (!isCollapsed) {
            isCollapsed = true;
            expandBounds.set(0, 0, getWidth(), getHeight());
            for (int i = 0; i < getChildCount(); i++) {
                savedVisibility.put(getChildAt(i), getChildAt(i).getVisibility());
                getChildAt(i).setVisibility(GONE);
            }
            if (spinner != null) {
                // The listener is detached while the selection is set from the checked button,
                // then reattached. With no checked button the id is -1, no view is found and the
                // index passed is -1.
                spinner.setOnItemSelectedListener(null);
                spinner.setSelection(indexOfChild(findViewById(getCheckedRadioButtonId())));
                spinner.setOnItemSelectedListener(itemSelectedListener);
            }
        }
    }

    @Override
    public void expand() {
        if (isCollapsed) {
            isCollapsed = false;
            for (int i = 0; i < getChildCount(); i++) {
                Integer visibility = savedVisibility.get(getChildAt(i));
                // Buttons added while collapsed have no saved entry and become VISIBLE.
                getChildAt(i).setVisibility(visibility != null ? visibility : VISIBLE);
            }
            savedVisibility.clear();
        }
    }

    @Override
    public Rect getCollapsedBounds() {
        // Always empty, so CollapsibleGroup hides this group instead of placing it in the strip.
        rect.set(0, 0, 0, 0);
        return rect;
    }

    @Override
    public Rect getExpandedBounds() {
        return expandBounds;
    }

    /**
     * Called from CollapsibleGroup.onFinishInflate; the spinner takes the adapter at once, so its
     * rows follow the current buttons.
     */
    public void setSpinner(Spinner spinner, int spinnerItemLayout) {
        this.spinner = spinner;
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        this.spinnerItemLayout = spinnerItemLayout;
    }
}
