/*
 * Lets scrolling views report idle and non-idle changes to registered listeners.
 * SimpleOnScrollIdleListener tracks the idle flag and can hold one pending value, which it
 * delivers to onIdle at the next idle event and then clears.
 */
package com.priviza.android.view;

public interface ScrollStateNotifier {

    public static class SimpleOnScrollIdleListener<T> implements OnScrollIdleListener {

        T mData;
        boolean mTrigger;
        boolean mIdle = true;

        @Override
        public final void onScrollIdle() {
            mIdle = true;
            onIdle(mData);
            mData = null;
            mTrigger = false;
        }

        @Override
        public void onScrollNotIdle() {
            mIdle = false;
        }

        public boolean isIdle() {
            return mIdle;
        }

        public boolean hasTrigger() {
            return mTrigger;
        }

        public void triggerOnIdle(T data) {
            // A second call before the next idle event replaces the earlier value.
            mData = data;
            mTrigger = true;
        }

        public void onIdle(T data) {

        }
    }

    public interface OnScrollIdleListener {

        void onScrollIdle();

        void onScrollNotIdle();
    }

    public void addScrollIdleListener(OnScrollIdleListener listener);
}
