package com.selverix.d2e.util.compress;

/**
 * CCITT T.4 one-dimensional (Modified Huffman) coding. Encoding gives rows without end-of-line
 * codes, each starting on a byte (TIFF compression 2).
 */
public class Group31D extends CCITTFaxImageCompressor {

    public void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception {
        encode(src, dest, w, h, "CCITT RLE");
    }

    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        options = orDefault(options);
        if (!options.hasEndOfLine() && options.isByteAligned())
            decode(src, dest, w, h, TIFF_CCITT_RLE, 0);
        else
            decode(src, dest, w, h, TIFF_CCITT_T4, options.isByteAligned() ? T4_FILL : 0);
    }

    public CompressionType getType() {
        return GROUP31D_COMPRESSION;
    }
}
