/*
 * Runs LzwCompressor over a TIFF LZW strip, PNG-predicted data, interlaced GIF-style codes, a
 * stream long enough to fill the code table, and one decoder reused across both early-change
 * settings. Each decode must return the exact input bytes.
 */
package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;

public class LzwCompressorTest {

    @Test
    public void lzwDecodesTiffDataWithEarlyChange() throws Exception {
        BufferedImage img = CodecTestData.grayImage(64, 64);
        byte[] strip = CodecTestData.tiffStrip(img, "LZW");
        assertArrayEquals(CodecTestData.samples(img), new LzwCompressor().decode(strip));
    }

    @Test
    public void lzwDecodeUndoesPngPredictors() throws Exception {
        byte[] raw = new byte[4 * 3 * 5];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) (i * 29 + i * i / 5);
        }
        for (int predictor = 10; predictor <= 15; predictor++) {
            // Rows are 12 bytes, four RGB pixels, so the 60 raw bytes make five rows, each
            // predicted with the filter under test.
            byte[] lzw = CodecTestData.lzw(FlateDecompressorTest.predict(raw, 12, 3, predictor), 8, false, false);
            assertArrayEquals("predictor " + predictor, raw, new LzwCompressor(4, predictor, 3).decode(lzw));
        }
    }

    @Test
    public void lzwDecodesInterlacedGifCodesLsbFirst() throws Exception {
        // 16 colours (minimum code size 4), rows sent in the four GIF interlace passes
        int w = 32;
        int h = 21;
        byte[] pixels = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (byte) ((i / 3 + i * i / 50) & 15);
        }
        ByteArrayOutputStream interlaced = new ByteArrayOutputStream();
        // Each pair is a start row and a step: rows 0, 8 and 16, then 4, 12 and 20, then 2, 6 and
        // on to 18, then the odd rows, 21 rows in all.
        for (int[] pass : new int[][] { { 0, 8 }, { 4, 8 }, { 2, 4 }, { 1, 2 } }) {
            for (int y = pass[0]; y < h; y += pass[1]) {
                interlaced.write(pixels, y * w, w);
            }
        }
        LzwCompressor lzw = new LzwCompressor(4, true, w, h);
        lzw.setLsbFirst(true);
        lzw.setEarlyChange(false);
        // The expected array holds the pixels in their natural order, so the decoder must put the
        // interlaced rows back in place.
        assertArrayEquals(pixels, lzw.decode(CodecTestData.lzw(interlaced.toByteArray(), 4, true, false)));
    }

    @Test
    public void lzwKeepsAFullTableUntilTheNextClearCode() throws Exception {
        byte[] data = new byte[20000];
        // Random bytes from a fixed seed barely repeat, so 20000 of them run the code table full.
        new Random(5).nextBytes(data);
        LzwCompressor lzw = new LzwCompressor();
        lzw.setLsbFirst(true);
        lzw.setEarlyChange(false);
        assertArrayEquals(data, lzw.decode(CodecTestData.lzw(data, 8, true, false)));
    }

    @Test
    public void lzwDecoderReusedWithEarlyChangeAfterDataWithout() throws Exception {
        byte[] data = CodecTestData.samples(CodecTestData.grayImage(48, 48));
        LzwCompressor lzw = new LzwCompressor();
        lzw.setEarlyChange(false);
        assertArrayEquals(data, lzw.decode(CodecTestData.lzw(data, 8, false, false)));
        // Changing early change on the same instance must take effect on the next decode.
        lzw.setEarlyChange(true);
        assertArrayEquals(data, lzw.decode(CodecTestData.lzw(data, 8, false, true)));
    }
}
