/*
 * Encodes and decodes CCITT T.4 two-dimensional data through the shared CCITT helpers, choosing
 * the decode flags from the options.
 */
package com.selverix.d2e.util.compress;

/**
 * CCITT T.4 two-dimensional (Modified READ) coding.
 */
public class Group32D extends CCITTFaxImageCompressor {

    public void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception {
        encode(src, dest, w, h, "CCITT T.4");
    }

    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        options = orDefault(options);
        // T4_2D is set unless the options mark the data 1-D, and T4_FILL is set when rows are
        // byte-aligned.
        decode(src, dest, w, h, TIFF_CCITT_T4, (options.is1DCompressed() ? 0 : T4_2D) | (options.isByteAligned() ? T4_FILL : 0));
    }

    public CompressionType getType() {
        return GROUP32D_COMPRESSION;
    }
}
