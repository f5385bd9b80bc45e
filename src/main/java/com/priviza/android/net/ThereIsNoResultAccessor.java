/*
 * Final BaseDataAccessor subclass that adds no members of its own.
 */
package com.priviza.android.net;

public final class ThereIsNoResultAccessor extends BaseDataAccessor {

}
