/*
 * Tests RasterScaler on one-bit Bitmap rasters. block builds a bitmap with its top-left rectangle
 * set, and assertBlock checks each scaling result for the expected size and block. A 180 degree
 * renderImage of an RGB image is compared byte for byte.
 */
package com.selverix.imaging.util.raster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Rectangle;

import org.junit.Test;

import com.selverix.bmp.util.image.RgbImage2;
import com.selverix.d2e.exceptions.SelverixRuntimeException;

public class RasterScalerTest {

    static int bit(Bitmap b, int x, int y) {
        // Rows are rowStride bytes apart and bits run from the high bit down: x = 9 reads byte 1
        // of its row, shifted right by 6.
        return (b.getData(Bitmap.DEFAULT_LAYOUT)[y * b.getRowStride() + x / 8] >> (7 - x % 8)) & 1;
    }

    /** A w x h bitmap whose pixels are set where x < bx and y < by (the top-left block). */
    static Bitmap block(int w, int h, int bx, int by) {
        // Each row takes whole bytes: width 12 needs (12 + 7) / 8 = 2 bytes.
        byte[] data = new byte[(w + 7) / 8 * h];
        for (int y = 0; y < by; y++)
            for (int x = 0; x < bx; x++)
                data[y * ((w + 7) / 8) + x / 8] |= (byte) (0x80 >> (x % 8));
        return new Bitmap(w, h, data, Bitmap.BITS_ROW_ALIGNED, "block", 0);
    }

    static void assertBlock(Bitmap b, int w, int h, int bx, int by) {
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                assertEquals("pixel " + x + "," + y, x < bx && y < by ? 1 : 0, bit(b, x, y));
    }

    @Test
    public void scaleToRectAndScaleBy() {
        RasterScaler scaler = new RasterScaler();
        Bitmap src = block(12, 8, 6, 4);
        assertBlock(scaler.scaleToRect(src, new Rectangle(24, 16), "up", 1), 24, 16, 12, 8);
        // Both sizes and the block are halved: 12 by 8 with a 6 by 4 block gives 6 by 4 with a 3
        // by 2 block.
        assertBlock(scaler.scaleBy(src, 2, 1, "down", 1), 6, 4, 3, 2);
        // a source whose data ends before its last row is an error, not a bitmap with rows missing
        try {
            // A 16 by 4 bitmap needs 2 bytes a row, 8 in all, but gets only 4, so the call must
            // throw SelverixRuntimeException before fail is reached.
            scaler.scaleToRect(new Bitmap(16, 4, new byte[4], Bitmap.BITS_ROW_ALIGNED, "short", 0), new Rectangle(16, 4), "short", 1);
            fail();
        } catch (SelverixRuntimeException expected) {
        }
    }

    @Test
    public void scale240to300() {
        RasterScaler scaler = new RasterScaler();
        // 4 source pixels become 5: a 36 x 8 block of 20 x 4 gives 45 x 10 with 25 x 5
        Bitmap src = block(36, 8, 20, 4);
        // The lookup and streamed methods must give the same 45 by 10 result.
        assertBlock(scaler.scale240to300Lookup(src, "lookup", Bitmap.DEFAULT_IMAGE_INFO), 45, 10, 25, 5);
        assertBlock(scaler.scale240to300Streamed(src, "streamed", Bitmap.DEFAULT_IMAGE_INFO), 45, 10, 25, 5);
    }

    @Test
    public void scale240to300HeightNotMultipleOfFour() {
        RasterScaler scaler = new RasterScaler();
        Bitmap src = block(16, 6, 8, 6);
        // Height 6 scales by 5/4 to 7.5, and the result has 8 rows, all inside the block because
        // the source block spans the full height.
        assertBlock(scaler.scale240to300Lookup(src, "lookup", Bitmap.DEFAULT_IMAGE_INFO), 20, 8, 10, 8);
        assertBlock(scaler.scale240to300Streamed(src, "streamed", Bitmap.DEFAULT_IMAGE_INFO), 20, 8, 10, 8);
    }

    @Test
    public void renderImageTurnsByTheRotation() throws Exception {
        // 2 x 2 RGB pixels of red 10, 20 / 30, 40: turned half round, 40, 30 / 20, 10
        RgbImage2 image = new RgbImage2(2, 2, new byte[] {10, 0, 0, 20, 0, 0, 30, 0, 0, 40, 0, 0});
        // Turning by 180 reverses the pixel order, and each pixel keeps its three bytes.
        assertArrayEquals(new byte[] {40, 0, 0, 30, 0, 0, 20, 0, 0, 10, 0, 0}, new RasterScaler().renderImage(image, 1, 1, 180));
    }
}
