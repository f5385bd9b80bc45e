/*
 * Declares getPeers, which returns a set of string names.
 */
package com.priviza.android.action;

import java.util.Set;

public interface Symbiotic {
    public Set<String> getPeers();
}
