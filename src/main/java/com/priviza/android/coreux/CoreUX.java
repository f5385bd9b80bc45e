/*
 * Opens a page by type code. Only DETAIL does anything: it opens DetailActivity for the given id
 * against the content Uri <package name>.directory, whose last authority segment, directory,
 * becomes the spec name. The other type codes are accepted and ignored.
 */
package com.priviza.android.coreux;

import android.content.Context;
import android.net.Uri;

import com.priviza.android.parse.Specs;

public class CoreUX
{

    public final static int TAB = 1;
    public final static int SEARCH = 2;
    public final static int FILTER = 3;
    public final static int LIST = 4;
    public final static int DETAIL = 5;

    public static void showPage(Context context, String name, int type, String value)
    {
        Specs.getSpec("directory").getDetailPage();

        switch (type)
        {
            case TAB:
                break;

            case SEARCH:
                break;

            case FILTER:
                break;

            case LIST:
                break;

            case DETAIL:
                DetailActivity.launchActivity(context, Uri.parse("content://" + context.getPackageName() + ".directory"), value);
                break;

        }
    }
}
