/*
 * Exercises RasterCanvas drawing, inversion and region copies on BufferedImage objects. Each test
 * uses a minimal anonymous subclass from canvas(), which has one 8-bit channel and does nothing in
 * its other hooks. An AWT image is put into the canvas after reset, and the result is read back
 * with getImage or the image's own raster.
 */
package com.selverix.imaging.util.raster;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;

import org.junit.Test;

public class RasterCanvasTest {

    /** A canvas on the given image, reset, whose graphics is not made yet. */
    static RasterCanvas canvas(BufferedImage image) {
        // Only readRaster passes anything through, returning the raster it receives. The creation
        // hooks return null and prepare and setPixel do nothing, so what the tests see is what the
        // canvas draws into the image assigned below.
        RasterCanvas c = new RasterCanvas() {
            public int getChannelCount() { return 1; }
            public byte getPixelDepth() { return BIT_DEPTH_8; }
            protected WritableRaster readRaster(int x, int y, int width, int height, WritableRaster raster) { return raster; }
            protected WritableRaster createRaster(DataBuffer dataBuffer, Point point) { return null; }
            protected BufferedImage createImage(int width, int height, byte[] data) { return null; }
            protected void prepare() { }
            public void setPixel(int x, int y, int value) { }
        };
        c.reset();
        c.image = image;
        return c;
    }

    @Test
    public void drawsBeforeGraphicsExist() {
        // the pen is white after reset
        RasterCanvas c = canvas(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB));
        c.drawLine(0, 0, 9, 0);
        c.fillOval(0, 2, 8, 8);
        // The line along row 0 covers (5, 0), and the 8 by 8 oval from (0, 2) has its centre at
        // (4, 6); both read back white.
        assertEquals(0xFFFFFF, c.getImage().getRGB(5, 0) & 0xFFFFFF);
        assertEquals(0xFFFFFF, c.getImage().getRGB(4, 6) & 0xFFFFFF);
    }

    @Test
    public void invertMapsEachPelToAllPelsOnLessIt() {
        BufferedImage gray = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_GRAY);
        gray.getRaster().setSample(0, 0, 0, 10);
        // invert(255) maps each sample v to 255 - v: 10 becomes 245 and the untouched 0 becomes
        // 255. With 1 on the binary image, 1 and 0 swap.
        canvas(gray).invert(255);
        assertEquals(245, gray.getRaster().getSample(0, 0, 0));
        assertEquals(255, gray.getRaster().getSample(1, 0, 0));
        BufferedImage binary = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_BINARY);
        binary.getRaster().setSample(0, 0, 0, 1);
        canvas(binary).invert(1);
        assertEquals(0, binary.getRaster().getSample(0, 0, 0));
        assertEquals(1, binary.getRaster().getSample(1, 0, 0));
    }

    @Test
    public void regionCopiesLandOnceWhereAsked() {
        // source: red, then white (the key colour of the filtered copy)
        BufferedImage s = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        s.setRGB(0, 0, 0xFF0000);
        s.setRGB(1, 0, 0xFFFFFF);
        RasterCanvas source = canvas(s);
        // fresh canvases, one with a transform: the copy is at (x2, y2) and nowhere else
        for (AffineTransform t : new AffineTransform[] {null, AffineTransform.getTranslateInstance(0, 2)}) {
            RasterCanvas copy = canvas(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
            RasterCanvas filtered = canvas(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
            if (t != null) {
                copy.setTransform(t);
                filtered.setTransform(t);
            }
            // Both calls copy the 2 by 1 region at (0, 0) of the source to (1, 0), so red lands at
            // (1, 0) and white at (2, 0).
            copy.copyRegion(source, 0, 0, 2, 1, 1, 0);
            filtered.drawFilteredRegion(source, 0xFFFFFF, 0, 0, 2, 1, 1, 0);
            assertEquals(0xFF0000, copy.getImage().getRGB(1, 0) & 0xFFFFFF);
            assertEquals(0xFFFFFF, copy.getImage().getRGB(2, 0) & 0xFFFFFF);
            assertEquals(0xFF0000, filtered.getImage().getRGB(1, 0) & 0xFFFFFF);
            // The filtered copy skips source pixels of the key colour 0xFFFFFF, so (2, 0) keeps
            // the fresh image's black.
            assertEquals(0, filtered.getImage().getRGB(2, 0) & 0xFFFFFF);
            assertEquals(0, copy.getImage().getRGB(1, 2) & 0xFFFFFF);
            assertEquals(0, filtered.getImage().getRGB(1, 2) & 0xFFFFFF);
        }
    }
}
