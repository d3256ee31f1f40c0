package com.selverix.d2e.util.translate;

/**
 * Value-to-text helpers for messages.
 */
public class Translate {
    /** The value as "0x" followed by upper-case hex digits. */
    public static String intToHexString(int value) {
        return "0x" + Integer.toHexString(value).toUpperCase();
    }
}
