/*
 * Checks RasterScaler on 1-bit rasters: scaling to a given rectangle up and down, scaling by 5/4
 * to 300 dpi, which source rows feed a blended output row, and output in different row alignments.
 * Sources are mostly rasters with a set top-left block, and every output pixel is compared with
 * the expected block. The helper bit reads pixels straight from a raster's bytes and is shared
 * with the other raster tests.
 */
package com.selverix.d2e.util.raster2;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.junit.Test;

public class RasterScalerTest {

    static int bit(Raster3 r, int x, int y) {
        // rotate(ROTATION_NONE) gives the raster's bytes unturned. Row y starts at y × stride, and
        // pixel x is bit 7 − x % 8 of byte x / 8. For example, x = 9 is byte 1, shifted right by
        // 6.
        byte[] b = (byte[]) r.rotate(Raster3.ROTATION_NONE);
        return (b[y * r.getStride() + x / 8] >> (7 - x % 8)) & 1;
    }

    static void assertBlock(Raster3 r, int w, int h, int bx, int by) {
        assertEquals(w, r.getWidth());
        assertEquals(h, r.getHeight());
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                assertEquals("pixel " + x + "," + y, x < bx && y < by ? 1 : 0, bit(r, x, y));
    }

    /** A raster whose top-left bx x by block is set, drawn with WritableMonoColorRaster. */
    static Raster2 block(int w, int h, int bx, int by) {
        WritableMonoColorRaster r = new WritableMonoColorRaster(w, h, "block");
        r.fillWithIndex(new Rectangle(0, 0, bx, by), 1);
        return r;
    }

    @Test
    public void scaleToRectangle() {
        RasterScaler scaler = new RasterScaler();
        Raster2 src = block(12, 8, 6, 4);
        // Doubling turns the 6 × 4 block into 12 × 8, and halving turns it into 3 × 2.
        assertBlock(scaler.scaleToRectangle(src, new Rectangle(24, 16), "up", 1), 24, 16, 12, 8);
        assertBlock(scaler.scaleToRectangle(src, new Rectangle(6, 4), "down", 1), 6, 4, 3, 2);
    }

    @Test
    public void scaleTo300Dpi() {
        RasterScaler scaler = new RasterScaler();
        // 36 × 5/4 = 45 and 8 × 5/4 = 10, so the 20 × 4 block becomes 25 × 5.
        assertBlock(scaler.scaleTo300Dpi(block(36, 8, 20, 4), "300", Raster3.ALIGN_INTEGER), 45, 10, 25, 5);
        // 6 rows × 5/4 = 7.5 gives 8 output rows. The block spans the full height, so all 8 rows
        // stay set.
        assertBlock(scaler.convertMonochrome(block(16, 6, 8, 6), "300", Raster3.ALIGN_INTEGER), 20, 8, 10, 8);
    }

    @Test
    public void scaleTo300DpiFourthRowBlendsThirdAndFourthSourceRows() {
        // output row 3 of each 5 blends source rows 2 (0x22) and 3 (0xFF), as the imaging scaler does
        Raster2 src = new Raster2(8, 4, new byte[] {0, 0, 0x22, (byte) 0xFF}, Raster3.ALIGN_INTEGER, "rows 2, 3", 0, false);
        Raster3 r = new RasterScaler().scaleTo300Dpi(src, "300", Raster3.ALIGN_INTEGER);
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < r.getHeight(); y++) {
            for (int x = 0; x < r.getWidth(); x++)
                rows.append(bit(r, x, y) == 1 ? '#' : '.');
            rows.append('/');
        }
        // 0x22 sets columns 2 and 6, which widen to columns 2–3 and 7–8 on the 10-pixel row 3. The
        // all-set source row 3 fills row 4.
        assertEquals("........../........../........../..##...##./##########/", rows.toString());
    }

    @Test
    public void scaledRowsFollowTheAlignment() {
        RasterScaler scaler = new RasterScaler();
        // a word-aligned source: rows of 2 bytes, the top-left 6 x 4 block set
        byte[] data = new byte[2 * 8];
        for (int y = 0; y < 4; y++)
            data[2 * y] = (byte) 0xFC;
        Raster2 src = new Raster2(12, 8, data, Raster3.ALIGN_WORD, "word", 0, false);
        // 12 to 16 columns is a factor of 4/3, so 6 set columns become 8. The height is unchanged.
        assertBlock(scaler.scaleToRectangle(src, new Rectangle(16, 8), "word", 1), 16, 8, 8, 4);
        assertBlock(scaler.scaleTo300Dpi(block(36, 8, 20, 4), "dword", Raster3.ALIGN_DWORD), 45, 10, 25, 5);
    }
}
