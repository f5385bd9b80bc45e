/*
 * Implements a vertical layout that collapses into a short strip and expands back, with children
 * that follow the same Collapsible contract collapsing recursively. collapse() records the full
 * size and asks each Collapsible child to collapse. It lines up children with a nonzero collapsed
 * area left to right in the strip, hides the rest, and slides the whole group up so only
 * offsetHeight pixels stay showing. expand() restores the saved layout params and animates the
 * children back into a column. onMeasure and getCollapsedBounds keep sizes consistent while
 * collapsed, and a Spinner collapsedView is wired to the CollapsibleRadioGroup child so it can
 * list that group's options while the group is hidden.
 */
package com.priviza.android.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.priviza.android.R;

import java.util.HashMap;
import java.util.Map;

public class CollapsibleGroup extends LinearLayout implements Collapsible {
    /**
     * Created in every constructor; it only sees events while enableCollapseButton is true,
     * because both touch handlers short-circuit on that flag.
     */
    GestureDetector detector;
    /**
     * Guards collapse() and expand() so repeated calls do nothing; it also switches onMeasure to
     * the saved sizes.
     */
    private boolean isCollapsed;
    /**
     * Resource id from the collapsedView attribute, 0 when absent; onFinishInflate resolves it
     * into collapsedView only when it is positive.
     */
    private int collapsedViewId;
    private boolean enableCollapseButton;
    /**
     * Layout resource passed on to the radio group for its spinner rows.
     */
    private int spinnerItemLayout;
     /**
      * Child shown only while collapsed; collapse() takes the strip height from its minimum
      * height, and expand() hides it with GONE.
      */
     View collapsedView;
     /**
      * Cache for getCollapsedBounds, computed on the first call and never reset, so later changes
      * to the children are not reflected.
      */
     Rect rect;
    /**
     * Recorded only by the two-argument addView.
     */
    private CollapsibleRadioGroup collapsibleRadioGroup;
    /**
     * Original layout params per child, restored by expand() after collapse() replaces them with
     * WRAP_CONTENT.
     */
    private Map<View, ViewGroup.LayoutParams> paramsMap = new HashMap<>();
    /**
     * Paint for the corner circle; it is transparent, so the circle leaves no visible mark unless
     * its color is changed.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Full width and height captured at the start of collapse(); getExpandedBounds and the
     * top-level branch of onMeasure report it.
     */
    private Rect expandBounds = new Rect();
    /**
     * Shared by every animation started in collapse() and expand(): clipping is turned off before
     * children move outside the bounds, and any of these animations turns it back on when it ends.
     */
    Animator.AnimatorListener clipParentListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setClipChildren(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
     /**
      * Collapsed height including padding, set only when some Collapsible child has a nonzero
      * collapsed area or collapsedView is set. Otherwise it keeps its last value, starting at 0.
      */
     int offsetHeight;

    /**
     * Each constructor builds the same corner gesture detector before reading attributes; the four
     * differ only in their super call.
     */
    public CollapsibleGroup(Context context) {
        super(context);
        paint.setColor(Color.TRANSPARENT);
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The corner is the bottom-right 140-pixel square: in a 1080 by 600 view, a tap
                // counts when x > 940 and y > 460. It flips the state and consumes the tap, while
                // taps elsewhere return false.
                boolean inCollapseButton = e.getX() > getWidth() - 140 && e.getY() > getHeight() - 140;
                if (inCollapseButton) {
                    if (isCollapsed) {
                        expand();
                    } else {
                        collapse();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the change since the previous scroll event, positive when the
                // finger moves up. Below 35 (any downward drag or a small upward one) expands,
                // above 150 collapses, and values in between change nothing, but the scroll is
                // consumed either way.
                if (distanceY < 35) {
                    expand();
                } else if (distanceY > 150) {
                    collapse();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Only a press inside the same corner square claims the down event; elsewhere the
                // detector reports false.
                return e.getX() > getWidth() - 140 && e.getY() > getHeight() - 140;
            }
        });
        init(context, null);
    }

    public CollapsibleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.TRANSPARENT);
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                boolean inCollapseButton = e.getX() > getWidth() - 140 && e.getY() > getHeight() - 140;
                if (inCollapseButton) {
                    if (isCollapsed) {
                        expand();
                    } else {
                        collapse();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (distanceY < 35) {
                    expand();
                } else if (distanceY > 150) {
                    collapse();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return e.getX() > getWidth() - 140 && e.getY() > getHeight() - 140;
            }
        });
        init(context, attrs);
    }

    public CollapsibleGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.TRANSPARENT);
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                boolean inCollapseButton = e.getX() > getWidth() - 140 && e.getY() > getHeight() - 140;
                if (inCollapseButton) {
                    if (isCollapsed) {
                        expand();
                    } else {
                        collapse();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (distanceY < 35) {
                    expand();
                } else if (distanceY > 150) {
                    collapse();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return e.getX() > getWidth() - 140 && e.getY() > getHeight() - 140;
            }
        });
        init(context, attrs);
    }

    public CollapsibleGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint.setColor(Color.TRANSPARENT);
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                boolean inCollapseButton = e.getX() > getWidth() - 140 && e.getY() > getHeight() - 140;
                if (inCollapseButton) {
                    if (isCollapsed) {
                        expand();
                    } else {
                        collapse();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (distanceY < 35) {
                    expand();
                } else if (distanceY > 150) {
                    collapse();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return e.getX() > getWidth() - 140 && e.getY() > getHeight() - 140;
            }
        });
        init(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the button disabled the detector never runs; when it does consume an event here,
        // the group takes the gesture away from its children.
        return enableCollapseButton && detector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same gate as interception; events the detector leaves fall through to LinearLayout's
        // handling.
        return enableCollapseButton && detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn only for a top-level group, over the corner square: the centre is 70 pixels in
        // from the right and bottom edges, with radius 70.
        if (!(getParent() instanceof Collapsible))
            canvas.drawCircle(getWidth() - 70, getHeight() - 70, 70, paint);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // expand() needs an entry for every child. The indexed overload below records it too.
        paramsMap.put(child, params);
        if (child instanceof CollapsibleRadioGroup)
            collapsibleRadioGroup = (CollapsibleRadioGroup) child;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Also reached for children added with an explicit index; a second put for the same child
        // just overwrites the first.
        paramsMap.put(child, params);
    }

    @Override
    public void collapse() {
        if (!isCollapsed) {
            // Captured before anything changes, so expand() and onMeasure can still use the full
            // size.
            expandBounds.set(0, 0, getWidth(), getHeight());
            isCollapsed = true;
            int x = getPaddingLeft();
            boolean hasCollapsibleParent = getParent() instanceof Collapsible;
            // Tallest collapsed height among Collapsible children; a collapsedView, if present,
            // overrides it with its own minimum height.
            int maxHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof Collapsible) {
                    Rect collapsedBounds = ((Collapsible) v).getCollapsedBounds();
                    if (maxHeight < collapsedBounds.height()) maxHeight = collapsedBounds.height();
                }
            }
            if (collapsedView != null) {
                collapsedView.setVisibility(VISIBLE);
                maxHeight = collapsedView.getMinimumHeight();
            }
            // Example: maxHeight 80 with 10 pixels of top and bottom padding gives collapsedHeight
            // 100.
            int collapsedHeight = maxHeight + getPaddingTop() + getPaddingBottom();
            if (collapsedView != null) offsetHeight = collapsedHeight;
            setClipChildren(false);
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof Collapsible) {
                    Collapsible c = (Collapsible) v;
                    // The child collapses first, so the bounds read next reflect its collapsed
                    // state.
                    c.collapse();
                    Rect collapsedBounds = c.getCollapsedBounds();
                    // A zero width or height, which CollapsibleRadioGroup always reports, hides
                    // the child instead of placing it in the strip.
                    if (collapsedBounds.height() * collapsedBounds.width() != 0) {
                        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        offsetHeight = collapsedHeight;
                        // A nested group places children at its top padding, while a top-level
                        // group places them in a strip at the bottom. For example, height 600,
                        // collapsedHeight 100 and bottom padding 10 give y 490.
                        int newY = hasCollapsibleParent ? getPaddingTop() : getHeight() - collapsedHeight - getPaddingBottom();
                        v.animate().y(newY).x(x).setListener(clipParentListener);
                        // The next child starts to the right of this one: a top-level group
                        // advances by the child's current width unless the child is itself a
                        // group, in which case the collapsed width is used.
                        x += !hasCollapsibleParent && !(v instanceof CollapsibleGroup) ? v.getWidth() : collapsedBounds.width();
                    } else {
                        v.setVisibility(INVISIBLE);
                    }
                } else if (v != collapsedView)
                    v.setVisibility(GONE);
            }
            // Moves the group so its bottom edge sits at offsetHeight; height 600 and offsetHeight
            // 100 give y -500.
            animate().setListener(clipParentListener).y(offsetHeight - getHeight());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resolved here because the view can only be found once the children are inflated; a
        // Spinner is linked only if addView has recorded a CollapsibleRadioGroup.
        if (collapsedViewId > 0) {
            collapsedView = findViewById(collapsedViewId);
            if (collapsedView instanceof Spinner && collapsibleRadioGroup != null) {
                collapsibleRadioGroup.setSpinner((Spinner) collapsedView, spinnerItemLayout);
            }
        }
    }

    @Override
    public void expand() {
        if (isCollapsed) {
            isCollapsed = false;
            boolean hasCollapsibleParent = getParent() instanceof Collapsible;
            if (collapsedView != null) collapsedView.setVisibility(GONE);
            int y = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                // Every child needs a recorded entry with LinearLayout margins; a child without
                // one makes the margin reads below fail.
                LinearLayout.LayoutParams layoutParams = (LayoutParams) paramsMap.get(v);
                v.setLayoutParams(layoutParams);
                // y walks down the column: the top margin, then the child's height, then its
                // bottom margin.
                y += layoutParams.topMargin;
                if (v instanceof Collapsible) {
                    Collapsible c = (Collapsible) v;
                    c.expand();
                    v.setVisibility(VISIBLE);
                    // Uses the size saved by the child's own collapse(), since its current
                    // measured size may still be the collapsed one.
                    Rect targetBounds = c.getExpandedBounds();
                    v.animate().y(y).x(getPaddingLeft() + layoutParams.leftMargin).setListener(clipParentListener).start();
                    y += targetBounds.height() + layoutParams.bottomMargin;
                } else if (collapsedView != v) {
                    v.setVisibility(VISIBLE);
                    // Non-collapsible children were set to GONE, so getHeight() is the size they
                    // last laid out with.
                    y += v.getHeight() + layoutParams.bottomMargin;
                }
            }
            // Only a top-level group animates its own translation back to 0; a nested group is
            // repositioned by its parent's expand().
            if (!hasCollapsibleParent) animate().setListener(clipParentListener).translationY(0).start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While collapsed, the size LinearLayout measured is overridden. A nested group reports
        // its collapsed bounds so its parent can fit it into the strip, and a top-level group
        // keeps the full size captured in collapse().
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isCollapsed) {
            if (getParent() instanceof Collapsible) {
                Rect cb = getCollapsedBounds();
                setMeasuredDimension(cb.width(), cb.height());
            } else {
                setMeasuredDimension(expandBounds.width(), expandBounds.height());
            }
        }
    }

    @Override
    public Rect getCollapsedBounds() {
        if (rect == null) {
            rect = new Rect();
            // Needs margin layout params, so the group must already be attached to a parent.
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            // Starts from padding plus margins in each direction; child widths add to the width,
            // while a taller child replaces the height outright instead of adding to it.
            rect.right = getPaddingRight() + getPaddingLeft() + layoutParams.leftMargin + layoutParams.rightMargin;
            rect.bottom = getPaddingBottom() + getPaddingTop() + layoutParams.topMargin + layoutParams.bottomMargin;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof Collapsible) {
                    Rect collapsedBounds = ((Collapsible) v).getCollapsedBounds();
                    rect.right += collapsedBounds.width();
                    // Example: paddings of 8 give 16 by 16, and children of 40x30 and 60x20 then
                    // make it 116 wide and 30 high.
                    if (collapsedBounds.height() > rect.height()) {
                        rect.bottom = collapsedBounds.height();
                    }
                } else if (collapsedView == v) {
                    // A collapsedView overrides both dimensions with its minimum size, discarding
                    // whatever earlier children added.
                    rect.bottom = collapsedView.getMinimumHeight();
                    rect.right = collapsedView.getMinimumWidth();
                }
            }
        }

        return rect;
    }

    @Override
    public Rect getExpandedBounds() {
        return expandBounds;
    }

    private void init(Context context, AttributeSet attrs) {
        // Reads from the CheckableRelativeLayout styleable; absent attributes fall back to 0 and
        // false, and the array is recycled even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CheckableRelativeLayout,
                0, 0);

        try {
            collapsedViewId = a.getResourceId(R.styleable.CheckableRelativeLayout_collapsedView, 0);
            spinnerItemLayout = a.getResourceId(R.styleable.CheckableRelativeLayout_spinnerItemLayout, 0);
            enableCollapseButton = a.getBoolean(R.styleable.CheckableRelativeLayout_enableCollapseButton, false);
        } finally {
            a.recycle();
        }
    }
}
