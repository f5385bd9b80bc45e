/*
 * Immutable pairing of one compiled check with the message stored for it.
 */
package com.priviza.android.form;

public final class ValidationRecord {

    public final CharSequence message;
    public final FormValidation.Valid valid;

    public ValidationRecord(FormValidation.Valid valid, CharSequence message) {
        this.valid = valid;
        this.message = message;
    }
}
