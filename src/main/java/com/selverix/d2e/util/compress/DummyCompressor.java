package com.selverix.d2e.util.compress;

import java.io.IOException;

/**
 * The image compressor of a scheme that is not supported: every use fails, naming the scheme.
 */
public class DummyCompressor extends ImageCompressor {
    private final String m_name;

    public DummyCompressor(String name) {
        m_name = name;
    }

    public void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception {
        throw new IOException(m_name + " is not supported");
    }

    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        throw new IOException(m_name + " is not supported");
    }

    public CompressionType getType() {
        return UNSUPPORTED_COMPRESSION;
    }
}
