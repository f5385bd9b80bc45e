/*
 * Declares an empty interface with no methods, used only as a type.
 */
package com.priviza.android.model;

public interface ComplexKeyAware {
}
