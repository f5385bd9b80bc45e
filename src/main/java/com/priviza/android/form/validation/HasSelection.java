/*
 * Fails a view that exposes a Selectable with no current selection. It looks for the Selectable on
 * the view itself, then on an AdapterView's adapter, then on a ViewPager's adapter. Views where
 * none is found pass.
 */
package com.priviza.android.form.validation;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.priviza.android.form.Selectable;

public class HasSelection extends ViewValidator
{

    @Override
    public boolean isValid( String name, View view ) throws ValidationError
    {
        boolean valid;

        Selectable selectable = null;
        if ( view instanceof Selectable )
        {
            selectable = (Selectable) view;
        }
        else if ( view instanceof AdapterView )
        {
            Adapter adapter = ( (AdapterView) view ).getAdapter();
            if ( adapter instanceof Selectable )
            {
                selectable = (Selectable) adapter;
            }
        }
        else if ( view instanceof ViewPager)
        {
            PagerAdapter adapter = ( (ViewPager) view ).getAdapter();
            if ( adapter instanceof Selectable)
            {
                selectable = (Selectable) adapter;
            }
        }

        // A null selection counts as none; any non-null selection passes.
        if ( selectable != null )
        {
            valid = selectable.getSelection() != null;
            if ( !valid )
            {
                // The message comes from the definition given to onInitializeValidator and is null
                // if none was set.
                throw new ValidationError( getErrorMessage() );
            }
        }
        else
        {
            valid = true;
        }

        return valid;
    }
}
