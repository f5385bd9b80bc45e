package com.priviza.android.form.validation;

import android.view.View;

/**
 * A Date rule that also passes an empty view.
 */
public class OptionalDate extends Date
{
    @Override
    public boolean isValid( String name, View view ) throws ValidationError
    {
        return getValue( view ).isEmpty() || super.isValid( name, view );
    }
}
