/*
 * Checks that a view's text parses with a date pattern. The pattern and an optional error message
 * come from one definition string, split at a comma.
 */
package com.priviza.android.form.validation;

import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Date extends ViewValidator
{
    /**
     * This message is separate from the superclass one. onInitializeValidator here does not call
     * super, so this field is the message the error carries.
     */
    private String errorMessage;
    private SimpleDateFormat format;

    @Override
    public void onInitializeValidator( String definition )
    {
        // Only the first two comma-separated parts are used, so the pattern itself can't contain a
        // comma. For "dd.MM.yyyy, Bad date" the pattern is "dd.MM.yyyy" and the message is "Bad
        // date".
        String[] parts = definition.split( "," );

        String formatDef = parts[ 0 ];
        if ( parts.length > 1 )
        {
            errorMessage = parts[ 1 ].trim();
        }
        format = new SimpleDateFormat( formatDef, Locale.getDefault() );
    }

    @Override
    public boolean isValid( String name, View view ) throws ValidationError
    {
        String value = getValue( view );
        boolean valid = false;
        try
        {
            format.parse( value );
            valid = true;
        }
        catch ( ParseException e )
        {
            // This method either returns true or throws; it never returns false.
            throw new ValidationError( errorMessage );
        }
        return valid;
    }
}
