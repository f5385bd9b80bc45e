/*
 * Replaceable shared logger; each method writes a debug-level Android log entry under the tag
 * "Circuitry".
 */
package com.priviza.android.logging;

import android.util.Log;

public class Logger
{
    private static Logger global = new Logger();

    public static Logger getGlobal()
    {
        return global;
    }

    public static void setGlobal( Logger l)
    {
        // Replacing the global affects later getGlobal calls, not logger references already
        // fetched.
        global = l;
    }

    public void log( Throwable e )
    {
        Log.d( "Circuitry", "Caught Exception", e );
    }

    public void log( String msg )
    {
        Log.d( "Circuitry", msg );
    }

    public void log( String msg, Throwable e )
    {
        Log.d( "Circuitry", msg, e );
    }
}
