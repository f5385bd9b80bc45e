/*
 * Compares two form fields as dates. Each field's value is turned into a string, parsed with its
 * own pattern, and tested with before, equals or after. onCreate reads the field keys, patterns,
 * operation and message from a Bundle, and must run before isGroupValid. The check either returns
 * true or throws a ValidationError carrying the configured message.
 */
package com.priviza.android.form.validation;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.priviza.android.action.CreationAware;
import com.priviza.android.form.FieldInput;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class TimeValidationGroup extends ValidationGroup implements CreationAware
{
    private String startKey;
    private String endKey;
    private SimpleDateFormat startFormat;
    private SimpleDateFormat endFormat;
    private String operation;
    private String errorMessage;

    @Override
    public boolean isGroupValid( SparseArray<View> views, Map<String,FieldInput> fields ) throws ValidationError
    {
        FieldInput startField = fields.get( startKey );
        FieldInput endField = fields.get( endKey );
        boolean valid = false;
        try
        {
            java.util.Date start = startFormat.parse( String.valueOf( startField.getValue() ) );
            java.util.Date end = endFormat.parse( String.valueOf( endField.getValue() ) );

            // Example: with both formats "HH:mm", start "09:00" and end "17:00" pass "before" but
            // fail "equals" and "after". Any other operation string leaves valid false.
            switch ( operation )
            {
                case "before":
                {
                    valid = start.before( end );
                    break;
                }
                case "equals":
                {
                    valid = start.equals( end );
                    break;
                }
                case "after":
                {
                    valid = start.after( end );
                    break;
                }
            }
        }
        catch ( ParseException e )
        {
            e.printStackTrace();
        }

        if ( !valid )
        {
            throw new ValidationError( errorMessage );
        }
        return valid;
    }

    @Override
    public void onCreate( Bundle args )
    {
        startKey = args.getString( "start" );
        endKey = args.getString( "end" );
        // Locale.getDefault() means month and day names in a pattern are matched in the device
        // language.
        startFormat = new SimpleDateFormat( args.getString( "start_format" ), Locale.getDefault() );
        endFormat = new SimpleDateFormat( args.getString( "end_format" ), Locale.getDefault() );
        operation = args.getString( "operation" );
        errorMessage = args.getString( "error_message" );
    }
}
