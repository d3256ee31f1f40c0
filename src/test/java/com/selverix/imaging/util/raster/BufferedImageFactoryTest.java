/*
 * Checks that BufferedImageFactory builds AWT images from byte arrays: RGB triples in row order,
 * packed one-bit rows, and Bitmap rasters drawn in a given colour.
 */
package com.selverix.imaging.util.raster;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BufferedImageFactoryTest {

    @Test
    public void fromColorBytes() {
        // fromInterleavedRgbBytes and fromRgbBytes take R,G,B triples; short data is padded with black
        byte[] bytes = {10, 20, 30, 40, 50, 60, 70, 80, 90};
        BufferedImage rgb = BufferedImageFactory.fromInterleavedRgbBytes(bytes, 2, 2, 24);
        // With width 2, (0, 1) is pixel 2, the third triple 70, 80, 90; (1, 1) is pixel 3, past
        // the nine bytes, so it reads black.
        assertEquals(0x0A141E, rgb.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x46505A, rgb.getRGB(0, 1) & 0xFFFFFF);
        assertEquals(0, rgb.getRGB(1, 1) & 0xFFFFFF);
        BufferedImage rgb2 = BufferedImageFactory.fromRgbBytes(bytes, 3, 1, 24);
        assertEquals(0x0A141E, rgb2.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x46505A, rgb2.getRGB(2, 0) & 0xFFFFFF);
    }

    @Test
    public void fromPackedBytesAndRasterData() {
        BufferedImage plain = BufferedImageFactory.fromPackedBytes(new byte[] {(byte) 0x80, 0x01}, 8, 2, 1, null);
        // 0x80 sets the first pixel of row 0 and 0x01 the last pixel of row 1, and both come out
        // opaque black.
        assertEquals(Color.BLACK.getRGB(), plain.getRGB(0, 0));
        // 0 bits are transparent white
        assertEquals(0x00FFFFFF, plain.getRGB(1, 0));
        assertEquals(Color.BLACK.getRGB(), plain.getRGB(7, 1));
        Bitmap ell = BitRasterTest.ell();
        BufferedImage red = BufferedImageFactory.fromRasterData(ell, Color.RED);
        assertEquals(5, red.getWidth());
        assertEquals(Color.RED.getRGB(), red.getRGB(4, 0));
        assertEquals(Color.RED.getRGB(), red.getRGB(0, 2));
        // Set pixels of the raster take the given colour, and unset ones are transparent white, as
        // in the packed case.
        assertEquals(0x00FFFFFF, red.getRGB(1, 2));
    }
}
