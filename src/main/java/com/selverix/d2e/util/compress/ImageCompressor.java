/*
 * Defines the contract shared by the whole-image codecs and the sixteen CompressionType constants
 * that their getType methods return. Because the CompressionType constructor is package-private,
 * only this package can add schemes. A caller passes a source BitReader, a destination BitWriter,
 * the image size and options to compress or decompress. Some codecs, such as DctDecode and
 * Runlength, ignore the size and replace the writer's buffer with the whole decoded result.
 */
package com.selverix.d2e.util.compress;

/**
 * Base of the whole-image codecs: the source is read through a BitReader, the decoded image is
 * written as packed 1-bit rows (1 = black, rows byte-aligned) through a BitWriter.
 */
public abstract class ImageCompressor {
    /**
     * The numeric codes, 1 to 16, are each unique; they appear only in
     * CompressionType.toReportString, since instances are compared by identity.
     */
    public static final CompressionType FLATE_COMPRESSION = new CompressionType(1, "Flate");
    public static final CompressionType ASCII85_COMPRESSION = new CompressionType(2, "ASCII85");
    public static final CompressionType ASCIIHEX_COMPRESSION = new CompressionType(3, "ASCIIHex");
    public static final CompressionType DCTDECODE_COMPRESSION = new CompressionType(4, "DCT");
    public static final CompressionType JBIG_COMPRESSION = new CompressionType(5, "JBIG2");
    public static final CompressionType JPEG2000_COMPRESSION = new CompressionType(6, "JPEG 2000");
    public static final CompressionType LZW_COMPRESSION = new CompressionType(7, "LZW");
    public static final CompressionType RL_COMPRESSION = new CompressionType(8, "RunLength");
    public static final CompressionType DELTAROW_COMPRESSION = new CompressionType(9, "DeltaRow");
    public static final CompressionType PACKBITS_COMPRESSION = new CompressionType(10, "PackBits");
    public static final CompressionType MMR_COMPRESSION = new CompressionType(11, "MMR");
    public static final CompressionType GROUP31D_COMPRESSION = new CompressionType(12, "CCITT Group 3 1-D");
    public static final CompressionType GROUP32D_COMPRESSION = new CompressionType(13, "CCITT Group 3 2-D");
    public static final CompressionType GROUP4_COMPRESSION = new CompressionType(14, "CCITT Group 4");
    public static final CompressionType METACODE_IMAGE_COMPRESSION = new CompressionType(15, "Metacode image");
    public static final CompressionType UNSUPPORTED_COMPRESSION = new CompressionType(16, "Unsupported");

    /** Options for encoding; none are defined yet. */
    public static class CompressOptions {
    }

    /** Options for decoding CCITT data. */
    public static class DecompressOptions {
        private final boolean m_hasEndOfLine;
        private final boolean m_isByteAligned;
        private final boolean m_hasEndOfBlock;
        private final boolean m_is1DCompressed;

        /**
         * Group31D takes the TIFF run-length path only when hasEndOfLine is false and
         * isByteAligned is true. Group32D reads is1DCompressed and isByteAligned.
         */
        public DecompressOptions(boolean hasEndOfLine, boolean isByteAligned, boolean hasEndOfBlock, boolean is1DCompressed) {
            m_hasEndOfLine = hasEndOfLine;
            m_isByteAligned = isByteAligned;
            m_hasEndOfBlock = hasEndOfBlock;
            m_is1DCompressed = is1DCompressed;
        }

        public boolean hasEndOfLine() {
            return m_hasEndOfLine;
        }

        public boolean isByteAligned() {
            return m_isByteAligned;
        }

        public boolean hasEndOfBlock() {
            return m_hasEndOfBlock;
        }

        public boolean is1DCompressed() {
            return m_is1DCompressed;
        }
    }

    /**
     * w and h are in pixels and bpc is bits per component. Failures are reported by throwing; for
     * example, DctDecode, DummyCompressor and Runlength always throw here.
     */
    public abstract void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception;

    /**
     * The result is left in dest, either written bit by bit or set wholesale with setBuffer.
     */
    public abstract void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception;

    /**
     * Must return one of the constants above, so that callers can compare by identity.
     */
    public abstract CompressionType getType();
}
