/*
 * Tests the 1-bit Bitmap and BitRaster classes: rotations, copies in opaque, transparent and
 * inverse modes at bit offsets that cross byte and word boundaries, fill values and alpha
 * blending, clipping, fills and clears, and tiled pattern fills. Most expectations are rows of '#'
 * and '.' built by rows() from RasterScalerTest.bit, so each raster is read through rotate. Two
 * tests compute the expected page pixel by pixel from a mode rule instead of spelling it out.
 */
package com.selverix.imaging.util.raster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

import com.selverix.d2e.util.raster2.Raster3;

public class BitRasterTest {

    /** The rows of a bitmap, '#' for a 1 bit. */
    static String rows(Bitmap b) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++)
                sb.append(RasterScalerTest.bit(b, x, y) == 1 ? '#' : '.');
            sb.append('/');
        }
        return sb.toString();
    }

    /** An L: the top row and the left column of a 5 x 3 bitmap. */
    static Bitmap ell() {
        // With one byte per row, 0xF8 sets the five pixels of the top row, and 0x80 sets only the
        // first pixel of the other two rows.
        return new Bitmap(5, 3, new byte[] {(byte) 0xF8, (byte) 0x80, (byte) 0x80}, Bitmap.BITS_ROW_ALIGNED, "L", 0);
    }

    @Test
    public void rotate() {
        // Turning by 90 is clockwise: the left column becomes the top row, and the top row becomes
        // the right column.
        assertEquals("###/..#/..#/..#/..#/", rows(ell().rotate(90)));
        assertEquals("....#/....#/#####/", rows(ell().rotate(180)));
        assertEquals("#../#../#../#../###/", rows(ell().rotate(270)));
        BitRaster r = new BitRaster(40, 5, "page");
        // At x = 30, the 3 × 5 turned L covers page columns 30 to 32.
        r.copyFromPoint(ell(), new Point(30, 0), null, Bitmap.ROTATE_90, BitRaster.copyTransparent);
        assertEquals("..............................###......./"
                + "................................#......./"
                + "................................#......./"
                + "................................#......./"
                + "................................#......./", rows(r));
    }

    @Test
    public void copyModes() {
        // a 40-pixel wide source spans two words; placed at x = 3 it spans two words of the page too
        byte[] d = new byte[10];
        // With five bytes per row, 0xC0 sets pixels 0–1 of row 0, and 0x03 in byte 9 sets pixels
        // 38–39 of row 1.
        d[0] = (byte) 0xC0;
        d[9] = (byte) 0x03;
        Bitmap src = new Bitmap(40, 2, d, Bitmap.BITS_ROW_ALIGNED, "src", 0);
        assertEquals("##" + dots(38) + "/" + dots(38) + "##/", rows(src));

        BitRaster r = new BitRaster(48, 2, "page");
        r.fillArea(null);
        // Opaque copy replaces page pixels 3 to 42 with the source, so only the source's own 1s
        // stay set inside that span.
        r.copyFromPoint(src, new Point(3, 0), null, null, BitRaster.copyOpaque);
        assertEquals("#####" + dots(38) + "#####/###" + dots(38) + "#######/", rows(r));
        // Inverse copy clears the page wherever the source is 1, giving page AND NOT source. Row 0
        // loses pixels 3–4 here.
        r.copyFromPoint(src, new Point(3, 0), null, null, BitRaster.copyInverse);
        assertEquals("###" + dots(40) + "#####/###" + dots(40) + "#####/", rows(r));

        BitRaster t = new BitRaster(48, 2, "page");
        // The 2 × 2 part at source column 38 holds only row 1's two pixels, which land at page
        // pixels 0–1. The whole source at x = 8 then adds row 0's pixels at 8–9 and row 1's at
        // 46–47.
        t.copyFromRectangle(src, 0, 0, new Rectangle(38, 0, 2, 2), null, BitRaster.copyTransparent);
        t.copyFromRectangle(src, 8, 0, null, null, BitRaster.copyTransparent);
        assertEquals(dots(8) + "##" + dots(38) + "/##" + dots(44) + "##/", rows(t));
    }

    @Test
    public void subRectangleCopies() {
        // parts of one source word, shifted left, right or not at all: bits outside the part stay as they were
        Bitmap src = new Bitmap(40, 1, new byte[] {(byte) 0xA5, 0x3C, (byte) 0xF0, 0x0F, (byte) 0x96}, Bitmap.BITS_ROW_ALIGNED, "src", 0);
        // Each case is {source x, width, page x}. For example, {4, 1, 15} copies the single bit 4
        // of 0xA5, which is 0, to page pixel 15. An opaque copy over a filled page therefore
        // clears that pixel.
        int[][] cases = {{4, 1, 15}, {17, 13, 25}, {4, 3, 6}, {22, 12, 7}, {3, 2, 3}, {45 - 32, 11, 40}};
        BitRaster.CopyMode[] modes = {BitRaster.copyOpaque, BitRaster.copyTransparent, BitRaster.copyInverse};
        for (int[] c : cases)
            for (int m = 0; m < 3; m++)
                for (int before = 0; before < 2; before++) {
                    BitRaster r = new BitRaster(64, 1, "page");
                    // before is 1 when the page starts fully set, so each mode is checked against
                    // both page states.
                    if (before == 1)
                        r.fillArea(null);
                    r.copyFromRegion(src, c[2], 0, c[0], 0, c[1], 1, null, modes[m]);
                    StringBuilder expected = new StringBuilder();
                    for (int x = 0; x < 64; x++) {
                        int s = x >= c[2] && x < c[2] + c[1] ? RasterScalerTest.bit(src, c[0] + x - c[2], 0) : -1;
                        // Outside the part the page keeps its value. Inside, opaque gives the
                        // source bit, transparent gives page OR source, and inverse gives page AND
                        // NOT source.
                        int e = s < 0 ? before : m == 0 ? s : m == 1 ? before | s : before & ~s;
                        expected.append(e == 1 ? '#' : '.');
                    }
                    assertEquals(modes[m] + " " + c[0] + "+" + c[1] + " at " + c[2], expected + "/", rows(r));
                }
    }

    static String dots(int n) {
        return ".".repeat(n);
    }

    @Test
    public void fillAndClear() {
        BitRaster r = new BitRaster(70, 3, "page");
        r.fillArea(new Rectangle(2, 0, 60, 3));
        r.clearArea(new Rectangle(30, 1, 5, 1));
        assertEquals("..############################################################......../"
                + "..############################.....###########################......../"
                + "..############################################################......../", rows(r));
        r.clearArea(null);
        // After a full clear the test checks two bytes of the default-layout data.
        assertEquals(0, r.getData(Bitmap.DEFAULT_LAYOUT)[0] | r.getData(Bitmap.DEFAULT_LAYOUT)[20]);
        // a rectangle past the top-left corner clears the part that lies on the raster
        BitRaster c = new BitRaster(8, 2, "page");
        c.fillArea(null);
        // Only the part of the rectangle on the raster is cleared: x 0–1 of row 0.
        c.clearArea(new Rectangle(-2, -1, 4, 2));
        assertEquals("..######/########/", rows(c));
    }

    @Test
    public void fillValueAndAlphaCopies() {
        // rows 1-2 of a 40 x 3 source, at source x shifted left, right or not at all, over a page set from x = 20 on;
        // fill value 0 or 1 paints the page under each source 1, alpha blends source and page pixel by pixel
        byte[] d = new byte[15];
        byte[] a = new byte[120];
        for (int i = 0; i < 120; i++) {
            // The 120 pixels of the 40 × 3 source are set where the pixel index is a multiple of 3
            // or 7. Each pixel gets its own alpha byte, i × 37 mod 256.
            d[i / 8] ^= (byte) (i % 3 == 0 || i % 7 == 0 ? 0x80 >> (i % 8) : 0);
            a[i] = (byte) (i * 37);
        }
        // Each case is {source x, width, page x}. The page is set only from x = 20, so every copy
        // crosses a set/clear boundary of the page.
        int[][] cases = {{5, 30, 2}, {3, 30, 9}, {4, 33, 36}};
        for (int mode = 0; mode < 3; mode++)
            for (int[] c : cases) {
                // Mode 0 or 1 is a fill value, and mode −1 makes the anonymous subclass hand out
                // alpha bytes instead.
                final int fill = mode < 2 ? mode : -1;
                Bitmap src = new Bitmap(40, 3, d, Bitmap.BITS_ROW_ALIGNED, "src", 0) {
                    public int getFillValue() { return fill; }
                    public byte[] getAlphaBytes() { return fill < 0 ? a : null; }
                };
                BitRaster r = new BitRaster(72, 2, "page");
                r.fillArea(new Rectangle(20, 0, 52, 2));
                r.copyFromRegion(src, c[2], 0, c[0], 1, c[1], 2, null, BitRaster.copyTransparent);
                StringBuilder expected = new StringBuilder();
                for (int y = 0; y < 2; y++) {
                    for (int x = 0; x < 72; x++) {
                        int e = x >= 20 ? 1 : 0;
                        if (x >= c[2] && x < c[2] + c[1]) {
                            int sx = c[0] + x - c[2], s = RasterScalerTest.bit(src, sx, y + 1), m = a[(y + 1) * 40 + sx] & 0xFF;
                            // With alpha m, the result is 1 when (m × s + (255 − m) × page) × 2 ≥
                            // 255. For example, m = 200 with s = 0 over a set page gives 55 × 2 =
                            // 110, which is 0.
                            e = fill >= 0 ? (s == 1 ? fill : e) : (m * s + (255 - m) * e) * 2 >= 255 ? 1 : 0;
                        }
                        expected.append(e == 1 ? '#' : '.');
                    }
                    expected.append('/');
                }
                assertEquals("fill " + fill + " " + c[0] + "+" + c[1] + " at " + c[2], expected.toString(), rows(r));
            }
    }

    @Test
    public void fillWithPattern() {
        Bitmap dot = new Bitmap(4, 4, new byte[] {(byte) 0x80, 0, 0, 0}, Bitmap.BITS_ROW_ALIGNED, "dot", 0);
        BitRaster top = new BitRaster(40, 7, "page");
        // The single-dot tile starts at the area's top-left (1, 1). Dots fall at x = 1, 5, …, 37
        // on rows 1 and 5.
        top.fillWithPattern(new Rectangle(1, 1, 38, 6), dot, null, null, BitRaster.copyTransparent, BitRaster.fillTopLeft);
        String dots = ".#...#...#...#...#...#...#...#...#...#../";
        String none = "......................................../";
        assertEquals(none + dots + none + none + none + dots + none, rows(top));
        // bottom-left: the last whole tile ends at the bottom of the area
        BitRaster bottom = new BitRaster(40, 7, "page");
        // The area covers rows 1–6, so the last whole tile spans rows 3–6. The tile above starts
        // at row −1, and its dot falls outside the area, leaving row 3 alone.
        bottom.fillWithPattern(new Rectangle(1, 1, 38, 6), dot, null, null, BitRaster.copyTransparent, BitRaster.fillBottomLeft);
        assertEquals(none + none + none + dots + none + none + none, rows(bottom));
    }

    @Test
    public void raster2ReadsSeeTheDrawnBits() {
        BitRaster r = new BitRaster(16, 2, "page");
        r.fillArea(new Rectangle(0, 0, 4, 2));
        String nl = System.lineSeparator();
        // dump prints the raster's toString, then one line per row.
        assertEquals(r + nl + "####............" + nl + "####............", r.dump().toString());
        // An 8 × 2 region with ALIGN_INTEGER comes back as one byte per row: four set pixels give
        // 0xF0.
        assertArrayEquals(new byte[] {(byte) 0xF0, (byte) 0xF0}, (byte[]) r.extractRegion(new Rectangle(8, 2), Raster3.ALIGN_INTEGER));
        // the raster2 scaler reads the raster through rotate
        Raster3 half = new com.selverix.d2e.util.raster2.RasterScaler().scaleToRectangle(r, new Rectangle(8, 2), "half", 1);
        // Halving 16 columns to 8 turns the 4 set pixels into 2, which gives 0xC0.
        assertArrayEquals(new byte[] {(byte) 0xC0, (byte) 0xC0}, (byte[]) half.extractRegion(new Rectangle(8, 2), Raster3.ALIGN_INTEGER));
    }

    @Test
    public void rotatedSubRectangle() {
        // the left 2 x 1 of "#...", turned by 270 degrees: the first pixel ends at the bottom
        Bitmap src = new Bitmap(4, 1, new byte[] {(byte) 0x80}, Bitmap.BITS_ROW_ALIGNED, "src", 0);
        BitRaster r = new BitRaster(1, 2, "page");
        // With ROTATE_270, the 2 × 1 part turns into a 1 × 2 column.
        r.copyFromRectangle(src, 0, 0, new Rectangle(0, 0, 2, 1), Bitmap.ROTATE_270, BitRaster.copyTransparent);
        assertEquals("./#/", rows(r));
    }

    @Test
    public void fillWithPatternPart() {
        // the part "#." of the pattern "##.", repeated; the last, partial tile starts at the part too
        Bitmap pattern = new Bitmap(3, 1, new byte[] {(byte) 0xC0}, Bitmap.BITS_ROW_ALIGNED, "pattern", 0);
        BitRaster r = new BitRaster(5, 1, "page");
        // The part at x = 1 is "#.", laid from x = 0 as "#.#.#".
        r.fillWithPattern(new Rectangle(0, 0, 5, 1), pattern, new Rectangle(1, 0, 2, 1), null, BitRaster.copyTransparent, BitRaster.fillTopLeft);
        assertEquals("#.#.#/", rows(r));
    }
}
