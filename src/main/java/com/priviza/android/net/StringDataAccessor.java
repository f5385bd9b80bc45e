/*
 * Wraps a single string, which toString returns as is.
 */
package com.priviza.android.net;

public class StringDataAccessor extends BaseDataAccessor {

    private final String value;

    public StringDataAccessor(String value) {
        this.value = value;
    }


    @Override
    public String toString() {
        return value;
    }

    /**
     * Empty variant: every instance equals every other EmptyAccess, and its body format is an
     * empty string.
     */
    public static final class EmptyAccess extends StringDataAccessor {

        public EmptyAccess() {
            super("");
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof EmptyAccess;
        }

        @Override
        public String toHttpBodyFormat() {
            return "";
        }
    }
}
