package com.priviza.android.form;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes which types of down-stream field input types there are to accept.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FormFieldType {

    /**
     * Plain string constants for field types. With SOURCE retention the annotation itself is
     * dropped at compile time.
     */
    String TYPE_TEXT = "text";
    String TYPE_CHOICE = "choice";
    String TYPE_MULTI = "multi_select";
    String TYPE_DATE = "date";
    String TYPE_TIME = "time";
    String TYPE_CHECK_BOX = "check_box";
    String TYPE_SWITCH = "switch";
    String TYPE_IMAGE = "image";
    String TYPE_CUSTOM = "custom";

}
