/*
 * DataAccessor subtype that declares no members of its own.
 */
package com.priviza.android.net;

public interface JSONArrayWriter extends DataAccessor {

}
