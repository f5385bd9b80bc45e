/*
 * Runtime-retained annotation carrying an int value, zero by default, with no target restriction.
 */
package com.priviza.android.bind;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BindViewFromRoot {
    int value() default 0;
}
