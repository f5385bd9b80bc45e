/*
 * Produces LayoutInflaters that replace image views marked with the Circuitry isCircular attribute
 * by a CircularImageView created reflectively. Both getInstance variants clone an inflater and
 * install a FactoryWrapper that remembers the clone's existing factories. Any view the wrapper
 * does not substitute is delegated to those factories. When the wrapper and its delegates all
 * return null, LayoutInflater builds the view itself.
 */
package com.priviza.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.priviza.android.R;
import com.priviza.android.script.AccessUtil;

public class CircuitryLayoutInflaterFactory {

    public static LayoutInflater getInstance(Context context) {

        // Cloning leaves the context's own inflater unchanged; only the clone gets the wrapper.
        LayoutInflater layoutInflater = LayoutInflater.from(context).cloneInContext(context);
        layoutInflater.setFactory2(new FactoryWrapper(layoutInflater.getFactory(),
                layoutInflater.getFactory2()));
        return layoutInflater;
    }

    public static LayoutInflater getInstance(LayoutInflater layoutInflater) {
        layoutInflater = layoutInflater.cloneInContext(layoutInflater.getContext());
        layoutInflater.setFactory2(new FactoryWrapper(layoutInflater.getFactory(),
                layoutInflater.getFactory2()));
        return layoutInflater;
    }

    private static class FactoryWrapper implements LayoutInflater.Factory, LayoutInflater.Factory2 {

        private LayoutInflater.Factory factory;
        private LayoutInflater.Factory2 factory2;

        FactoryWrapper(LayoutInflater.Factory factory, LayoutInflater.Factory2 factory2) {
            this.factory = factory;
            this.factory2 = factory2;

            // Factory2 extends Factory, so a lone factory2 also serves the three-argument path.
            if (factory == null) this.factory = factory2;
        }

        /**
         * Matches the (Context, AttributeSet) constructor that XML inflation uses.
         */
        Class[] constructorClasses = new Class[]{Context.class, AttributeSet.class};

        @Override
        public View onCreateView(String name, Context context, AttributeSet attributeSet) {
            View view = null;
            // Any tag whose name contains ImageView qualifies, such as ImageView or a fully
            // qualified subclass name ending in ImageView; isCircular then reads the attribute
            // from that tag's attributes. If no view results, the delegate factory is tried.
            if (name.contains("ImageView") && isCircular(context, attributeSet)) {
                view = (View) AccessUtil.newInstance("com.priviza.android.widget.CircularImageView",
                        constructorClasses, new Object[]{context, attributeSet});
            }
            if (view == null && factory != null)
                view = factory.onCreateView(name, context, attributeSet);
            return view;
        }

        private boolean isCircular(Context context, AttributeSet attributeSet) {
            // No default style attribute or style resource is applied, so only the attribute set
            // and the theme supply the flag, which defaults to false. The TypedArray is recycled
            // in all cases.
            TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.Circuitry, 0, 0);
            try {
                return a.getBoolean(R.styleable.Circuitry_isCircular, false);
            } finally {
                a.recycle();
            }
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attributeSet) {
            View view = null;
            if (name.contains("ImageView") && isCircular(context, attributeSet)) {
                view = (View) AccessUtil.newInstance("com.priviza.android.widget.CircularImageView",
                        constructorClasses, new Object[]{context, attributeSet});
            }
            // Same substitution as the three-argument form, but it delegates to factory2 and
            // passes the parent view.
            if (view == null && factory2 != null)
                view = factory2.onCreateView(parent, name, context, attributeSet);
            return view;
        }
    }
}
