/*
 * Tests transparency handling: first a ColorKeyFilter applied to AWT images, then
 * ImageMaskSettings in key-colour, colour-range, palette-index, index-range and alpha-image modes,
 * attached with setMask to one-row images. Each test builds its pixels with bytes(...), sets the
 * mask, and then reads one or more views of the result. These views are the alpha bytes of
 * getArgbBytes (picked out by alphas), asImage's decoded data, where masked pixels come back
 * white, and renderAt into an ABGR BufferedImage. Every test sets the mask before reading any
 * view.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageConvertTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.imaging.util.raster.ColorKeyFilter;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** Transparency: key colour, colour range, palette index and range, alpha image. */
public class ImageMaskTest {

    @Test
    public void colorKeyFilterOnIntAndByteImages() throws Exception {
        // Runs the same checks on an int-packed raster and a 3-byte BGR raster.
        for (int type : new int[] { BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_3BYTE_BGR }) {
            BufferedImage src = new BufferedImage(2, 1, type);
            BufferedImage dst = new BufferedImage(2, 1, type);
            // The source has the white key colour at x 0 and yellow at x 1. The destination is
            // filled with blue so the test can see which pixels the filter wrote.
            src.setRGB(0, 0, 0xFFFFFF);
            src.setRGB(1, 0, 0xFFFF00);
            dst.setRGB(0, 0, 0x0000FF);
            dst.setRGB(1, 0, 0x0000FF);
            new ColorKeyFilter(0xFFFFFF, false).filter(src, dst);
            // the white key pixel leaves the destination as it was
            assertEquals(0x0000FF, dst.getRGB(0, 0) & 0xFFFFFF);
            // The yellow pixel does not match the key, so it is copied over the blue.
            assertEquals(0xFFFF00, dst.getRGB(1, 0) & 0xFFFFFF);
            // no destination: a new empty one of the source's colour model
            BufferedImage made = new ColorKeyFilter(0xFFFFFF, false).filter(src, null);
            // The keyed pixel is not written, so it keeps the new image's zero value and reads
            // back black.
            assertEquals(0, made.getRGB(0, 0) & 0xFFFFFF);
            assertEquals(0xFFFF00, made.getRGB(1, 0) & 0xFFFFFF);
        }
        // no destination: a new one like the source, here 1-bit with the white pixel copied
        BufferedImage binary = new BufferedImage(8, 1, BufferedImage.TYPE_BYTE_BINARY);
        // Every pixel of the 8x1 binary image is black except pixel 3, which is white.
        binary.setRGB(3, 0, 0xFFFFFF);
        // The key is black here, so every pixel except pixel 3 is keyed and left at zero, while
        // white pixel 3 is copied.
        BufferedImage made = new ColorKeyFilter(0, false).filter(binary, null);
        assertEquals(BufferedImage.TYPE_BYTE_BINARY, made.getType());
        assertEquals(0xFFFFFF, made.getRGB(3, 0) & 0xFFFFFF);
        assertEquals(0, made.getRGB(2, 0) & 0xFFFFFF);
    }

    /**
     * Assumes getArgbBytes gives 4 bytes per pixel with alpha first (A, R, G, B), as the
     * alpha-image test confirms. Byte 4*i is therefore pixel i's alpha, and any bytes past a
     * multiple of 4 are ignored.
     */
    static byte[] alphas(byte[] argb) {
        byte[] a = new byte[argb.length / 4];
        for (int i = 0; i < a.length; i++)
            a[i] = argb[4 * i];
        return a;
    }

    @Test
    public void keyColor() throws Exception {
        RgbColor key = new RgbColor(200, 10, 10);
        // Three pixels: the key, a dark gray (10, 10, 10) and the key again.
        byte[] pixels = bytes(200, 10, 10, 10, 10, 10, 200, 10, 10);
        RgbImage2 rgb = new RgbImage2(3, 1, pixels);
        rgb.setMask(new ImageMaskSettings(key));
        // Pixels matching the key get alpha 0, and the rest get 255.
        assertArrayEquals(bytes(0, 255, 0), alphas(rgb.getArgbBytes()));
        // asImage replaces each keyed pixel with white and leaves the gray pixel as it was.
        assertArrayEquals(bytes(255, 255, 255, 10, 10, 10, 255, 255, 255), rgb.asImage().getDecodedData());
        // isAllInKeyColors is false here because the middle pixel is not the key. The 1x1 image
        // made only of the key gives true.
        assertFalse(rgb.isAllInKeyColors());
        RgbImage2 allKey = new RgbImage2(1, 1, bytes(200, 10, 10));
        allKey.setMask(new ImageMaskSettings(key));
        assertTrue(allKey.isAllInKeyColors());

        // RgbImage, given the same pixels and key, must produce the same white-substituted output.
        RgbImage rgb11 = new RgbImage(3, 1, pixels);
        rgb11.setMask(new ImageMaskSettings(key));
        assertArrayEquals(bytes(255, 255, 255, 10, 10, 10, 255, 255, 255), rgb11.asImage().getDecodedData());
    }

    @Test
    public void colorRange() throws Exception {
        ImageMaskSettings range = new ImageMaskSettings();
        range.setMode(ImageMaskSettings.MODE_COLORRANGE);
        // Sets the range bounds channel by channel: red 150..255, green 0..60, blue 0..60.
        range.setColorRange(new RgbColor(150, 0, 0), new RgbColor(255, 60, 60));
        // Pixel 0 (160, 50, 0) lies inside every bound. Pixel 1 has red 140, below 150, so it is
        // outside. Pixel 2 sits exactly on the upper bounds, so the bounds count as inside.
        RgbImage2 rgb = new RgbImage2(3, 1, bytes(160, 50, 0, 140, 0, 0, 255, 60, 60));
        rgb.setMask(range);
        assertArrayEquals(bytes(0, 255, 0), alphas(rgb.getArgbBytes()));
        assertArrayEquals(bytes(255, 255, 255, 140, 0, 0, 255, 255, 255), rgb.asImage().getDecodedData());
    }

    /**
     * Builds a fresh 4x1 image on every call, with 8 bits per index and pixel i using palette
     * entry i (black, red, green, blue). Because each call builds a new image, tests do not share
     * mask state.
     */
    static IndexedImage indexed() {
        ColorPalette palette = new ColorPalette(4);
        palette.setColor(0, RgbColor.BLACK);
        palette.setColor(1, RgbColor.RED);
        palette.setColor(2, RgbColor.GREEN);
        palette.setColor(3, RgbColor.BLUE);
        IndexedImage image = new IndexedImage(4, 1, 8, bytes(0, 1, 2, 3));
        image.setPalette(palette);
        return image;
    }

    @Test
    public void paletteIndexAndRange() throws Exception {
        IndexedImage index = indexed();
        // Masks palette index 1, so in the RGB conversion the red pixel turns white and the other
        // three keep their colours.
        index.setMask(new ImageMaskSettings(1));
        assertArrayEquals(bytes(0, 0, 0, 255, 255, 255, 0, 255, 0, 0, 0, 255),
            index.asImage().getImageOfType(BaseImage.TYPE_RGB).getDecodedData());

        IndexedImage range = indexed();
        ImageMaskSettings mask = new ImageMaskSettings();
        mask.setMode(ImageMaskSettings.MODE_INDEXRANGE);
        // Both ends of the index range are included, so the red and green pixels are transparent.
        mask.setIndexRange(1, 2);
        range.setMask(mask);
        BufferedImage argb = range.renderAt(BufferedImage.TYPE_4BYTE_ABGR);
        assertEquals(0xFF000000, argb.getRGB(0, 0));
        // The unsigned shift isolates the alpha byte without sign extension.
        assertEquals(0, argb.getRGB(1, 0) >>> 24);
        assertEquals(0, argb.getRGB(2, 0) >>> 24);
        assertEquals(0xFF0000FF, argb.getRGB(3, 0));
    }

    @Test
    public void alphaImage() throws Exception {
        // a gray alpha image gives each pixel its alpha
        RgbImage2 rgb = new RgbImage2(3, 1, bytes(255, 0, 0, 0, 255, 0, 0, 0, 255));
        ImageMaskSettings alpha = new ImageMaskSettings();
        alpha.setMode(ImageMaskSettings.MODE_ALPHA);
        // The gray values 0, 128 and 255 become the alphas of the three pixels.
        alpha.setAlpha(new GrayImage(3, 1, bytes(0, 128, 255)));
        rgb.setMask(alpha);
        assertArrayEquals(bytes(0, 255, 0, 0, 128, 0, 255, 0, 255, 0, 0, 255), rgb.getArgbBytes());

        // a 1-bit alpha image: 1 marks a transparent pixel, which asImage turns white
        RgbImage2 masked = new RgbImage2(3, 1, bytes(255, 0, 0, 0, 255, 0, 0, 0, 255));
        ImageMaskSettings bits = new ImageMaskSettings();
        bits.setMode(ImageMaskSettings.MODE_ALPHA);
        // 0x40 is 0100 0000, so only pixel 1's bit is set.
        bits.setAlpha(new InvertibleImage(3, 1, bytes(0x40)));
        masked.setMask(bits);
        assertArrayEquals(bytes(255, 0, 0, 255, 255, 255, 0, 0, 255), masked.asImage().getDecodedData());
        // The set bit gives alpha 0, and the clear bits give 255.
        assertArrayEquals(bytes(255, 0, 255), alphas(masked.getArgbBytes()));

        // a gray image with a gray alpha image renders as gray plus alpha
        GrayImage gray = new GrayImage(3, 1, bytes(10, 20, 30));
        // Reuses the same alpha settings object from the RGB case.
        gray.setMask(alpha);
        BufferedImage grayAlpha = gray.renderAt(BufferedImage.TYPE_4BYTE_ABGR);
        // getPixels returns two samples per pixel, gray then alpha, so the render carries gray
        // plus alpha even though four-byte ABGR was requested.
        assertArrayEquals(new int[] {10, 0, 20, 128, 30, 255}, grayAlpha.getRaster().getPixels(0, 0, 3, 1, (int[]) null));

        // RGBA data split into RGB and an alpha mask
        AlphaSplitImage rgba = new AlphaSplitImage(2, 1, bytes(255, 0, 0, 10, 0, 0, 255, 250));
        // Each pixel's alpha moves from the last byte of the input to the first byte of the ARGB
        // output: 10 for red and 250 for blue.
        assertArrayEquals(bytes(10, 255, 0, 0, 250, 0, 0, 255), rgba.getArgbBytes());
    }
}
