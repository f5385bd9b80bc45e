/*
 * A status panel that holds a progress bar and a text view and switches between hidden, loading,
 * empty and error displays. The constructors read drawable sizing and an optional provider class
 * name from XML attributes. onCreate then builds a StatusProvider from a Bundle, with the Bundle's
 * sizing values taking priority over the XML ones. setState asks that provider for the message and
 * an anchored drawable to show for the empty and error states. onFinishInflate must have found the
 * child views, and onCreate must have run, before setState can show a message.
 * BundleStatusProvider is the default provider and looks up resource IDs or text under the ARG_
 * keys.
 */
package com.priviza.android.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviza.android.R;
import com.priviza.android.script.AccessUtil;

import java.net.UnknownHostException;

public class StatusView extends RelativeLayout {
    protected ProgressBar progressBar;
    protected TextView textView;
    /**
     * Anchor codes returned as the first element of StatusProvider.getDrawable's pair; setState
     * maps each one to a side of the text view's compound drawables.
     */
    public static final int DRAWABLE_TOP = 0;
    public static final int DRAWABLE_BOTTOM = 1;
    public static final int DRAWABLE_LEFT = 2;
    public static final int DRAWABLE_RIGHT = 3;
    /**
     * Bundle keys read by BundleStatusProvider; each holds a drawable resource ID, and the key's
     * own top/bottom/left/right suffix decides the anchor.
     */
    public static final String ARG_EMPTY_DRAWABLE_TOP = "status_view_empty_drawable_top";
    public static final String ARG_EMPTY_DRAWABLE_BOTTOM = "status_view_empty_drawable_bottom";
    public static final String ARG_EMPTY_DRAWABLE_LEFT = "status_view_empty_drawable_left";
    public static final String ARG_EMPTY_DRAWABLE_RIGHT = "status_view_empty_drawable_right";
    public static final String ARG_ERROR_DRAWABLE_TOP = "status_view_error_drawable_top";
    public static final String ARG_ERROR_DRAWABLE_BOTTOM = "status_view_error_drawable_bottom";
    public static final String ARG_ERROR_DRAWABLE_LEFT = "status_view_error_drawable_left";
    public static final String ARG_ERROR_DRAWABLE_RIGHT = "status_view_error_drawable_right";
    /**
     * Message keys may hold either a string resource ID or literal text.
     */
    public static final String ARG_EMPTY_MESSAGE = "status_view_empty_message";
    public static final String ARG_ERROR_MESSAGE = "status_view_error_message";
    public static final String ARG_TEXT_BACKGROUND = "status_view_text_background";
    /**
     * Holds a Serializable Class implementing StatusProvider, which overrides the class given in
     * XML.
     */
    public static final String ARG_STATUS_PROVIDER_CLASS = "status_view_provider_class";
    /**
     * Pixel sizes read in onCreate; when a key is absent, the value from the XML attributes is
     * kept.
     */
    public static final String ARG_DRAWABLE_MIN_WIDTH = "status_view_drawable_minimum_width";
    public static final String ARG_DRAWABLE_MIN_HEIGHT = "status_view_drawable_minimum_height";
    public static final String ARG_DRAWABLE_PADDING = "status_view_drawable_padding";
    protected StatusProvider statusProvider;
    private int drawableMinimumHeight;
    private int drawableMinimumWidth;
    private int drawablePadding;
    /**
     * Provider class used when the Bundle names none; the XML attribute statusProviderClass can
     * replace this default.
     */
    private Class<? extends StatusProvider> statusProviderClass = BundleStatusProvider.class;

    /**
     * State codes for setState; any value other than INACTIVE and PROGRESS is treated as a message
     * state.
     */
    public static final int INACTIVE = 0;
    public static final int EMPTY = 1;
    public static final int ERROR = 2;
    public static final int PROGRESS = 3;
    private boolean mIsAnimating;
    private int mVisibility;
    private Animator.AnimatorListener mListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsAnimating = false;
            setVisibility(mVisibility);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    public StatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs from the constructors, before onCreate has built a provider, so the setters here only
     * store values. A minimum height or width that is missing or not positive falls back to 8
     * pixels. Padding is applied only when positive. An unresolvable provider class name leaves
     * the BundleStatusProvider default.
     */
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int drawableMinimumHeight = 0;
        int drawableMinimumWidth = 0;
        int drawablePadding = 0;
        String statusProviderClass = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusView, defStyleAttr, defStyleRes);
            drawableMinimumHeight = a.getDimensionPixelOffset(R.styleable.StatusView_drawableMinimumHeight, drawableMinimumHeight);
            drawableMinimumWidth = a.getDimensionPixelOffset(R.styleable.StatusView_drawableMinimumWidth, drawableMinimumWidth);
            drawablePadding = a.getDimensionPixelOffset(R.styleable.StatusView_drawablePadding, drawablePadding);
            statusProviderClass = a.getString(R.styleable.StatusView_statusProviderClass);
            a.recycle();
        }

        if (drawableMinimumHeight > 0) {
            setDrawableMinimumHeight(drawableMinimumHeight);
        } else {
            setDrawableMinimumHeight(8);
        }

        if (drawableMinimumWidth > 0) {
            setDrawableMinimumWidth(drawableMinimumWidth);
        } else {
            setDrawableMinimumWidth(8);
        }

        if (drawablePadding > 0) {
            setDrawablePadding(drawablePadding);
        }

        Class<? extends StatusProvider> providerClass = null;
        if (statusProviderClass != null) {
            providerClass = AccessUtil.getClassForName(statusProviderClass);
        }

        if (providerClass != null) {
            this.statusProviderClass = providerClass;
        }
    }

    /**
     * The args Bundle must be non-null, and the child views must already be inflated, because the
     * text background goes straight onto textView. A text background of 0 or below is ignored.
     * Bundle values override the sizes taken from attributes and are pushed to the new provider.
     */
    public void onCreate(Bundle args) {
        statusProvider = createStatusProvider(args);

        int textBackground = args.getInt(ARG_TEXT_BACKGROUND);
        if (textBackground > 0) {
            textView.setBackgroundResource(textBackground);
        }

        drawableMinimumHeight = args.getInt(ARG_DRAWABLE_MIN_HEIGHT, drawableMinimumHeight);
        drawableMinimumWidth = args.getInt(ARG_DRAWABLE_MIN_WIDTH, drawableMinimumWidth);
        drawablePadding = args.getInt(ARG_DRAWABLE_PADDING, drawablePadding);

        statusProvider.setDrawableMinimumBounds(drawableMinimumWidth, drawableMinimumHeight);
    }

    /**
     * A provider class other than the default is asked for through a constructor taking the
     * Bundle. If that yields null, or no class was specified, a BundleStatusProvider over the same
     * Bundle is used.
     */
    private StatusProvider createStatusProvider(Bundle args) {
        Class<? extends StatusProvider> statusProviderClass = getStatusProviderClass(args);
        StatusProvider statusProvider = null;
        boolean isStatusProviderSpecified = !BundleStatusProvider.class.equals(statusProviderClass);

        if (isStatusProviderSpecified) {
            statusProvider = AccessUtil.newInstance(statusProviderClass, new Class[]{Bundle.class}, args);
        }

        if (statusProvider == null) {
            statusProvider = new BundleStatusProvider(args);
        }

        return statusProvider;
    }

    /**
     * A Bundle entry that cannot be cast to a StatusProvider class gives null here, so the field's
     * class (from XML or the default) is used instead.
     */
    private Class<? extends StatusProvider> getStatusProviderClass(Bundle args) {
        Class<? extends StatusProvider> providerClass = null;
        if (args.containsKey(ARG_STATUS_PROVIDER_CLASS)) {
            providerClass = AccessUtil.castToClass(args.getSerializable(ARG_STATUS_PROVIDER_CLASS), StatusProvider.class);
        }
        return providerClass == null ? this.statusProviderClass : providerClass;
    }

    /**
     * With false, draw paints plain white in place of the children until this is set true again.
     */
    public void setShowErrorMessage(boolean showError) {
        mShowError = showError;
        invalidate();
    }

    /**
     * The provider exists only after onCreate; before that the value is just stored and is sent to
     * the provider in onCreate.
     */
    public void setDrawableMinimumHeight(int drawableMinimumHeight) {
        this.drawableMinimumHeight = drawableMinimumHeight;
        if (statusProvider != null) statusProvider.setDrawableMinimumBounds(drawableMinimumWidth, drawableMinimumHeight);
    }

    public void setDrawableMinimumWidth(int drawableMinimumWidth) {
        this.drawableMinimumWidth = drawableMinimumWidth;
        if (statusProvider != null) statusProvider.setDrawableMinimumBounds(drawableMinimumWidth, drawableMinimumHeight);
    }

    public void setDrawablePadding(int drawablePadding) {
        this.drawablePadding = drawablePadding;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        textView = (TextView) findViewById(android.R.id.text1);
    }

    /**
     * @deprecated use {@link #setState(int)} instead
     */
    @Deprecated
    public void setIsLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        textView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private boolean mShowError = true;
    @Override
    public void draw(Canvas canvas) {
        if (getVisibility() == View.VISIBLE) {
            if (!mShowError) {
                canvas.drawColor(Color.WHITE);
            } else {
                super.draw(canvas);
            }
        }
    }

    public void setText(String messageText) {
        textView.setText(messageText);
    }

    /**
     * EMPTY, ERROR and any unrecognised code take the last branch, which uses statusProvider, so
     * onCreate must have run first. The throwable is passed on so the provider can fall back to
     * its message.
     */
    public void setState(int state, Throwable throwable) {
        if (state == PROGRESS) {
            progressBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
        } else if (state == INACTIVE) {
            progressBar.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(statusProvider.getText(getContext(), state, throwable));
            Pair<Integer, Drawable> drawablePair = statusProvider.getDrawable(getContext(), state, throwable);
            // A null pair leaves the text view's current compound drawables unchanged. An anchor
            // outside the four DRAWABLE_ codes sets the padding but places no drawable.
            // setCompoundDrawables needs bounds already set on the drawable, which
            // BundleStatusProvider.getDrawable provides.
            if (drawablePair != null) {
                textView.setCompoundDrawablePadding(drawablePadding);
                switch (drawablePair.first) {
                    case DRAWABLE_TOP:
                        textView.setCompoundDrawables(null, drawablePair.second, null, null);
                        break;
                    case DRAWABLE_BOTTOM:
                        textView.setCompoundDrawables(null, null, null, drawablePair.second);
                        break;
                    case DRAWABLE_LEFT:
                        textView.setCompoundDrawables(drawablePair.second, null, null, null);
                        break;
                    case DRAWABLE_RIGHT:
                        textView.setCompoundDrawables(null, null, drawablePair.second, null);
                        break;
                }
            }
        }
    }

    public void setState(int state) {
        setState(state, null);
    }

    /**
     * Reads messages and drawables for EMPTY and ERROR from the Bundle it was built with, using
     * the ARG_ keys of the enclosing view.
     */
    public static class BundleStatusProvider implements StatusProvider {
        private final Bundle bundle;
        protected int minimumHeight, minimumWidth;
        /**
         * Drawable key found for each state, kept so the Bundle is searched only until a match is
         * found.
         */
        private String emptyState;
        private String errorState;

        public BundleStatusProvider(Bundle bundle) {
            this.bundle = bundle;
        }

        /**
         * Returns null for INACTIVE, PROGRESS and unknown states.
         */
        String getTextKeyForState(int state) {
            String key = null;
            if (state == EMPTY) {
                key = ARG_EMPTY_MESSAGE;
            } else if (state == ERROR) {
                key = ARG_ERROR_MESSAGE;
            }
            return key;
        }

        /**
         * Checks keys in the order top, left, right, bottom and keeps the first one present. For
         * example, a Bundle with both the empty-left and empty-bottom keys gives the empty-left
         * key. A null result is not cached, so the search runs again on the next call.
         */
        String getDrawableKeyForState(int state) {
            String key = null;
            if (state == EMPTY) {
                if (emptyState == null) {
                    if (bundle.containsKey(ARG_EMPTY_DRAWABLE_TOP)) {
                        emptyState = ARG_EMPTY_DRAWABLE_TOP;
                    } else if (bundle.containsKey(ARG_EMPTY_DRAWABLE_LEFT)) {
                        emptyState = ARG_EMPTY_DRAWABLE_LEFT;
                    } else if (bundle.containsKey(ARG_EMPTY_DRAWABLE_RIGHT)) {
                        emptyState = ARG_EMPTY_DRAWABLE_RIGHT;
                    } else if (bundle.containsKey(ARG_EMPTY_DRAWABLE_BOTTOM)) {
                        emptyState = ARG_EMPTY_DRAWABLE_BOTTOM;
                    }
                }
                key = emptyState;
            } else if (state == ERROR) {
                if (errorState == null) {
                    if (bundle.containsKey(ARG_ERROR_DRAWABLE_TOP)) {
                        errorState = ARG_ERROR_DRAWABLE_TOP;
                    } else if (bundle.containsKey(ARG_ERROR_DRAWABLE_LEFT)) {
                        errorState = ARG_ERROR_DRAWABLE_LEFT;
                    } else if (bundle.containsKey(ARG_ERROR_DRAWABLE_RIGHT)) {
                        errorState = ARG_ERROR_DRAWABLE_RIGHT;
                    } else if (bundle.containsKey(ARG_ERROR_DRAWABLE_BOTTOM)) {
                        errorState = ARG_ERROR_DRAWABLE_BOTTOM;
                    }
                }
                key = errorState;
            }
            return key;
        }

        @Override
        public void setDrawableMinimumBounds(int minimumWidth, int minimumHeight) {
            this.minimumWidth = minimumWidth;
            this.minimumHeight = minimumHeight;
        }

        /**
         * "bottom" is tested first, so ARG_ERROR_DRAWABLE_BOTTOM gives DRAWABLE_BOTTOM. A key
         * matching no side word defaults to DRAWABLE_TOP.
         */
        int getDrawablePositionFromKey(String key) {
            int drawableAnchor = DRAWABLE_TOP;
            if (key.contains("bottom")) {
                drawableAnchor = DRAWABLE_BOTTOM;
            } else if (key.contains("top")) {
                drawableAnchor = DRAWABLE_TOP;
            } else if (key.contains("left")) {
                drawableAnchor = DRAWABLE_LEFT;
            } else if (key.contains("right")) {
                drawableAnchor = DRAWABLE_RIGHT;
            }
            return drawableAnchor;
        }

        @Override
        public Pair<Integer, Drawable> getDrawable(Context context, int state, Throwable throwable) {
            // A missing key or a resource ID of 0 means no drawable, and the result is null.
            String drawableKey = getDrawableKeyForState(state);
            int drawableResourceId = bundle.getInt(drawableKey);
            Pair<Integer, Drawable> result = null;
            if (drawableResourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, drawableResourceId);
                // Bounds are set only when still empty, so bounds a caller already set are kept.
                // For example, intrinsic size 24 by -1 with minimums 8 and 8 gives bounds 24 wide
                // and 8 tall.
                if (drawable != null && drawable.getBounds().isEmpty()) {
                    drawable.setBounds(0, 0, Math.max(drawable.getIntrinsicWidth(), minimumWidth),
                            Math.max(drawable.getIntrinsicHeight(), minimumHeight));
                }
                int drawableAnchor = getDrawablePositionFromKey(drawableKey);
                result = new Pair<Integer, Drawable>(drawableAnchor, drawable);
            }
            return result;
        }

        @Override
        public CharSequence getText(Context context, int state, Throwable throwable) {
            String key = getTextKeyForState(state);
            CharSequence message;
            // A resource ID wins over literal text stored under the same key; when the ID is 0,
            // the key is read as a CharSequence.
            int resourceId = bundle.getInt(key);
            if (resourceId != 0) {
                message = context.getText(resourceId);
            } else {
                message = bundle.getCharSequence(key);
            }

            // Falls back to the throwable only when the Bundle gave no text. An
            // UnknownHostException gets the connection message, and any other throwable gets its
            // own message, which may be null.
            if (TextUtils.isEmpty(message) && throwable != null) {
                if (throwable instanceof UnknownHostException) {
                    message = getHostNotFoundMessage(context, (UnknownHostException) throwable);
                } else {
                    message = throwable.getMessage();
                }
            }
            return message;
        }

        /**
         * Returns fixed text and ignores the exception; subclasses can override it to supply their
         * own wording.
         */
        protected CharSequence getHostNotFoundMessage(Context context, UnknownHostException throwable) {
            return "Seems like something's up with your internet connection. We're not able to get a hold of what would normally go here.";
        }
    }

    /**
     * Supplies what setState shows for a state. getDrawable returns an anchor code and a drawable
     * whose bounds are already set. setDrawableMinimumBounds receives sizes from the view whenever
     * they change after onCreate.
     */
    public static interface StatusProvider {
        public Pair<Integer, Drawable> getDrawable(Context context, int state, Throwable throwable);

        public CharSequence getText(Context context, int state, Throwable throwable);

        public void setDrawableMinimumBounds(int minimumWidth, int minimumHeight);
    }
}
