/*
 * Carries why the SDK refused to start: a message plus an int type, set once at construction and
 * read back through getType.
 */
package com.samsung.android.sdk;

/**
 * Thrown when the SDK can not run on this phone. The type tells why: 0 when the phone is not
 * made by Samsung, 2 when the device's service is not installed.
 */
public class SsdkUnsupportedException extends Exception {
    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
