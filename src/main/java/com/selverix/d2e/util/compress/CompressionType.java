package com.selverix.d2e.util.compress;

/**
 * A compression scheme; the instances are the constants of ImageCompressor and are compared by identity.
 */
public final class CompressionType {
    private final int m_code;
    private final String m_name;

    CompressionType(int code, String name) {
        m_code = code;
        m_name = name;
    }

    public String toReportString() {
        return m_name + " (" + m_code + ")";
    }

    public String toString() {
        return m_name;
    }
}
