package com.selverix.imaging.util.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Point;

import org.junit.Test;

/**
 * Checks the text bitmaps of the AWT rasterizer by counting ink in column bands.
 */
public class AwtFontRasterizerTest {

    /** Ink bits in columns [x0, x1) of the bitmap. */
    static int ink(Bitmap b, int x0, int x1) {
        int n = 0;
        // The band end is clamped to the width, so callers can pass the width itself.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = x0; x < Math.min(x1, b.getWidth()); x++)
                n += RasterScalerTest.bit(b, x, y);
        return n;
    }

    @Test
    public void rasterizeText() {
        // pjaEnabled is unset: the rasterizer draws into a plain BufferedImage
        System.clearProperty("pjaEnabled");
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
        Point point = new Point(0, 100);
        Bitmap text = new AwtFontRasterizer().rasterize(font, "MM    MM", 144, 0, point);
        int w = text.getWidth();
        // Eight monospaced letters of about 7 points each come to about 115 pixels at 144 dpi.
        assertTrue(w > 100 && text.getHeight() > 20);
        // ink under the two pairs of letters, none in the gap between them
        assertTrue(ink(text, 0, w / 4) > 50);
        // Columns 3/8 to 5/8 of the width lie over the four spaces in the middle.
        assertEquals(0, ink(text, 3 * w / 8, 5 * w / 8));
        assertTrue(ink(text, 3 * w / 4, w) > 50);
        // the point moves up to the top of the text
        assertTrue(point.y < 100 - 10);
    }

    @Test
    public void emptyTextGivesTheFallbackBitmap() {
        System.clearProperty("pjaEnabled");
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
        AwtFontRasterizer r = new AwtFontRasterizer();
        // nothing to draw at width 0: the 8 x 8 fallback, also after an earlier, wider text
        assertEquals(8, r.rasterizeFixedSize(font, 12, "", 144, 0, new Point()).getWidth());
        assertEquals(8, r.rasterizeJustified(font, "", 144, 0, new Point()).getWidth());
        // A wider text in between must not change the width of the fallback for empty text.
        assertTrue(r.rasterize(font, "MMMM", 144, 0, new Point()).getWidth() > 50);
        assertEquals(8, r.rasterize(font, "", 144, 0, new Point()).getWidth());
        assertEquals(8, r.rasterizeFixedSize(font, 12, "", 144, 0, new Point()).getWidth());
    }

    @Test
    public void rasterizeJustifiedSizesAtTheTargetDpi() {
        System.clearProperty("pjaEnabled");
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
        Bitmap text = new AwtFontRasterizer().rasterizeJustified(font, "MMMM", 300, 0, new Point(0, 100));
        // four letters of about 7 points: about 120 pixels at 300 dpi, all of them drawn
        assertTrue(text.getWidth() > 110);
        // Columns 0-30 hold the first letter and 90-120 the last.
        assertTrue(ink(text, 0, 30) > 100 && ink(text, 90, 120) > 100);
    }
}
