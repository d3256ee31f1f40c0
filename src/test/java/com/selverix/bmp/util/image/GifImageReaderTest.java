/*
 * Tests GifImageReader on GIFs produced by ImageIO. The cases are a plain 8-bit image, a 2-bit
 * image written with the writer's flag set and passed through withExtensions, the first frame of a
 * two-frame sequence, a palette with a transparent index, and a gzip stream. Each result is
 * compared through assertPixels with the source, or with ImageIO's own decoding of the same bytes.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.gzipped;
import static com.selverix.bmp.util.image.ImageFixtures.indexed;
import static com.selverix.bmp.util.image.ImageFixtures.withExtensions;
import static com.selverix.bmp.util.image.ImageFixtures.write;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

public class GifImageReaderTest {

    @Test
    public void readsPlainInterlacedAndExtendedGifs() throws Exception {
        BufferedImage image = indexed(8, 13, 11, false);
        BufferedImage small = indexed(2, 13, 11, false);
        // The second GIF is written with the last argument true and then passed through
        // withExtensions; both GIFs must still decode to their source pixels.
        byte[][] gifs = {write(image, "gif", null, false), withExtensions(write(small, "gif", null, true))};
        BufferedImage[] expected = {image, small};
        for (int i = 0; i < gifs.length; i++) {
            GifImageReader reader = new GifImageReader();
            reader.readStream(new ByteArrayInputStream(gifs[i]));
            assertPixels(expected[i], reader.getImageData(), 0);
        }
    }

    @Test
    public void readsTheFirstImageOfAnAnimation() throws Exception {
        BufferedImage first = indexed(8, 13, 11, false);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            // A two-frame sequence whose second frame is 7x5 instead of 13x11; the reader must
            // return only the first frame.
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(first, null, null), null);
            writer.writeToSequence(new IIOImage(indexed(8, 7, 5, true), null, null), null);
            writer.endWriteSequence();
        }
        GifImageReader reader = new GifImageReader();
        reader.readStream(new ByteArrayInputStream(out.toByteArray()));
        assertPixels(first, reader.getImageData(), 0);
    }

    @Test
    public void masksTheTransparentIndex() throws Exception {
        BufferedImage plain = indexed(2, 13, 11, false);
        IndexColorModel colors = (IndexColorModel) plain.getColorModel();
        byte[][] rgb = new byte[3][4];
        colors.getReds(rgb[0]);
        colors.getGreens(rgb[1]);
        colors.getBlues(rgb[2]);
        // Same raster and colours as plain, but the 4-entry colour model marks index 1 as
        // transparent.
        BufferedImage keyed = new BufferedImage(new IndexColorModel(2, 4, rgb[0], rgb[1], rgb[2], 1), plain.getRaster(), false, null);
        byte[] gif = write(keyed, "gif", null, false);
        GifImageReader reader = new GifImageReader();
        reader.readStream(new ByteArrayInputStream(gif));
        // javax.imageio reads index 1 as transparent; the mask paints it white
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(gif));
        BufferedImage expected = new BufferedImage(13, 11, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 13; x++) {
                // A pixel whose top byte is zero after the unsigned shift is transparent and
                // expected to be white; every other pixel keeps ImageIO's colour.
                expected.setRGB(x, y, read.getRGB(x, y) >>> 24 == 0 ? 0xFFFFFF : read.getRGB(x, y));
            }
        }
        assertPixels(expected, reader.getImageData().asImage(), 0);
    }

    @Test
    public void readsAGifFromAGzipStream() throws Exception {
        BufferedImage image = indexed(8, 64, 48, false);
        GifImageReader reader = new GifImageReader();
        // gzipped wraps the bytes in a decompressing stream, so the reader sees the GIF only
        // through that stream.
        reader.readStream(gzipped(write(image, "gif", null, false)));
        assertPixels(image, reader.getImageData(), 0);
    }
}
