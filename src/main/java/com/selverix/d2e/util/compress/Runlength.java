/*
 * Decodes run-length bitmaps in one call to RunLengthDecoder; encoding always fails.
 */
package com.selverix.d2e.util.compress;

/**
 * Run-length coded bitmaps: (count - 1, value) byte pairs.
 */
public class Runlength extends ImageCompressor {

    /** No encoder is offered for this scheme. */
    public void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception {
        throw new java.io.IOException("Run-length encoding of bitmaps is not supported");
    }

    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        // The whole backing array of src is decoded from index 0, whatever its offset and cursor;
        // w, h and bpc are not used.
        byte[] rows = new RunLengthDecoder(RunLengthDecoder.MODE_RUN_PAIRS).decode(src.getBuffer());
        // The bit length is 8 per output byte, so the writer's length matches the decoded rows
        // exactly.
        dest.setBuffer(rows, rows.length * 8);
    }

    public CompressionType getType() {
        return RL_COMPRESSION;
    }
}
