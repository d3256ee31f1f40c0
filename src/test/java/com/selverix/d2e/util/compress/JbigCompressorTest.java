package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class JbigCompressorTest {

    /** A JBIG2 segment header (no referred segments, page 1) and its data. */
    private static void segment(ByteArrayOutputStream out, int number, int type, byte[] data) throws Exception {
        // The header is the 4-byte number, the type, a flags byte of 0 (no referred segments),
        // page 1 and the 4-byte data length: 11 bytes, big-endian.
        out.write(ByteBuffer.allocate(11).putInt(number).put((byte) type).put((byte) 0).put((byte) 1)
            .putInt(data.length).array());
        out.write(data);
    }

    @Test
    public void jbig2MmrGenericRegionDecodes() throws Exception {
        int w = 40;
        int h = 20;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Checks of 5 x 4 pixels plus a diagonal; these pixels are set white.
                if ((x / 5 + y / 4) % 2 == 0 || x == y) {
                    img.setRGB(x, y, 0xffffff);
                }
            }
        }
        byte[] t6 = CodecTestData.tiffStrip(img, "CCITT T.6");

        // embedded stream: page information, immediate generic region with MMR = 1, end of page
        ByteArrayOutputStream jbig2 = new ByteArrayOutputStream();
        // Page information takes 19 bytes: width and height, with the remaining fields zero.
        segment(jbig2, 0, 48, ByteBuffer.allocate(19).putInt(w).putInt(h).array());
        // 18 bytes: width, height, x and y (16), the combination operator byte and the generic
        // flags byte. A flags value of 1 sets MMR.
        ByteBuffer region = ByteBuffer.allocate(18 + t6.length).putInt(w).putInt(h).putInt(0).putInt(0);
        segment(jbig2, 1, 38, region.put((byte) 0).put((byte) 1).put(t6).array());
        segment(jbig2, 2, 49, new byte[0]);

        // the decoder reads past the end of the data, which JbigCompressor only logs;
        // bits are 1 for white, as in the image
        assertArrayEquals(CodecTestData.samples(img), new JbigCompressor().decode(jbig2.toByteArray()));
    }
}
