/*
 * Overlays tappable labels on an image: an Adapter supplies each label's text, anchor position,
 * item, id and marker height, and setLabels turns each entry into an inflated label view paired
 * with a ViewHolder. onLayout places each label so that its bottom centre sits on the anchor
 * point, after the dusk offset and then the scale are applied, and it records the label's bounds
 * once per pending update. animateLabels compares those recorded bounds with a viewport and
 * animates each label in or out. Taps on a label or on the image go through tryOnClick, which
 * keeps at most one label selected and reports the selected item, or null.
 */
package com.norverix.android.viewfinder.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norverix.android.FirebaseEventsSender;
import com.norverix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewGroup that shows an ImageView with labels overlaid on it.
 */
public class LabelledViewGroup<T> extends ViewGroup {

    private static final String TAG = "LabelledImageView";
    private static final boolean DEBUG = false;
    /**
     * Static, so one language is shared by every instance; it is read only when ViewHolders are
     * built in setLabels.
     */
    private static String selectedLanguage = "en";
    private ImageView imageView;
    private List<ViewHolder<T>> labelHolders;
    private boolean isReady;
    /**
     * Multiplies anchor positions in onLayout and marker heights in setLabels; zero means
     * positions are used unscaled.
     */
    protected float scale;
    private Paint paint = new Paint();
    private int viewPortLeft, viewPortTop, viewPortBottom, viewPortRight;
    private static final int INSET = 20;
    /**
     * Set by setImageAsset, setLabels and setIsDusk and cleared at the end of onLayout, so holder
     * bounds are captured on one layout pass only.
     */
    private boolean pendingUpdateBounds = true;
    OnItemClickListener<T> onItemClickListener;
    private boolean isDusk;

    public LabelledViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setSelectedLanguage(String language) {
        selectedLanguage = language;
        invalidate();
    }

    public interface OnItemClickListener<T> {
        void onItemClicked(View view, T item);
    }

    /**
     * Pairs one inflated label view with its adapter entry and tracks its show/hide animation
     * state.
     */
    private static class ViewHolder<T> {
        RelativeLayout view;
        MarkerLine markerLine;
        LabelTextView labelView;
        boolean isShowing;
        private int posX;
        private int posY;
        private T item;
        Rect bounds;
        boolean isAnimating;
        public String itemId;

        /**
         * Position, item and id are copied from the adapter once, so later adapter changes need
         * another setLabels call.
         */
        public ViewHolder(Adapter<T> adapter, int index, RelativeLayout view, float scale,
                View.OnClickListener clickListener) {
            posX = (int)adapter.getPosition(index).first;
            posY = (int)adapter.getPosition(index).second;
            this.view = view;
            this.item = adapter.getItem(index);
            this.itemId = adapter.getItemID(index);

            bounds = new Rect();
            isShowing = false;

            labelView = (LabelTextView)view.findViewById(R.id.label_text);

            final CaretDrawable caret = new CaretDrawable();
            caret.setIntrinsicHeight(
                    view.getResources().getDimensionPixelSize(R.dimen.chevron_height));
            caret.setIntrinsicWidth(
                    view.getResources().getDimensionPixelSize(R.dimen.chevron_width));
            // setCompoundDrawables draws with the drawable's current bounds, so they must be set
            // to the intrinsic size first.
            caret.setBounds(0, 0, caret.getIntrinsicWidth(), caret.getIntrinsicHeight());
            labelView.setCompoundDrawables(null, null, caret, null);

            markerLine = (MarkerLine)view.findViewById(R.id.marker_line);
            // The marker's full height is the adapter height times scale, for example 30 at scale
            // 2 gives 60 px.
            markerLine.setDefaultHeight((int)(adapter.getHeight(index) * scale));

            // The label text is taken in the static selectedLanguage and upper-cased.
            labelView.setText(adapter.getLabel(index, selectedLanguage).toUpperCase());
            labelView.setTextSize(10f);
            labelView.setOnClickListener(clickListener);
        }

        public void setBounds(int left, int top, int right, int bottom) {
            bounds.left = left;
            bounds.right = right;
            bounds.top = top;
            bounds.bottom = bottom;
        }

        public void animateOut() {
            // Ignored while either animation runs; isShowing changes only when an animation ends,
            // so repeated calls during a 500 ms run do nothing.
            if (isShowing && !isAnimating) {
                isAnimating = true;

                AnimatorSet s = new AnimatorSet();

                ObjectAnimator textAnim = ObjectAnimator.ofFloat(labelView, View.SCALE_X, 1f, 0f);
                // Only an end value is given, so the marker shrinks from its current animated
                // height to zero.
                ObjectAnimator lineAnim = ObjectAnimator.ofFloat(markerLine, MarkerLine.MARKER_HEIGHT, 0f);
                s.setInterpolator(new LinearInterpolator());
                s.play(textAnim).with(lineAnim);
                s.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The views are hidden only after the shrink finishes, so the animation
                        // stays visible while it runs.
                        labelView.setVisibility(GONE);
                        markerLine.setVisibility(GONE);
                        isAnimating = false;
                        isShowing = false;
                    }
                });

                s.setDuration(500).start();

            }
        }

        public void animateIn() {
            if (!isShowing && !isAnimating) {
                isAnimating = true;

                AnimatorSet s = new AnimatorSet();

                ObjectAnimator textAnim = ObjectAnimator.ofFloat(labelView, View.SCALE_X, 0f, 1f);
                // Grows from zero to the height fixed in the constructor; the bounce interpolator
                // overshoots visually before it settles.
                ObjectAnimator lineAnim = ObjectAnimator.ofFloat(markerLine, MarkerLine.MARKER_HEIGHT,
                        0f, markerLine.getDefaultHeight());

                s.setInterpolator(new BounceInterpolator());
                s.play(textAnim).with(lineAnim);
                s.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The views are made visible at the start, since animateOut left them
                        // GONE.
                        labelView.setVisibility(VISIBLE);
                        markerLine.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                        isShowing = true;
                    }
                });

                s.setDuration(500).start();
            }
        }

    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            tryOnClick(v);
        }
    };

    /**
     * Called for label taps and image taps, and does nothing until labels and a listener both
     * exist.
     */
    public void tryOnClick(View v) {
        if (labelHolders != null && onItemClickListener != null) {
            T item = null;
            for (ViewHolder<T> holder : labelHolders) {
                if (holder.labelView.equals(v)) {
                    // Reports the tap with the holder's item id and its displayed label text.
                    FirebaseEventsSender.getInstance().sendTapVFLocation(v.getContext().getContentResolver(),
                            holder.itemId,
                            holder.labelView.getText().toString());
                }

                // Toggle the tapped label on and any previously selected label off
                if ((holder.labelView.equals(v) && !holder.labelView.isSelectedLabel()) ||
                        holder.labelView.isSelectedLabel()) {
                    // For a tapped unselected label, this selects it; any label already selected,
                    // the tapped one included, is deselected. Tapping the image therefore clears
                    // the selection, and the listener gets null.
                    holder.labelView.toggleSelectedAndDraw();
                    if (holder.labelView.isSelectedLabel())
                        item = holder.item;
                }
            }

            // Gets the newly selected item, or null when the tap only cleared a selection.
            onItemClickListener.onItemClicked(v, item);
        }
    }

    /**
     * Call this before setLabels so that marker heights are built with the new scale.
     */
    public void setImageAsset(Bitmap bitmap, float scale) {
        pendingUpdateBounds = true;
        this.scale = scale;
        imageView.setImageBitmap(bitmap);
        isReady = true;
    }

    public void init(Context context) {
        imageView = new ImageView(context);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryOnClick(v);
            }
        });
        // The image is the first child; onLayout recognises it by type, not by index.
        addView(imageView);

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        isDusk = false;
    }

    public void setLabels(Adapter<T> adapter) {
        pendingUpdateBounds = true;
        // Old label views are removed so that, in onLayout, child order still matches
        // labelHolders.
        if (labelHolders != null && !labelHolders.isEmpty()) {
            for (ViewHolder<T> holder : labelHolders) {
                removeView(holder.view);
            }
        }
        labelHolders = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RelativeLayout view = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.label, this, false);
            // Each view is added in adapter order, the same order as its holder, which onLayout's
            // j counter relies on.
            addView(view);

            labelHolders.add(new ViewHolder<>(adapter, i, view, scale, clickListener));
            // Every new label starts its show animation at once, whatever the current viewport.
            labelHolders.get(i).animateIn();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured with the group's specs, and the group then takes the image's
        // measured size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (imageView != null) {
            imageView.measure(widthMeasureSpec, heightMeasureSpec);

            setMeasuredDimension(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int j = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (child instanceof ImageView) {
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                } else {
                    //The pinpoint
                    ViewHolder<T> holder = labelHolders.get(j);

                    // The dusk offset is added before scaling: posX 100, dusk offset -58 and scale
                    // 2 give (100-58)*2 = 84.
                    int labelCenterX = scale == 0 ?
                            holder.posX + getXTransformation() :
                            (int) ((holder.posX + getXTransformation()) * scale);
                    int labelCenterY = scale == 0 ?
                            holder.posY + getYTransformation() :
                            (int) ((holder.posY + getYTransformation()) * scale);

                    // Centres the label horizontally on the anchor and puts its bottom edge on it,
                    // so the marker line ends at the point.
                    int valueX = labelCenterX - child.getMeasuredWidth() / 2;
                    int valueY = labelCenterY - child.getMeasuredHeight();
                    child.layout(valueX, valueY, valueX + child.getMeasuredWidth(),
                            valueY + child.getMeasuredHeight());

                    // Bounds are stored only on the first layout after setImageAsset, setLabels or
                    // setIsDusk. Later layouts leave them as they were.
                    if (pendingUpdateBounds) {
                        holder.setBounds(valueX, valueY, valueX + child.getMeasuredWidth(),
                                valueY + child.getMeasuredHeight());
                    }
                    j++;
                }

            }
        }
        // Cleared after the loop, so every holder in this pass gets bounds before later passes
        // stop updating them.
        pendingUpdateBounds = false;

    }

    /**
     * The dusk offsets move the labels, so they are laid out again and their bounds captured anew.
     */
    public void setIsDusk(boolean isDusk){
        this.isDusk=isDusk;
        pendingUpdateBounds = true;
        requestLayout();
        invalidate();
    }

    /**
     * In dusk mode anchors shift 48 down before scaling; otherwise they are unchanged.
     */
    private int getYTransformation() {
        if (isDusk)
            return 48;
        else
            return 0;
    }

    /**
     * In dusk mode anchors shift 58 left before scaling.
     */
    private int getXTransformation() {
        if (isDusk)
            return -58;
        else
            return 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public interface Adapter<T> {
        int getItemCount();

        String getLabel(int i, String language);

        boolean isEmpty();

        Pair<Integer, Integer> getPosition(int i);

        T getItem(int i);

        int getHeight(int i);

        String getItemID(int i);
    }

    /**
     * Uses the bounds captured in onLayout, so it reflects the last pending layout and not the
     * latest one.
     */
    public void animateLabels(int left, int top, int viewportWidth, int viewportHeight) {
        if (labelHolders == null) {
            return;
        }
        for (ViewHolder<T> holder : labelHolders) {
            Rect bounds = holder.bounds;
            // && binds before ||. With left 100, viewportWidth 500 and INSET 20, a label shows if
            // its bounds lie strictly between 120 and 580. It also shows whenever 580 is past this
            // group's width.
            if (left + INSET < bounds.left && left + viewportWidth - INSET > bounds.right || left + viewportWidth - INSET > getWidth()) {
                holder.animateIn();
            } else {
                holder.animateOut();
            }
        }
    }

    public boolean isReady() {
        return isReady;
    }
}
