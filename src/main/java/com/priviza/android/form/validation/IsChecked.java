/*
 * Requires a Checkable view to be checked, and shows or clears an inline error on views that are
 * also TextViews; all other views pass.
 */
package com.priviza.android.form.validation;

import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

public class IsChecked extends ViewValidator
{
    @Override
    public boolean isValid( String name, View view ) throws ValidationError
    {
        boolean valid;
        if ( view instanceof Checkable )
        {
            valid = ( (Checkable) view ).isChecked();
            if ( !valid )
            {
                // A CheckBox is both Checkable and a TextView, so it gets the error set on itself
                // before the throw.
                if ( view instanceof TextView )
                {
                    TextView textView = (TextView) view;
                    textView.setError( getErrorMessage() );
                }
                throw new ValidationError( getErrorMessage() );
            }

            // Clears an error left by an earlier failed check.
            if ( view instanceof TextView )
            {
                TextView textView = (TextView) view;
                textView.setError( null );
            }
        }
        else
        {
            valid = true;
        }
        return valid;
    }
}
