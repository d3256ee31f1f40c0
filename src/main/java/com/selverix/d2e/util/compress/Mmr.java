/*
 * Decodes and encodes IBM MMR images with the same T.6 helper calls as Group4.
 */
package com.selverix.d2e.util.compress;

/**
 * IBM MMR image coding, which is CCITT T.6 coding.
 */
public class Mmr extends CCITTFaxImageCompressor {

    public void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception {
        encode(src, dest, w, h, "CCITT T.6");
    }

    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        // Options are ignored. Unlike Group4, errors propagate without a source name added.
        decode(src, dest, w, h, TIFF_CCITT_T6, 0);
    }

    public CompressionType getType() {
        return MMR_COMPRESSION;
    }
}
