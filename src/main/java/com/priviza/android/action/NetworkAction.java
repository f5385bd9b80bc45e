/*
 * Declares an AsyncAction subtype that adds no members of its own.
 */
package com.priviza.android.action;

public class NetworkAction extends AsyncAction {
}
