/*
 * Reads fixed-width samples from an image's byte array, row by row. Eight-bit samples are taken
 * straight from the array by sample index. Other widths go through the inner PackedBitReader,
 * which keeps a running bit offset, and readBits skips the row padding after each row's last
 * sample. hasMore, readBits and reset share the counters, so reset is needed before reading the
 * same data again.
 */
package com.selverix.bmp.util.image;

/**
 * convenience to read samples of n number of bits, row by row
 *
 */
public class BitReader2 {

    private int position;
    private int totalSamples;
    private int rowWidth;
    private int samplesInRow;
    private int bitsPerSample;
    private int rowPadding;
    private byte[] rawBytes = null;
    private PackedBitReader packedReader;

    /**
     * With padded false, the padding worked out by the other constructor is dropped, so rows are
     * read back to back.
     */
    public BitReader2(int width, int height, int bitsPerSample, byte[] bytes, boolean padded) {
        this(width, height, bitsPerSample, bytes);
        if (!padded) {
            rowPadding = 0;
        }
    }

    public BitReader2(int width, int height, int bitsPerSample, byte[] bytes) {
        this.position = 0;
        this.totalSamples = 0;
        this.rowWidth = 0;
        this.samplesInRow = 0;
        this.bitsPerSample = 1;
        this.rowPadding = 0;

        totalSamples = width * height;
        rowWidth = width;
        this.bitsPerSample = bitsPerSample;
        if (bitsPerSample != 8) {
            packedReader = new PackedBitReader(bytes);
            if (width % 8 != 0 && bitsPerSample < 8) {
                // Pads each row to a whole byte: width 5 at 1 bit uses 5 bits, so 3 are skipped;
                // width 3 at 4 bits uses 12, 12 % 8 = 4, so 4 are skipped.
                rowPadding = (8 - (width * bitsPerSample) % 8) % 8;
            }
        } else {
            rawBytes = bytes;
        }
    }

    public boolean hasMore() {
        return (position < totalSamples) && (packedReader == null || !packedReader.isExhausted());
    }

    public int readBits() {
        int val = 0;
        if (bitsPerSample == 8) {
            // A read past the array still counts as a sample and yields 0.
            if (position >= rawBytes.length) {
                position++;
                return val;
            }
            val = rawBytes[position] & 0xff;
            position++;
            return val;
        }
        val = packedReader.readBits(bitsPerSample);
        position++;
        samplesInRow++;
        if (samplesInRow == rowWidth) {
            if (rowPadding != 0) {
                packedReader.readBits(rowPadding);
            }
            samplesInRow = 0;
        }
        return val;
    }

    public void reset() {
        if (packedReader != null) {
            packedReader.reset();
        }
        position = 0;
        samplesInRow = 0;
    }

    class PackedBitReader {

        byte[] bytes;
        int bitIndex;

        public PackedBitReader(byte[] bytes) {
            this.bytes = bytes;
        }

        public void reset() {
            bitIndex = 0;
        }

        public int readBits(int bits) {
            int val = bytes[bitIndex / 8] & 0xff;
            int r = 8 - (bitIndex % 8);
            // Keeps the low r bits of the current byte and shifts off the bits below the sample,
            // reading only that one byte. For example, byte 0xB4 with bitIndex 2 and bits 2 gives
            // r 6, 180 % 64 = 52, 52 >> 4 = 3.
            val = val % (1 << r) >> (r - bits);
            bitIndex += bits;
            return val;
        }

        public boolean isExhausted() {
            return (bitIndex >= (bytes.length << 3));
        }
    }
}
