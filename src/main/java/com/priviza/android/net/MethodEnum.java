/*
 * Numbers the HTTP methods 0 to 7 and maps a number back to its constant.
 */
package com.priviza.android.net;

public enum MethodEnum {
    GET(0), POST(1), PUT(2), DELETE(3), HEAD(4),
    OPTIONS(5), TRACE(6), PATCH(7);

    private final int volleyCode;

    MethodEnum(int volleyCode) {

        this.volleyCode = volleyCode;
    }

    public int getVolleyCode() {
        return volleyCode;
    }

    /**
     * Falls back to defaultValue when the code is outside 0 to 7.
     */
    public static MethodEnum enumFor(int volleyCode, MethodEnum defaultValue) {
        final MethodEnum methodEnum = enumFor(volleyCode);
        return methodEnum != null ? methodEnum : defaultValue;
    }

    /**
     * Returns null for any code outside 0 to 7.
     */
    public static MethodEnum enumFor(int volleyCode) {
        switch(volleyCode) {
            case 0:
                return GET;
            case 1:
                return POST;
            case 2:
                return PUT;
            case 3:
                return DELETE;
            case 4:
                return HEAD;
            case 5:
                return OPTIONS;
            case 6:
                return TRACE;
            case 7:
                return PATCH;
        }
        return null;
    }
}
