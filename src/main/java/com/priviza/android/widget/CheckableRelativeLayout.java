/*
 * A RelativeLayout that works as one checkable item. It takes every touch, toggles its own checked
 * state on click, and mirrors that state to its single CompoundButton child. It can also collapse
 * to one child chosen in XML: it hides the other children, remembers their visibility for expand,
 * and draws a translucent overlay while it is collapsed and unchecked. A CompoundButton child must
 * be added before setChecked, toggle or drawing run.
 */
package com.priviza.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviza.android.R;

import java.util.HashMap;
import java.util.Map;

public class CheckableRelativeLayout extends RelativeLayout implements Collapsible, Checkable {
    /**
     * Holds the caller's click listener, because the listener on super is kept for the internal
     * toggle.
     */
    private OnClickListener listener;

    public CheckableRelativeLayout(Context context) {
        super(context);
        // Toggles before calling the caller's listener, so the listener already sees the new
        // checked state.
        super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
				if ( listener != null ) listener.onClick(v);
				invalidate();
			}
		});
        // ARGB white with alpha 0xAA, so the overlay dims the children without hiding them.
        paint.setColor(0xAAFFFFFF);
        init(context, null);
    }

    /**
     * Does not replace the internal toggle listener; the new listener is called after each toggle.
     */
    @Override
	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
				if ( listener != null ) listener.onClick(v);
				invalidate();
			}
		});
        paint.setColor(0xAAFFFFFF);
        init(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
				if ( listener != null ) listener.onClick(v);
				invalidate();
			}
		});
        paint.setColor(0xAAFFFFFF);
        init(context, attrs);
    }
    
    @TargetApi(21)
	public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle, int defRes) {
    	super(context, attrs, defStyle, defRes);
        super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
    			toggle();
    			if ( listener != null ) listener.onClick(v);
    			invalidate();
    		}
    	});
    	paint.setColor(0xAAFFFFFF);
    	init(context, attrs);
    }
    
    Rect expandBounds = new Rect();
    Rect collapsedBounds = new Rect();
    private boolean isCollapsed;
    /**
     * Zero when the attribute is absent; getCollapsedBounds treats that as having no collapsed
     * view.
     */
    private int collapsedViewId;
    Paint paint = new Paint();
    /**
     * Visibility of each hidden child at collapse time, so expand can restore it.
     */
    private final Map<View, Integer> savedVisibility = new HashMap<View, Integer>();
    
    private void init( Context context, AttributeSet attrs ) {
    	TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckableRelativeLayout, 0, 0);
    	try {
    		collapsedViewId = a.getResourceId(R.styleable.CheckableRelativeLayout_collapsedView, 0);
    	} finally {
    		a.recycle();
    	}
    }
    
	@Override public void collapse() {
		if ( !isCollapsed ) {
			isCollapsed = true;
			// The full size is recorded before anything is hidden, for getExpandedBounds.
			expandBounds.set(0, 0, getWidth(), getHeight());
			for ( int i = 0; i < getChildCount(); i++ ) {
				View child = getChildAt(i);
				// INVISIBLE keeps each hidden child's layout space, and GONE children stay GONE.
				if ( child.getId() != collapsedViewId ) {
					savedVisibility.put(child, child.getVisibility());
					if ( child.getVisibility() != View.GONE ) child.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override public void expand() {
		if ( isCollapsed ) {
			isCollapsed = false;
			for ( int i = 0; i < getChildCount(); i++ ) {
				View child = getChildAt(i);
				Integer visibility = savedVisibility.get(child);
				// Children that are not in the map, such as the collapsed view or ones added while
				// collapsed, become VISIBLE.
				child.setVisibility(visibility != null ? visibility : View.VISIBLE);
			}
			savedVisibility.clear();
		}
	}

	@Override public Rect getCollapsedBounds() {
		// The parent must supply MarginLayoutParams, or this cast throws.
		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
		if ( collapsedViewId > 0 ) {
			View collapsedView = findViewById(collapsedViewId);
			// For a view 100 wide with margins 8+8 and padding 4+4, the width is 124; the height
			// is built the same way.
			collapsedBounds.set(0, 0,
					collapsedView.getWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin + getPaddingLeft() + getPaddingRight(),
					collapsedView.getHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin + getPaddingBottom() + getPaddingTop()
			);
		} else {
			// With no collapsed view the width is zero and the height is the full height plus the
			// vertical margins.
			collapsedBounds.set(0, 0, 0, getHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin);
		}
		return collapsedBounds;
	}    
    
	@Override public Rect getExpandedBounds() {
		return expandBounds;
	}
	
	@Override protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so that it covers them.
		if ( !button.isChecked() && isCollapsed ) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
	}
	
	private CompoundButton button;

	@Override public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		// Only one CompoundButton may be added through this overload; a second one throws.
		if ( child instanceof CompoundButton ) {
			if ( button != null )
				throw new RuntimeException("Compound button already set.");
			else {
				button = (CompoundButton)child;
			}
		}
	}

	public void setText(String text) {
		// Looks through all descendants, not only direct children.
		View child = findViewById(R.id.text);
		if ( child instanceof TextView )
			((TextView)child).setText(text);
	}
	
	public TextView getTextView() {
		View child = findViewById(R.id.text);
		if ( child instanceof TextView ) {
			return (TextView)child;
		} else return null;
	}
	private boolean checked;

	@Override public boolean isChecked() {
		return checked;
	}

	@Override public void setChecked(boolean checked) {
		// Also sets the selected state, so selector drawables follow the check.
		if ( checked != this.checked ) {
			this.checked = checked;
			button.setChecked(this.checked);
			setSelected(checked);
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming every event keeps touches away from the children, so clicks reach this layout's
		// toggle listener and not the button.
		return true;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
