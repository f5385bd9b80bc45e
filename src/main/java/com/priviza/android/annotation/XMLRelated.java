package com.priviza.android.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code that relates to a view id declared in XML.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface XMLRelated {

    /**
     * Source retention means the id cannot be read at runtime.
     */
    int value() default 0;
}
