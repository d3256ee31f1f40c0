/*
 * Codes each row of packed bits on its own with PackBits, so no run or literal crosses a row end,
 * and decodes by giving the whole input to PackBitsDecoder; both results go to the writer with a
 * bit length of eight times their byte count.
 */
package com.selverix.d2e.util.compress;

import java.io.ByteArrayOutputStream;

/**
 * PackBits coding of packed 1-bit rows (TIFF compression 32773); each row is coded on its own.
 */
public class Packbits extends ImageCompressor {

    public void compress(BitReader src, BitWriter dest, int w, int h, int bytesPerRow, CompressOptions options) throws Exception {
        byte[] data = src.getBuffer();
        // The fourth argument is the row length in bytes; 0 or less means (w + 7) / 8, e.g. 3
        // bytes for w = 20.
        int stride = bytesPerRow > 0 ? bytesPerRow : (w + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            int i = y * stride;
            int end = i + stride;
            while (i < end) {
                int run = 1;
                // A run stops at 128 bytes, the longest a control byte of -127 can express.
                while (i + run < end && run < 128 && data[i + run] == data[i])
                    run++;
                if (run > 1) {
                    // 1 - run ranges from -1 to -127: a run of 5 equal bytes writes -4, then the
                    // byte once.
                    out.write(1 - run);
                    out.write(data[i]);
                    i += run;
                } else {
                    int literal = 1;
                    // A literal grows until two equal bytes come next or it reaches 128 bytes; a
                    // lone last byte of the row joins it.
                    while (i + literal < end && literal < 128
                            && (i + literal + 1 >= end || data[i + literal] != data[i + literal + 1]))
                        literal++;
                    // literal - 1 ranges from 0 to 127: three bytes write 2, then the three bytes.
                    out.write(literal - 1);
                    out.write(data, i, literal);
                    i += literal;
                }
            }
        }
        byte[] coded = out.toByteArray();
        dest.setBuffer(coded, coded.length * 8);
    }

    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        byte[] data = src.getBuffer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is one stream; row boundaries, w and h are not checked.
        new PackBitsDecoder().decodePackBits(data, data.length, out);
        byte[] rows = out.toByteArray();
        dest.setBuffer(rows, rows.length * 8);
    }

    public CompressionType getType() {
        return PACKBITS_COMPRESSION;
    }
}
