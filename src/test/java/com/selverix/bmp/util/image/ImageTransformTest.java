/*
 * Tests geometric operations on BaseImage subclasses: resize and scale, rotation by 90, 180 and
 * 270 degrees, mirroring and flipping (both as copies and in place), and cropping. These run on
 * gray, RGB, 1-bit, CMYK, YCbCr and packed indexed data. rgb3x2 and reds let RGB results be
 * compared through one sample per pixel. Several tests first read derived results such as renders,
 * type conversions, a resize or the MD5, then change the image in place, then compare against a
 * freshly built image, so stale results left over from before the change would fail.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageConvertTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/** Resize and scale, rotate, mirror and flip, crop. */
public class ImageTransformTest {

    /** 3x2 RGB, pixel values 1..6 in every sample. */
    static RgbImage2 rgb3x2() {
        // i / 3 + 1 is the pixel number plus one, repeated across the three samples. Row 0 holds 1
        // 2 3 and row 1 holds 4 5 6.
        byte[] d = new byte[18];
        for (int i = 0; i < 18; i++)
            d[i] = (byte) (i / 3 + 1);
        return new RgbImage2(3, 2, d);
    }

    /** The first sample of every pixel. */
    static byte[] reds(BaseImage image) throws Exception {
        // Takes every third byte, so it assumes 3 samples per pixel.
        byte[] d = image.getDecodedData();
        byte[] r = new byte[d.length / 3];
        for (int i = 0; i < r.length; i++)
            r[i] = d[3 * i];
        return r;
    }

    @Test
    public void resizeAndScale() throws Exception {
        // Doubling 2x1 to 4x2 repeats each pixel across and each row down, giving 0 0 200 200
        // twice.
        BaseImage gray = new GrayImage(2, 1, bytes(0, 200)).resize(4, 2);
        assertEquals(4, gray.getCols());
        assertArrayEquals(bytes(0, 0, 200, 200, 0, 0, 200, 200), gray.getDecodedData());

        BaseImage rgb = new RgbImage2(2, 1, bytes(255, 0, 0, 0, 0, 255)).scale(2.0);
        assertEquals(2, rgb.getRows());
        byte[] d = rgb.getDecodedData();
        // Only the first 12 bytes, the first output row of 4 pixels, are compared: red, red, blue,
        // blue.
        assertArrayEquals(bytes(255, 0, 0, 255, 0, 0, 0, 0, 255, 0, 0, 255), Arrays.copyOf(d, 12));

        // 1 bit: 8x1 with the left half black, twice as large
        BaseImage mono = new InvertibleImage(8, 1, bytes(0xF0)).resize(16, 2);
        assertEquals(16, mono.getCols());
        assertArrayEquals(bytes(0xFF, 0, 0xFF, 0), mono.getDecodedData());
    }

    @Test
    public void rotateBy90And180And270() throws Exception {
        // gray 3x2:  1 2 3 / 4 5 6
        GrayImage gray = new GrayImage(3, 2, bytes(1, 2, 3, 4, 5, 6));
        BaseImage g90 = gray.getRotated(90);
        assertEquals(2, g90.getCols());
        // A clockwise quarter turn gives 2 columns and 3 rows. Each new row reads an old column
        // from bottom to top, so the first new row is 4 1.
        assertArrayEquals(bytes(4, 1, 5, 2, 6, 3), g90.getDecodedData());
        assertArrayEquals(bytes(6, 5, 4, 3, 2, 1), gray.getRotated(180).getDecodedData());
        // At 270 degrees, each new row reads an old column from the right, top to bottom, so the
        // first new row is 3 6.
        assertArrayEquals(bytes(3, 6, 2, 5, 1, 4), gray.getRotated(270).getDecodedData());

        RgbImage2 rgb = rgb3x2();
        assertArrayEquals(bytes(4, 1, 5, 2, 6, 3), reds(rgb.getRotated(90)));
        assertArrayEquals(bytes(6, 5, 4, 3, 2, 1), reds(rgb.getRotated(180)));
        assertArrayEquals(bytes(3, 6, 2, 5, 1, 4), reds(rgb.getRotated(270)));

        // 1 bit 3x2: X.. / XX.  -> 90 clockwise: XX / X. / .., still inverted
        InvertibleImage mono = new InvertibleImage(3, 2, bytes(0x80, 0xC0), true);
        BaseImage m90 = mono.getRotated(90);
        assertTrue(((InvertibleImage) m90).getInverted());
        assertEquals(2, m90.getCols());
        assertEquals(3, m90.getRows());
        // The new rows read old columns bottom to top: column 0 gives XX (0xC0), column 1 gives X.
        // (0x80) and column 2 is empty.
        assertArrayEquals(bytes(0xC0, 0x80, 0), m90.getDecodedData());
        // At 180 degrees, each old row is reversed and the rows swap: .XX is 0x60 and ..X is 0x20.
        assertArrayEquals(bytes(0x60, 0x20), mono.getRotated(180).getDecodedData());
        assertArrayEquals(bytes(0, 0x40, 0xC0), mono.getRotated(270).getDecodedData());
    }

    @Test
    public void rotateYCbCrGivesRgbColours() throws Exception {
        // 2x1: Y,Cb,Cr 147,170,193 is RGB 238,87,221; 128,128,128 is RGB 128,128,128
        BaseImage r90 = new YCbCrImage(2, 1, bytes(147, 170, 193, 128, 128, 128)).getRotated(90);
        assertEquals(1, r90.getCols());
        // The rotated 1x2 result holds RGB samples, with the first source pixel on top.
        assertArrayEquals(bytes(238, 87, 221, 128, 128, 128), r90.getDecodedData());
    }

    @Test
    public void mirrorAndFlip() throws Exception {
        RgbImage2 rgb = rgb3x2();
        // A horizontal flip reverses each row, and a vertical flip swaps the rows.
        assertArrayEquals(bytes(3, 2, 1, 6, 5, 4), reds(rgb.getFlipped(BaseImage.FLIP_HORIZONTAL)));
        assertArrayEquals(bytes(4, 5, 6, 1, 2, 3), reds(rgb.getFlipped(BaseImage.FLIP_VERTICAL)));
        rgb.flipHorizontal();
        assertArrayEquals(bytes(3, 2, 1, 6, 5, 4), reds(rgb));
        // A vertical flip after the horizontal one gives the 180-degree order.
        rgb.flipVertical();
        assertArrayEquals(bytes(6, 5, 4, 3, 2, 1), reds(rgb));
        // All three samples of the first pixel are 6, so whole pixels moved, not just their first
        // samples.
        assertArrayEquals(bytes(6, 6, 6), Arrays.copyOf(rgb.getDecodedData(), 3));
        // an even number of pixels in a row
        assertArrayEquals(bytes(2, 1), reds(new RgbImage2(2, 1, bytes(1, 1, 1, 2, 2, 2)).getFlipped(BaseImage.FLIP_HORIZONTAL)));

        GrayImage gray = new GrayImage(2, 2, bytes(1, 2, 3, 4));
        assertArrayEquals(bytes(2, 1, 4, 3), gray.getFlipped(BaseImage.FLIP_HORIZONTAL).getDecodedData());
        assertArrayEquals(bytes(3, 4, 1, 2), gray.getFlipped(BaseImage.FLIP_VERTICAL).getDecodedData());

        InvertibleImage mono = new InvertibleImage(8, 2, bytes(0xC0, 0x01));
        // Mirroring 0xC0 (XX......) gives 0x03, and 0x01 gives 0x80.
        assertArrayEquals(bytes(0x03, 0x80), mono.getFlipped(BaseImage.FLIP_HORIZONTAL).getDecodedData());
        assertArrayEquals(bytes(0x01, 0xC0), mono.getFlipped(BaseImage.FLIP_VERTICAL).getDecodedData());

        CmykImage cmyk = new CmykImage(2, 1, bytes(1, 2, 3, 4, 5, 6, 7, 8));
        // Each 4-byte CMYK pixel moves as a unit. With a single row, a vertical flip changes
        // nothing.
        assertArrayEquals(bytes(5, 6, 7, 8, 1, 2, 3, 4), cmyk.getFlipped(BaseImage.FLIP_HORIZONTAL).getDecodedData());
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8), cmyk.getFlipped(BaseImage.FLIP_VERTICAL).getDecodedData());
    }

    @Test
    public void flipClearsCachedRenders() throws Exception {
        // 3x2, first pixel red, last row 0a141e
        RgbImage2 rgb = new RgbImage2(3, 2, bytes(255, 0, 0, 0, 0, 0, 0, 0, 0, 10, 20, 30, 10, 20, 30, 10, 20, 30));
        // Renders at both types before flipping, so cached renders exist when the flip happens.
        rgb.renderAt(BufferedImage.TYPE_3BYTE_BGR);
        rgb.renderAt(BufferedImage.TYPE_4BYTE_ABGR);
        rgb.flipVertical();
        // After the vertical flip, pixel 0, 0 must show the former bottom row.
        assertEquals(0x0a141e, rgb.renderAt(BufferedImage.TYPE_3BYTE_BGR).getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x0a141e, rgb.renderAt(BufferedImage.TYPE_4BYTE_ABGR).getRGB(0, 0) & 0xFFFFFF);
        rgb.flipHorizontal();
        // After the horizontal flip, the first ARGB pixel is opaque 10, 20, 30, because row 0 is
        // now uniform.
        assertArrayEquals(bytes(255, 10, 20, 30), Arrays.copyOf(rgb.getArgbBytes(), 4));
        assertEquals(0x0a141e, rgb.renderAt(BufferedImage.TYPE_3BYTE_BGR).getRGB(2, 0) & 0xFFFFFF);

        // gray, 1 bit, resize and MD5 of a 7x5 image after each flip match a freshly flipped one
        byte[] d = new byte[7 * 5 * 3];
        for (int i = 0; i < d.length; i++)
            d[i] = (byte) (i / 3 % 7 * 40 + i / 21 * 10);
        RgbImage2 image = new RgbImage2(7, 5, d.clone());
        // Reads the derived results first, so they exist before the flip.
        cachedResults(image);
        image.flipVertical();
        RgbImage2 fresh = new RgbImage2(7, 5, d.clone());
        fresh.flipVertical();
        // The flipped image must match an image that was only ever flipped, in all four results.
        assertArrayEquals(cachedResults(fresh), cachedResults(image));
        image.flipHorizontal();
        fresh = new RgbImage2(7, 5, d.clone());
        fresh.flipVertical();
        fresh.flipHorizontal();
        assertArrayEquals(cachedResults(fresh), cachedResults(image));
    }

    /**
     * Collects the gray conversion, the 1-bit conversion, a doubled resize and the MD5, which are
     * the results that in-place flips must not leave stale.
     */
    static byte[][] cachedResults(RgbImage2 image) throws Exception {
        return new byte[][] { image.getImageOfType(BaseImage.TYPE_GRAY).getDecodedData(), image.getImageOfType(BaseImage.TYPE_ONEBIT).getDecodedData(),
                image.resize(14, 10).getDecodedData(), image.getMd5() };
    }

    @Test
    public void mirrorOneBitRowsOfSevenPixels() throws Exception {
        // 7x5, one padding bit per row: XX..... / X...... / ....... / ......X / X.X.X.X
        BaseImage mono = new InvertibleImage(7, 5, bytes(0xC0, 0x80, 0, 0x02, 0xAA)).getFlipped(BaseImage.FLIP_HORIZONTAL);
        assertEquals(7, mono.getCols());
        assertArrayEquals(bytes(0x06, 0x02, 0, 0x80, 0xAA), mono.getDecodedData());
    }

    @Test
    public void crop() throws Exception {
        GrayImage gray = new GrayImage(3, 3, bytes(1, 2, 3, 4, 5, 6, 7, 8, 9));
        // The arguments are x, y, width, height, so this keeps the lower-right 2x2 block: 5 6 / 8
        // 9.
        gray.crop(1, 1, 2, 2);
        assertEquals(2, gray.getCols());
        assertArrayEquals(bytes(5, 6, 8, 9), gray.getDecodedData());

        RgbImage2 rgb = rgb3x2();
        // Keeps columns 1 and 2 of both rows, giving reds 2 3 / 5 6.
        rgb.crop(1, 0, 2, 2);
        assertArrayEquals(bytes(2, 3, 5, 6), reds(rgb));

        // 1 bit 16x2: row 0 = 0x0F 0xF0, row 1 = 0xAA 0x55; keep x 4..11 of row 1
        InvertibleImage mono = new InvertibleImage(16, 2, bytes(0x0F, 0xF0, 0xAA, 0x55));
        // Row 1 is 1010 1010 0101 0101. Bits 4 to 11 are 1010 0101, which is 0xA5.
        mono.crop(4, 1, 8, 1);
        assertEquals(8, mono.getCols());
        assertEquals(1, mono.getRows());
        assertArrayEquals(bytes(0xA5), mono.getDecodedData());
    }

    @Test
    public void cropClearsCachedResults() throws Exception {
        // gray 3x2:  1 2 3 / 4 5 6, rotated, cropped to 2 3 / 5 6, rotated again
        GrayImage gray = new GrayImage(3, 2, bytes(1, 2, 3, 4, 5, 6));
        // Rotates once before the crop, so a rotation result already exists when the crop happens.
        gray.getRotated(90);
        gray.crop(1, 0, 2, 2);
        BaseImage g90 = gray.getRotated(90);
        assertEquals(2, g90.getRows());
        // The cropped 2x2 image (2 3 / 5 6) rotated clockwise gives 5 2 / 6 3 in 2 rows.
        assertArrayEquals(bytes(5, 2, 6, 3), g90.getDecodedData());

        // CMYK channels 2x1, the merged image built before and after a crop to the right pixel
        CmykChannelImage channels = new CmykChannelImage(2, 1, 4);
        for (int i = 0; i < 4; i++)
            channels.setChannel(i, new GrayImage(2, 1, bytes(i + 1, i + 5)));
        // Builds the merged image before the crop, so the later getImage must reflect the crop.
        channels.getImage();
        channels.crop(1, 0, 1, 1);
        BaseImage merged = channels.getImage();
        assertEquals(1, merged.getCols());
        assertArrayEquals(bytes(5, 6, 7, 8), merged.getDecodedData());
    }

    @Test
    public void cropCmykYCbCrAndIndexed() throws Exception {
        // CMYK 3x2, samples 1..24; keep pixels 1,1 and 2,1
        byte[] d = new byte[24];
        for (int i = 0; i < 24; i++)
            d[i] = (byte) (i + 1);
        CmykImage cmyk = new CmykImage(3, 2, d);
        // Row 1 begins at byte 12 (3 pixels of 4 bytes each), and pixel 1, 1 begins at byte 16, so
        // samples 17 to 24 remain.
        cmyk.crop(1, 1, 2, 1);
        assertArrayEquals(bytes(17, 18, 19, 20, 21, 22, 23, 24), cmyk.getDecodedData());

        // YCbCr 3x2, samples 1..18; keep columns 1 and 2
        YCbCrImage ycc = new YCbCrImage(3, 2, Arrays.copyOf(d, 18));
        // Each 9-byte row keeps its bytes 3 to 8: 4 to 9 in row 0 and 13 to 18 in row 1.
        ycc.crop(1, 0, 2, 2);
        assertArrayEquals(bytes(4, 5, 6, 7, 8, 9, 13, 14, 15, 16, 17, 18), ycc.getDecodedData());

        // 4 bits per pixel 3x2: rows 1 2 3 / 4 5 6, each padded to a byte; keep columns 1 and 2
        IndexedImage indexed = new IndexedImage(3, 2, 4, bytes(0x12, 0x30, 0x45, 0x60));
        indexed.crop(1, 0, 2, 2);
        assertEquals(2, indexed.getCols());
        // Two 4-bit pixels fill a byte exactly, so the cropped rows 2 3 and 5 6 need no padding.
        assertArrayEquals(bytes(0x23, 0x56), indexed.getDecodedData());
    }
}
