/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.priviza.android.data;

public class RequestFactory {}
