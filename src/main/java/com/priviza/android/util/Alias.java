/*
 * Pairs a value with an alias that falls back to the value when no alias or a null alias is given.
 */
package com.priviza.android.util;

public class Alias {

    public final String value, alias;

    public Alias(String value) {

        this.value = value;
        this.alias = value;
    }

    public Alias(String pointer, String alias) {

        this.value = pointer;
        this.alias = (alias != null) ? alias : pointer;
    }

    /**
     * Equal to an Alias with the same value, or to any object equal to this alias, so new
     * Alias("id", "key").equals("key") is true.
     */
    @Override
    public boolean equals(Object o) {
        return (o == this)
                || (o instanceof Alias && this.value.equals(((Alias) o).value))
                || this.alias.equals(o);
    }

    @Override
    public int hashCode() {
        return (value != null) ? value.hashCode() : 0;
    }
}
