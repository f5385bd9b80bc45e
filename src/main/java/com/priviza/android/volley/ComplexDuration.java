/*
 * Pairs a TimeUnit with an amount, so a timeout can go straight to future.get or be turned into
 * milliseconds.
 */
package com.priviza.android.volley;

import java.util.concurrent.TimeUnit;

public final class ComplexDuration {
    public final TimeUnit timeUnit;
    public final long quantity;

    public ComplexDuration(TimeUnit unit, long qty) {
        timeUnit = unit;
        quantity = qty;
    }

    public long asMillis() {
        return timeUnit.toMillis(quantity);
    }
}
