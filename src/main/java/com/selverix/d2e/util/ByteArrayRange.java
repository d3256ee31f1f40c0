package com.selverix.d2e.util;

/**
 * A range of a byte array, shared without copying.
 */
public class ByteArrayRange {
    public byte[] m_data;
    public int m_offset;
    public int m_length;

    public ByteArrayRange(byte[] data, int offset, int length) {
        m_data = data;
        m_offset = offset;
        m_length = length;
    }
}
