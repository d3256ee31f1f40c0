package com.selverix.d2e.util.compress;

/**
 * A most-significant-bit-first cursor over a range of a byte array; bits past the end read as 0.
 */
public class BitReader {
    private final byte[] m_data;
    private final int m_offset;
    private final int m_bitLength;
    private int m_bitPos;

    public BitReader(byte[] data, int offset, int length) {
        m_data = data;
        m_offset = offset;
        m_bitLength = length * 8;
    }

    public byte[] getBuffer() {
        return m_data;
    }

    /** The bit position, relative to the start of the range. */
    public int getCurBitPos() {
        return m_bitPos;
    }

    public void setCurBitPos(int bitPos) {
        m_bitPos = bitPos;
    }

    /** The next nBits bits (at most 32), without moving the cursor. */
    public int read(int nBits) {
        int value = 0;
        for (int i = 0; i < nBits; i++)
            value = (value << 1) | bitAt(m_bitPos + i);
        return value;
    }

    /** The next nBits bits (at most 32); the cursor moves past them. */
    public int readAndInc(int nBits) {
        int value = read(nBits);
        m_bitPos += nBits;
        return value;
    }

    /** The length of the run of 0 bits at the cursor; the cursor moves past it. */
    public int findZeroRun() {
        return findRun(0);
    }

    /** The length of the run of 1 bits at the cursor; the cursor moves past it. */
    public int findOneRun() {
        return findRun(1);
    }

    private int findRun(int bit) {
        int start = m_bitPos;
        while (m_bitPos < m_bitLength && bitAt(m_bitPos) == bit)
            m_bitPos++;
        return m_bitPos - start;
    }

    private int bitAt(int bitPos) {
        if (bitPos < 0 || bitPos >= m_bitLength)
            return 0;
        return (m_data[m_offset + (bitPos >> 3)] >> (7 - (bitPos & 7))) & 1;
    }
}
