/*
 * Fails a text field whose text is empty, and sets or clears its inline error through a
 * TextViewProxy.
 */
package com.priviza.android.form.validation;

import android.view.View;
import android.widget.TextView;

import com.priviza.android.form.FrameworksTextViewProxy;
import com.priviza.android.form.TextViewProxy;

public class NotEmpty extends ViewValidator
{

    @Override
    public boolean isValid( String name, View view ) throws ValidationError
    {
        boolean valid;
        TextViewProxy proxy;
        // This is tested before TextViewProxy, so a TextView that also implements the proxy is
        // wrapped instead of used directly.
        if ( view instanceof TextView ) {
            proxy = new FrameworksTextViewProxy((TextView) view);
        }
        else if ( view instanceof TextViewProxy )
        {
            proxy = (TextViewProxy) view;
        }
        else
        {
            proxy = null;
        }

        if ( proxy != null )
        {
            // Only zero-length text fails; a single space counts as not empty.
            valid = !proxy.getText().isEmpty();
            if ( !valid )
            {
                proxy.setError( getErrorMessage() );
            }
            else
            {
                proxy.setError( null );
            }
        }
        else
        {
            // Views with no readable text fail and throw without any inline error being set.
            valid = false;
        }


        if ( !valid )
        {
            throw new ValidationError( getErrorMessage() );
        }
        return valid;
    }

}
