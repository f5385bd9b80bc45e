package com.priviza.android.bind;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Calls a handler method taking a single View on the target when the view is clicked. Any
 * throwable, including one thrown by the handler, is only printed.
 */
public class ReflectiveOnClickListener implements View.OnClickListener {

    private final Method method;
    private final Object target;

    public ReflectiveOnClickListener(Method method, Object target) {
        this.method = method;
        this.target = target;
        // getDeclaredMethod may return a private handler.
        this.method.setAccessible(true);
    }

    @Override
    public void onClick(View view) {
        try {
            method.invoke(target, view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
