package com.selverix.d2e.util;

/**
 * Bounds-safe comparison of array ranges.
 */
public class ArrayCompare {
    /** True if both ranges lie inside their arrays and hold the same bytes. */
    public static boolean equals(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        if (a == null || b == null || aOffset < 0 || bOffset < 0 || length < 0
                || aOffset + length > a.length || bOffset + length > b.length)
            return false;
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i])
                return false;
        }
        return true;
    }
}
