package com.selverix.d2e.util.raster2;

import static org.junit.Assert.assertEquals;

import com.selverix.d2e.util.color.RgbColor;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

public class WritableMonoColorRasterTest {

    /** The rows of a raster, '#' for a 1 bit. */
    static String rows(Raster3 r) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < r.getHeight(); y++) {
            for (int x = 0; x < r.getWidth(); x++)
                sb.append(RasterScalerTest.bit(r, x, y) == 1 ? '#' : '.');
            sb.append('/');
        }
        return sb.toString();
    }

    /** An L: the top row and the left column of a 5 x 3 raster. */
    static WritableMonoColorRaster ell() {
        WritableMonoColorRaster r = new WritableMonoColorRaster(5, 3, "L");
        r.fillWithIndex(new Rectangle(0, 0, 5, 1), 1);
        r.fillWithIndex(new Rectangle(0, 0, 1, 3), 1);
        return r;
    }

    @Test
    public void rotate() {
        WritableMonoColorRaster r = new WritableMonoColorRaster(16, 5, "page");
        r.paint(ell(), new Point(1, 0), null, Raster3.ROTATION_RIGHT_90, Raster3.COPY_TRANSPARENT);
        r.paint(ell(), new Point(9, 0), null, Raster3.ROTATION_LEFT_90, Raster3.COPY_TRANSPARENT);
        // the top-left 3 x 2 of the L, turned by 180 degrees
        r.paint(ell(), new Point(5, 3), new Rectangle(0, 0, 3, 2), Raster3.ROTATION_FLIP_180, Raster3.COPY_TRANSPARENT);
        assertEquals(".###.....#....../...#.....#....../...#.....#....../...#...#.#....../...#.###.###..../", rows(r));
    }

    @Test
    public void paintOpaqueAndTransparent() {
        WritableMonoColorRaster r = new WritableMonoColorRaster(20, 4, "page");
        r.clear(null);
        r.paint(ell(), new Point(3, 0), null, null, Raster3.COPY_OPAQUE);
        r.paint(ell(), new Point(9, 1), null, null, Raster3.COPY_OPAQUE);
        r.paint(ell(), new Point(16, 0), null, null, Raster3.COPY_OPAQUE);
        assertEquals("####################/####....#########.../####....##....###.../##########....######/", rows(r));
        WritableMonoColorRaster t = new WritableMonoColorRaster(20, 3, "page");
        t.paint(ell(), new Point(0, 0), null, null, Raster3.COPY_TRANSPARENT);
        t.paint(ell(), new Point(11, 0), new Rectangle(0, 1, 5, 2), null, null);
        assertEquals("#####......#......../#..........#......../#.................../", rows(t));
    }

    @Test
    public void fill() {
        WritableMonoColorRaster r = new WritableMonoColorRaster(20, 3, "page");
        r.clear(new Rectangle(2, 0, 13, 3));
        r.fillWithIndex(new Rectangle(4, 1, 9, 1), 0);
        r.fillWithColor(new Rectangle(18, 2, 5, 5), RgbColor.BLACK);
        assertEquals("..#############...../..##.........##...../..#############...##/", rows(r));
    }

    @Test
    public void patternFill() {
        WritableMonoColorRaster dot = new WritableMonoColorRaster(4, 4, "dot");
        dot.fillWithIndex(new Rectangle(0, 0, 1, 1), 1);
        String none = "................/";
        WritableMonoColorRaster top = new WritableMonoColorRaster(16, 7, "page");
        top.copy(new Rectangle(1, 1, 14, 6), dot, null, null, Raster3.COPY_TRANSPARENT, Raster3.FILL_TOP_LEFT);
        assertEquals(none + ".#...#...#...#../" + none + none + none + ".#...#...#...#../" + none, rows(top));
        // bottom-right: whole tiles end at the right and bottom edges of the area
        WritableMonoColorRaster bottom = new WritableMonoColorRaster(16, 7, "page");
        bottom.copy(new Rectangle(1, 1, 14, 6), dot, null, null, Raster3.COPY_TRANSPARENT, Raster3.FILL_BOTTOM_RIGHT);
        assertEquals(none + none + none + "...#...#...#..../" + none + none + none, rows(bottom));
    }
}
