package com.selverix.d2e.util;

/**
 * Bit helpers.
 */
public class BitUtility {
    /** The byte with its bit order reversed (bit 7 becomes bit 0). */
    public byte reverse(byte b) {
        return (byte) (Integer.reverse(b & 0xFF) >>> 24);
    }
}
