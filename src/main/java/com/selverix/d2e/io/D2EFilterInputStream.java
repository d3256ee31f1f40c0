/*
 * Caps reads at the first m_length bytes of a wrapped stream. m_pos counts the bytes read, and
 * each read is cut off at the limit, so end-of-data is reported there even when the wrapped stream
 * has more. seekTo moves the wrapped stream and the count together.
 */
package com.selverix.d2e.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of known length: the first length bytes of another stream,
 * seekable within them when that stream is seekable.
 */
public class D2EFilterInputStream extends D2EInputStream {
    private final long m_length;
    private long m_pos;

    public D2EFilterInputStream(InputStream in, long length) {
        super(in);
        m_length = length;
    }

    public long getLength() {
        return m_length;
    }

    public void seekTo(long position) throws IOException {
        super.seekTo(position);
        m_pos = position;
    }

    public int read() throws IOException {
        if (m_pos >= m_length)
            return -1;
        int b = super.read();
        if (b >= 0)
            m_pos++;
        return b;
    }

    /**
     * At the limit, a zero-length request still returns 0, as InputStream requires. The int cast
     * is safe because the minimum never exceeds len.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (m_pos >= m_length)
            return len == 0 ? 0 : -1;
        int n = super.read(b, off, (int) Math.min(len, m_length - m_pos));
        if (n > 0)
            m_pos += n;
        return n;
    }

    public int available() throws IOException {
        return (int) Math.min(super.available(), m_length - m_pos);
    }
}
