package com.priviza.android.auth;

/**
 * Anything that implements this implies that it does not fail if it does not
 * get setup properly, instead, it gracefully ignores it.
 */
public interface SoftFailure {

}
