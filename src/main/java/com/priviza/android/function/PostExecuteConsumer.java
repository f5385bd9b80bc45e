/*
 * Single-method callback that receives one value of type T.
 */
package com.priviza.android.function;

public interface PostExecuteConsumer<T>
{
    void consume(T t);
}
