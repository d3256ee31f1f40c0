package com.selverix.d2e.util.raster2;

import static org.junit.Assert.assertEquals;

import com.selverix.d2e.util.color.RgbColor;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

/**
 * Checks painting, filling, inverting and pattern copies of a mono raster by comparing its rows as
 * strings.
 */
public class WritableMonoColorRasterTest {

    /** The rows of a raster, '#' for a 1 bit. */
    static String rows(Raster3 r) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < r.getHeight(); y++) {
            for (int x = 0; x < r.getWidth(); x++)
                sb.append(RasterScalerTest.bit(r, x, y) == 1 ? '#' : '.');
            // Every row ends in '/', so a raster of the wrong width or height gives a different
            // string.
            sb.append('/');
        }
        return sb.toString();
    }

    /** An L: the top row and the left column of a 5 x 3 raster. */
    static WritableMonoColorRaster ell() {
        WritableMonoColorRaster r = new WritableMonoColorRaster(5, 3, "L");
        // Both fills set the corner (0, 0); a second write of index 1 leaves it as it is.
        r.fillWithIndex(new Rectangle(0, 0, 5, 1), 1);
        r.fillWithIndex(new Rectangle(0, 0, 1, 3), 1);
        return r;
    }

    @Test
    public void rotate() {
        WritableMonoColorRaster r = new WritableMonoColorRaster(16, 5, "page");
        // Turned right, the 5 x 3 L becomes 3 x 5: its left column is now the top row at x 1-3,
        // and its top row the column at x = 3.
        r.paint(ell(), new Point(1, 0), null, Raster3.ROTATION_RIGHT_90, Raster3.COPY_TRANSPARENT);
        // Turned left, the top row becomes the column at x = 9 and the left column the bottom row
        // at x 9-11.
        r.paint(ell(), new Point(9, 0), null, Raster3.ROTATION_LEFT_90, Raster3.COPY_TRANSPARENT);
        // the top-left 3 x 2 of the L, turned by 180 degrees
        r.paint(ell(), new Point(5, 3), new Rectangle(0, 0, 3, 2), Raster3.ROTATION_FLIP_180, Raster3.COPY_TRANSPARENT);
        // Right turn at x 1-3, the 180-degree part at x 5-7 in rows 3-4, left turn at x 9-11.
        assertEquals(".###.....#....../...#.....#....../...#.....#....../...#...#.#....../...#.###.###..../", rows(r));
    }

    @Test
    public void paintOpaqueAndTransparent() {
        WritableMonoColorRaster r = new WritableMonoColorRaster(20, 4, "page");
        // Clearing sets every bit to 1, so the opaque copies below show where the L's 0 bits land.
        r.clear(null);
        r.paint(ell(), new Point(3, 0), null, null, Raster3.COPY_OPAQUE);
        r.paint(ell(), new Point(9, 1), null, null, Raster3.COPY_OPAQUE);
        // The L at x = 16 runs past the right edge; only its first 4 columns are painted.
        r.paint(ell(), new Point(16, 0), null, null, Raster3.COPY_OPAQUE);
        assertEquals("####################/####....#########.../####....##....###.../##########....######/", rows(r));
        WritableMonoColorRaster t = new WritableMonoColorRaster(20, 3, "page");
        t.paint(ell(), new Point(0, 0), null, null, Raster3.COPY_TRANSPARENT);
        // Rows 1-2 of the L land at the top of the page, at x = 11 in rows 0 and 1; with no mode
        // given, the blank page shows only the 1 bits.
        t.paint(ell(), new Point(11, 0), new Rectangle(0, 1, 5, 2), null, null);
        assertEquals("#####......#......../#..........#......../#.................../", rows(t));
    }

    @Test
    public void fill() {
        WritableMonoColorRaster r = new WritableMonoColorRaster(20, 3, "page");
        // Sets x 2-14 in all three rows, which the steps below then change.
        r.clear(new Rectangle(2, 0, 13, 3));
        r.fillWithIndex(new Rectangle(4, 1, 9, 1), 0);
        // 1 is white in the raster's colour model, 0 black
        r.fillWithColor(new Rectangle(18, 2, 5, 5), RgbColor.WHITE);
        r.fillWithColor(new Rectangle(2, 2, 2, 1), RgbColor.BLACK);
        // Row 0 flips from x 1 to 9: x = 1 goes from 0 to 1, x 2-9 from 1 to 0.
        r.invert(new Rectangle(1, 0, 9, 1));
        assertEquals(".#........#####...../..##.........##...../....###########...##/", rows(r));
    }

    @Test
    public void patternFill() {
        WritableMonoColorRaster dot = new WritableMonoColorRaster(4, 4, "dot");
        dot.fillWithIndex(new Rectangle(0, 0, 1, 1), 1);
        String none = "................/";
        WritableMonoColorRaster top = new WritableMonoColorRaster(16, 7, "page");
        // Tiles start at the area's corner (1, 1): dots at x 1, 5, 9, 13 and y 1, 5; the partial
        // tiles at the right and bottom still hold their first pixel.
        top.copy(new Rectangle(1, 1, 14, 6), dot, null, null, Raster3.COPY_TRANSPARENT, Raster3.FILL_TOP_LEFT);
        assertEquals(none + ".#...#...#...#../" + none + none + none + ".#...#...#...#../" + none, rows(top));
        // bottom-right: whole tiles end at the right and bottom edges of the area
        WritableMonoColorRaster bottom = new WritableMonoColorRaster(16, 7, "page");
        // Tiles end at x = 15 and y = 7, so whole tiles start at x 3, 7, 11 and y 3; the dots of
        // the partial tiles at x = -1 and y = -1 fall outside the area.
        bottom.copy(new Rectangle(1, 1, 14, 6), dot, null, null, Raster3.COPY_TRANSPARENT, Raster3.FILL_BOTTOM_RIGHT);
        assertEquals(none + none + none + "...#...#...#..../" + none + none + none, rows(bottom));
    }

    /** A raster of the given rows, '#' for a 1 bit. */
    static WritableMonoColorRaster raster(String... rows) {
        // The width comes from the first row.
        WritableMonoColorRaster r = new WritableMonoColorRaster(rows[0].length(), rows.length, "src");
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows[y].length(); x++)
                if (rows[y].charAt(x) == '#')
                    r.fillWithIndex(new Rectangle(x, y, 1, 1), 1);
        return r;
    }

    @Test
    public void rotatedSubRectangle() {
        // the left 2 x 1 of "#...", turned by 270 degrees: the first pixel ends at the bottom
        WritableMonoColorRaster r = new WritableMonoColorRaster(1, 2, "page");
        r.paint(raster("#..."), new Point(0, 0), new Rectangle(0, 0, 2, 1), Raster3.ROTATION_LEFT_90, Raster3.COPY_TRANSPARENT);
        assertEquals("./#/", rows(r));
    }

    @Test
    public void paintPartlyOffTopLeft() {
        // only the part of the source inside the page is painted, where it falls
        WritableMonoColorRaster r = new WritableMonoColorRaster(8, 2, "page");
        // Source pixel (3, 1) lands at page (1, 0); source row 0 falls above the page.
        r.paint(raster("####....", "...#...."), new Point(-2, -1), null, null, Raster3.COPY_TRANSPARENT);
        assertEquals(".#....../......../", rows(r));
    }

    @Test
    public void patternFillBottomRightPartialTiles() {
        // partial tiles at the left and top show the right and bottom of the pattern
        WritableMonoColorRaster pattern = raster("#..#", ".##.");
        WritableMonoColorRaster r = new WritableMonoColorRaster(16, 3, "page");
        // Tiles end at x = 14 and y = 3, so they start at x -2, 2, 6, 10 and y -1, 1; page row 0
        // therefore shows pattern row 1.
        r.copy(new Rectangle(1, 0, 13, 3), pattern, null, null, Raster3.COPY_TRANSPARENT, Raster3.FILL_BOTTOM_RIGHT);
        assertEquals("...##..##..##.../.##..##..##..#../...##..##..##.../", rows(r));
        // an area smaller than the pattern
        WritableMonoColorRaster small = new WritableMonoColorRaster(5, 1, "page");
        // The one tile starts at x = 0, y = -1, so the area shows columns 1-3 of pattern row 1.
        small.copy(new Rectangle(1, 0, 3, 1), pattern, null, null, Raster3.COPY_TRANSPARENT, Raster3.FILL_BOTTOM_RIGHT);
        assertEquals(".##../", rows(small));
    }

    @Test
    public void patternFillPart() {
        // the part "#." of the pattern "##.", repeated; the last, partial tile starts at the part too
        WritableMonoColorRaster r = new WritableMonoColorRaster(5, 1, "page");
        // The part is 2 wide, so tiles start at x 0, 2 and 4, and the last one is 1 wide.
        r.copy(new Rectangle(0, 0, 5, 1), raster("##."), new Rectangle(1, 0, 2, 1), null, Raster3.COPY_TRANSPARENT, Raster3.FILL_TOP_LEFT);
        assertEquals("#.#.#/", rows(r));
    }
}
