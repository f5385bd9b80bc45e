/*
 * Single-method producer that returns a value of type T.
 */
package com.priviza.android.function;

public interface InBackgroundCall<T>
{
    T call();
}
