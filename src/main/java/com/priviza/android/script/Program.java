/*
 * Holds a list of ReflectionCall objects in a package-private field and defines no behaviour.
 */
package com.priviza.android.script;

import com.priviza.android.reflection.ReflectionCall;

import java.util.List;

public class Program
{
    List<ReflectionCall> calls;
}
