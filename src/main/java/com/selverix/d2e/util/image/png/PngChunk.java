package com.selverix.d2e.util.image.png;

/**
 * One PNG chunk. The data is copied, since readers reuse their buffers.
 */
public class PngChunk {
    private final byte[] data;

    public PngChunk(int length, int type, byte[] data, int crc) {
        // The array is cloned so that a reader reusing its buffer cannot change this chunk; null
        // becomes an empty array.
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] getData() {
        return data;
    }

    /** The big-endian unsigned 4-byte value at the offset of the data. */
    int getInt(int offset) {
        // Bytes 00 00 01 00 give 256, and a first byte of 0x80 or more gives a negative int.
        // offset + 3 must lie inside the data.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
