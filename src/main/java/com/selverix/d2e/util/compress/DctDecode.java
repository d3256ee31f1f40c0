package com.selverix.d2e.util.compress;

import java.io.IOException;

/**
 * The image compressor view of DctDecoder: decodes a baseline JPEG to its raw samples.
 */
public class DctDecode extends ImageCompressor {
    private final String m_sourceName;

    /** sourceName names the data in error texts. */
    public DctDecode(String sourceName) {
        m_sourceName = sourceName;
    }

    public void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception {
        throw new IOException("DCT encoding of " + m_sourceName + " is done by DctCompressor");
    }

    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        byte[] out = new DctDecoder().decode(src.getBuffer());
        dest.setBuffer(out, out.length * 8);
    }

    public CompressionType getType() {
        return DCTDECODE_COMPRESSION;
    }
}
