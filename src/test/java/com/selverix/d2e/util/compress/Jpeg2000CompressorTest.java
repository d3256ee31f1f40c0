/*
 * Checks that Jpeg2000Compressor turns lossless JPEG 2000 written by ImageIO back into interleaved
 * 8-bit samples, for an RGB image and a gray one.
 */
package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class Jpeg2000CompressorTest {

    @Test
    public void jpeg2000DecodesToRgbAndGraySamples() throws Exception {
        BufferedImage rgb = new BufferedImage(24, 16, BufferedImage.TYPE_3BYTE_BGR);
        byte[] expected = new byte[24 * 16 * 3];
        for (int i = 0; i < 24 * 16; i++) {
            int pixel = (i * 10) << 16 | (i * 3) << 8 | i * i;
            rgb.setRGB(i % 24, i / 24, pixel);
            for (int c = 0; c < 3; c++) {
                // Shifting by 16, 8 and then 0 takes red, green and then blue, so the expected
                // bytes are in RGB order even though the image type stores BGR.
                expected[i * 3 + c] = (byte) (pixel >> (16 - 8 * c));
            }
        }
        BufferedImage gray = CodecTestData.grayImage(24, 16);
        // single-component samples come as they are, not turned into sRGB
        assertArrayEquals(expected, new Jpeg2000Compressor().decode(jpeg2000(rgb)));
        assertArrayEquals(CodecTestData.samples(gray), new Jpeg2000Compressor().decode(jpeg2000(gray)));
    }

    /** Lossless JPEG 2000 from the jai-imageio writer. */
    private static byte[] jpeg2000(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This needs an ImageIO writer registered for the format name jpeg2000 on the classpath.
        ImageIO.write(img, "jpeg2000", out);
        return out.toByteArray();
    }
}
