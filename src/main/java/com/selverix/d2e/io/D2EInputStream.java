/*
 * Reads either from an in-memory array, whose read position is m_pos, or by passing each call to a
 * wrapped stream. Each constructor sets one of m_data and m_in. Seeking works directly on the
 * array, or on the wrapped stream only when that stream reports itself seekable; otherwise seekTo
 * throws IOException.
 */
package com.selverix.d2e.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream over a byte array, which is seekable, or over another stream,
 * which is seekable when that stream is.
 */
public class D2EInputStream extends InputStream implements ISeekable {
    private final byte[] m_data;
    private final InputStream m_in;
    private int m_pos;

    public D2EInputStream(byte[] data) {
        m_data = data;
        m_in = null;
    }

    public D2EInputStream(InputStream in) {
        m_data = null;
        m_in = in;
    }

    public boolean isSeekable() {
        return m_data != null || (m_in instanceof ISeekable && ((ISeekable) m_in).isSeekable());
    }

    public void seekTo(long position) throws IOException {
        if (!isSeekable())
            throw new IOException("The stream is not seekable");
        // A position past the end is clamped, so the next read returns -1. For example, seeking to
        // 50 in a 10-byte array leaves m_pos at 10.
        if (m_data != null)
            m_pos = (int) Math.min(position, m_data.length);
        else
            ((ISeekable) m_in).seekTo(position);
    }

    public int read() throws IOException {
        if (m_data == null)
            return m_in.read();
        return m_pos < m_data.length ? m_data[m_pos++] & 0xFF : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (m_data == null)
            return m_in.read(b, off, len);
        if (m_pos >= m_data.length)
            return len == 0 ? 0 : -1;
        int n = Math.min(len, m_data.length - m_pos);
        System.arraycopy(m_data, m_pos, b, off, n);
        m_pos += n;
        return n;
    }

    public int available() throws IOException {
        return m_data != null ? m_data.length - m_pos : m_in.available();
    }
}
