/*
 * Encodes and decodes CCITT T.6 data through the shared CCITT helpers. On decoding it adds the
 * source name to the error text.
 */
package com.selverix.d2e.util.compress;

import java.io.IOException;

/**
 * CCITT T.6 (Group 4, MMR) coding.
 */
public class Group4 extends CCITTFaxImageCompressor {
    /**
     * Stays empty until setSourceName is called, so error texts then carry no name.
     */
    private String m_sourceName = "";

    /** Names the data's source in error texts. */
    public void setSourceName(String sourceName) {
        m_sourceName = sourceName;
    }

    public void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception {
        encode(src, dest, w, h, "CCITT T.6");
    }

    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        try {
            decode(src, dest, w, h, TIFF_CCITT_T6, 0);
        } catch (IOException e) {
            throw new IOException("Group 4 image " + m_sourceName + " could not be decoded: " + e.getMessage(), e);
        }
    }

    public CompressionType getType() {
        return GROUP4_COMPRESSION;
    }
}
