/*
 * Default validator that passes every view and stores an error message taken from its definition.
 * It also gives subclasses a way to read a view's value as a string.
 */
package com.priviza.android.form.validation;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priviza.android.form.PieceOfFormViewGroup;

public class ViewValidator implements Validator< View >
{
    private String errorMessage;

    @Override
    public void onInitializeValidator( String definition )
    {
        // An empty or null definition keeps the earlier message, which starts as null.
        if (!TextUtils.isEmpty( definition ) )
        {
            errorMessage = definition;
        }
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public void onInitialize( View view )
    {
        
    }

    @Override
    public boolean isValid( String name, View view ) throws ValidationError
    {
        return true;
    }

    protected String getValue( View view )
    {
        // Views that are neither TextView nor PieceOfFormViewGroup read as the empty string.
        Object value = "";
        if ( view instanceof TextView )
        {
            value = ( (TextView) view ).getText();
        }
        else if ( view instanceof PieceOfFormViewGroup )
        {
            value = ( (PieceOfFormViewGroup) view ).getDataAdapter().getTransportString();
        }
        return String.valueOf( value );
    }

    public String getErrorName()
    {
        return "";
    }
}
