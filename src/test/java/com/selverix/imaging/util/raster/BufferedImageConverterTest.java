/*
 * Tests BufferedImageConverter in two directions. convertToRaster and createRasterImage turn
 * binary, RGB and ARGB images into Bitmap rasters, which are checked as row strings from
 * BitRasterTest.rows. createImage turns gray, colour, alpha and binary images into GrayImage,
 * RgbImage2 or InvertibleImage objects, and their decoded bytes are compared with the pixels
 * drawn. Bytes are masked with 0xFF to read them as 0 to 255. The colour checks allow a small
 * delta because those images go through JPEG.
 */
package com.selverix.imaging.util.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.bmp.util.image.BaseImage;
import com.selverix.bmp.util.image.GrayImage;
import com.selverix.bmp.util.image.InvertibleImage;
import com.selverix.bmp.util.image.RgbImage2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BufferedImageConverterTest {

    @Test
    public void convertToRaster() {
        // The pjaEnabled system property is cleared first, so the conversions below run with it
        // unset whatever earlier code in the same JVM set.
        System.clearProperty("pjaEnabled");
        // a binary image is taken as it is: white is 1
        BufferedImage binary = new BufferedImage(10, 2, BufferedImage.TYPE_BYTE_BINARY);
        binary.setRGB(9, 1, Color.WHITE.getRGB());
        // The one white pixel at (9, 1) is the only # in the expected rows, at the end of the
        // second row.
        assertEquals("........../.........#/", BitRasterTest.rows(BufferedImageConverter.createRasterImage(binary)));
        // an RGB image is drawn into a binary one: white is 1, black 0
        BufferedImage rgb = new BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(2, 0, Color.WHITE.getRGB());
        rgb.setRGB(8, 1, Color.WHITE.getRGB());
        // The white pixels at (2, 0) and (8, 1) become the two set pixels, and the black rest
        // stays unset.
        assertEquals("..#......./........#./", BitRasterTest.rows(BufferedImageConverter.convertToRaster(rgb, "rgb")));
        // with alpha, the opaque ink is 1 and the transparent background 0
        BufferedImage argb = new BufferedImage(10, 2, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(0, 0, Color.BLACK.getRGB());
        argb.setRGB(5, 1, Color.BLACK.getRGB());
        Bitmap ink = BufferedImageConverter.convertToRaster(argb, "argb");
        assertEquals("#........./.....#..../", BitRasterTest.rows(ink));
        // The name passed to convertToRaster is kept on the resulting Bitmap.
        assertEquals("argb", ink.getName());
    }

    @Test
    public void createImage() throws Exception {
        BufferedImage gray = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        for (int i = 0; i < 256; i++)
            gray.getRaster().setSample(i % 16, i / 16, 0, i / 16 * 16);
        BaseImage g = BufferedImageConverter.createImage(gray, "gray");
        assertTrue(g instanceof GrayImage);
        byte[] pixels = g.getDecodedData();
        assertEquals(0, pixels[0] & 0xFF, 4);
        assertEquals(240, pixels[255] & 0xFF, 4);

        // TYPE_CUSTOM: RGB, through JPEG
        byte[] rgb = new byte[16 * 16 * 3];
        for (int i = 0; i < 256; i++)
            rgb[i * 3] = (byte) 200;
        BaseImage c = BufferedImageConverter.createImage(BufferedImageFactory.fromInterleavedRgbBytes(rgb, 16, 16, 24), "rgb");
        assertTrue(c instanceof RgbImage2);
        byte[] decoded = c.getDecodedData();
        // Pixel 100 starts at byte 300; its red must come back near 200 and its green near 0 after
        // the lossy round trip.
        assertEquals(200, decoded[3 * 100] & 0xFF, 6);
        assertEquals(0, decoded[3 * 100 + 1] & 0xFF, 6);

        BufferedImage binary = new BufferedImage(8, 1, BufferedImage.TYPE_BYTE_BINARY);
        binary.setRGB(1, 0, Color.WHITE.getRGB());
        BaseImage b = BufferedImageConverter.createImage(binary, "binary");
        assertTrue(b instanceof InvertibleImage);
        // Pixel 1 of the 8 is white, and bits are packed from the high bit down, so the single
        // byte is 0100 0000, which is 0x40.
        assertEquals(0x40, b.getDecodedData()[0]);
    }

    @Test
    public void createImageOfOtherColourTypes() throws Exception {
        // int-packed and BGR images are colour images, taken through JPEG like TYPE_CUSTOM
        for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_3BYTE_BGR}) {
            BufferedImage red = new BufferedImage(16, 16, type);
            Graphics2D g = red.createGraphics();
            g.setColor(new Color(200, 0, 0));
            g.fillRect(0, 0, 16, 16);
            BaseImage c = BufferedImageConverter.createImage(red, "red");
            assertTrue(c instanceof RgbImage2);
            byte[] decoded = c.getDecodedData();
            assertEquals(200, decoded[3 * 100] & 0xFF, 6);
            assertEquals(0, decoded[3 * 100 + 2] & 0xFF, 6);
        }
        // an image with alpha is taken over white: the transparent left half is white, the right half red
        BufferedImage argb = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = argb.createGraphics();
        g.setColor(new Color(200, 0, 0));
        g.fillRect(8, 0, 8, 16);
        byte[] decoded = BufferedImageConverter.createImage(argb, "argb").getDecodedData();
        // Byte 3 * 128 starts pixel (0, 8) in the transparent left half, so it reads white; pixel
        // (15, 8) in the filled right half reads red 200, green 0.
        assertEquals(255, decoded[3 * 16 * 8] & 0xFF, 6);
        assertEquals(255, decoded[3 * 16 * 8 + 1] & 0xFF, 6);
        assertEquals(200, decoded[3 * (16 * 8 + 15)] & 0xFF, 6);
        assertEquals(0, decoded[3 * (16 * 8 + 15) + 1] & 0xFF, 6);
    }
}
