/*
 * Reads unsigned and signed integers of 1 to 4 bytes, byte copies and Latin-1 strings from a slice
 * of a shared byte array, at addresses relative to a movable cursor. Every getter goes through
 * index, which adds the slice start, the cursor and the caller's offset. Intel and mvs build a
 * value of 2 to 4 bytes in little- or big-endian order, and signed sign-extends it for the SInt
 * getters. The cursor moves only by incrementPosition and goes back to 0 on setBytes.
 */
package com.selverix.d2e.util;

/**
 * A byte buffer with a current position. Offsets given to the getters are relative
 * to the current position; Intel getters read little-endian, Mvs getters big-endian.
 */
public class DataRecord {
    private byte[] m_data;
    private int m_offset;
    private int m_length;
    /**
     * The cursor, added to every read, so callers can step through fixed layouts using the same
     * small offsets.
     */
    private int m_position;

    public DataRecord() {
        this(new byte[0], 0, 0);
    }

    public DataRecord(byte[] data, int offset, int length) {
        setBytes(data, offset, length);
    }

    /** Loads the content (without copying) and resets the position. */
    public void setBytes(byte[] data, int offset, int length) {
        // The array is kept by reference, so later writes to it by the caller show in the values
        // read.
        m_data = data;
        m_offset = offset;
        m_length = length;
        m_position = 0;
    }

    public void incrementPosition(int count) {
        m_position += count;
    }

    /**
     * This is the length passed to setBytes; it is not reduced as the cursor moves.
     */
    public int getBufferLength() {
        return m_length;
    }

    public int getUByte(int offset) {
        // The mask maps the signed byte to 0..255, so (byte)0xF0 gives 240, not -16.
        return m_data[index(offset)] & 0xFF;
    }

    public byte[] getByteArray(int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(m_data, index(offset), result, 0, length);
        return result;
    }

    public byte[] exportToByteArray(int offset, int length) {
        return getByteArray(offset, length);
    }

    public String getAsciiString(int offset, int length) {
        // ISO-8859-1 maps each byte to the char of the same value, so length bytes always give
        // length chars.
        return new String(m_data, index(offset), length, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public int getIntelUInt2(int offset) {
        return (int) intel(offset, 2);
    }

    public int getIntelUInt3(int offset) {
        return (int) intel(offset, 3);
    }

    public long getIntelUInt4(int offset) {
        // Four bytes reach 0xFFFFFFFF, which is past int's range, so the value stays a long.
        return intel(offset, 4);
    }

    public int getMvsUInt2(int offset) {
        return (int) mvs(offset, 2);
    }

    public int getMvsUInt3(int offset) {
        return (int) mvs(offset, 3);
    }

    public long getMvsUInt4(int offset) {
        return mvs(offset, 4);
    }

    public int getIntelSInt2(int offset) {
        return signed(intel(offset, 2), 2);
    }

    public int getIntelSInt3(int offset) {
        return signed(intel(offset, 3), 3);
    }

    public int getIntelSInt4(int offset) {
        return signed(intel(offset, 4), 4);
    }

    public int getMvsSInt2(int offset) {
        return signed(mvs(offset, 2), 2);
    }

    public int getMvsSInt3(int offset) {
        return signed(mvs(offset, 3), 3);
    }

    public int getMvsSInt4(int offset) {
        return signed(mvs(offset, 4), 4);
    }

    private int index(int offset) {
        // For example, slice offset 10, cursor 4 and getter offset 2 read array index 16.
        return m_offset + m_position + offset;
    }

    private long intel(int offset, int count) {
        long value = 0;
        // The loop starts at the highest address, so bytes 0x34 0x12 shift in as 0x12 then 0x34,
        // giving 0x1234.
        for (int i = count - 1; i >= 0; i--)
            value = (value << 8) | getUByte(offset + i);
        return value;
    }

    private long mvs(int offset, int count) {
        long value = 0;
        // The loop starts at the lowest address, so bytes 0x12 0x34 give 0x1234.
        for (int i = 0; i < count; i++)
            value = (value << 8) | getUByte(offset + i);
        return value;
    }

    private static int signed(long value, int count) {
        // The shift moves the value's top byte up to bit 63, and the arithmetic right shift copies
        // its sign bit back down. For count 2 and 0xFFFE, shift is 48 and the result is -2.
        int shift = 64 - 8 * count;
        return (int) ((value << shift) >> shift);
    }
}
