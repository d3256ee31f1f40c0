/*
 * Tests PngImage reading against PNGs written through ImageIO: gray at 1, 2, 4 and 8 bits, a 4-bit
 * palette, RGB, and two images with alpha. For RGBA and gray-plus-alpha PNGs, colour must match
 * exactly and the alpha must land in the mask's alpha image.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.indexed;
import static com.selverix.bmp.util.image.ImageFixtures.rgb;
import static com.selverix.bmp.util.image.ImageFixtures.write;
import static org.junit.Assert.assertEquals;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class PngImageTest {

    private static BaseImage read(byte[] png) throws Exception {
        PngImage reader = new PngImage();
        reader.readStream(new ByteArrayInputStream(png));
        return reader.getImageData();
    }

    /** The alpha samples of a PNG with alpha, once its pixels are decoded. */
    private static byte[] alpha(BaseImage image) throws Exception {
        image.getDecodedData();
        // Reads the alpha image through the package-visible mask field.
        return image.mask.getAlpha().getDecodedData();
    }

    @Test
    public void readsPngsOfEveryColourType() throws Exception {
        for (int bits : new int[] {1, 2, 4, 8}) {
            // A width of 13 is not a multiple of 8, so rows at packed depths end inside a byte.
            BufferedImage gray = indexed(bits, 13, 7, true);
            assertPixels(gray, read(write(gray, "png", null, false)), 0);
        }
        BufferedImage palette = indexed(4, 13, 7, false);
        assertPixels(palette, read(write(palette, "png", null, false)), 0);
        BufferedImage rgb = rgb(13, 7);
        assertPixels(rgb, read(write(rgb, "png", null, false)), 0);

        // with alpha: RGBA, gray and alpha
        BufferedImage rgba = new BufferedImage(13, 7, BufferedImage.TYPE_INT_ARGB);
        ComponentColorModel grayAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
                new int[] {8, 8}, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        WritableRaster samples = grayAlpha.createCompatibleWritableRaster(13, 7);
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 13; x++) {
                // Pixel alpha is x * 19 (at most 228), and the colour is taken from rgb.
                rgba.setRGB(x, y, (x * 19) << 24 | rgb.getRGB(x, y) & 0xFFFFFF);
                // Gray is x * 19 + y and alpha is 255 - 9x - y, so the alpha falls from 255 down
                // to 141.
                samples.setSample(x, y, 0, x * 19 + y);
                samples.setSample(x, y, 1, 255 - x * 9 - y);
            }
        }
        BaseImage image = read(write(rgba, "png", null, false));
        byte[] alpha = alpha(image);
        // The colour samples must equal rgb exactly, so alpha does not alter the stored colour.
        assertPixels(rgb, image, 0);
        BaseImage grayImage = read(write(new BufferedImage(grayAlpha, samples, false, null), "png", null, false));
        byte[] grayAlphaSamples = alpha(grayImage);
        byte[] graySamples = grayImage.getDecodedData();
        for (int i = 0; i < 13 * 7; i++) {
            assertEquals(i % 13 * 19, alpha[i] & 0xFF);
            assertEquals(samples.getSample(i % 13, i / 13, 0), graySamples[i] & 0xFF);
            assertEquals(samples.getSample(i % 13, i / 13, 1), grayAlphaSamples[i] & 0xFF);
        }
    }
}
