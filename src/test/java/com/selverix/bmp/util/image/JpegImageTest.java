/*
 * Tests JpegImage against javax.imageio. It reads JFIF JPEGs and ones whose APP0 segment is
 * replaced by an EXIF APP1 segment, compares the decoded samples with ImageIO's within a
 * tolerance, and checks that a JPEG that was read writes back byte for byte. The writer is checked
 * for setQuality changing the output size and for gray and CMYK data keeping their colours. The
 * reader is also fed a gzip-wrapped stream. smooth and pixels supply gradient images and RGB byte
 * arrays for these comparisons.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.concat;
import static com.selverix.bmp.util.image.ImageFixtures.gzipped;
import static com.selverix.bmp.util.image.ImageFixtures.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JpegImageTest {

    /** A smooth image (JPEG keeps it well); gray when asked. */
    static BufferedImage smooth(boolean gray) {
        // The samples rise gradually with x and y and stay in range: gray at most 199, RGB at most
        // 184, 120 and 152.
        BufferedImage image = new BufferedImage(24, 16, gray ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 24; x++) {
                image.getRaster().setPixel(x, y, gray ? new int[] {x * 8 + y} : new int[] {x * 8, y * 8, (x + y) * 4});
            }
        }
        return image;
    }

    /** The JPEG with its JFIF APP0 segment replaced by an EXIF APP1 segment. */
    static byte[] exif(byte[] jfif) {
        // Bytes 0 and 1 are the start-of-image marker, and the APP0 marker is expected at bytes 2
        // and 3. Bytes 4 and 5 hold its big-endian length, which counts the length bytes but not
        // the marker, so the next segment starts at 4 + length; for example, a length of 16 gives
        // offset 20.
        int app0 = 4 + ((jfif[4] & 0xFF) << 8 | jfif[5] & 0xFF);
        // The length 16 covers the 2 length bytes, the 6 bytes of Exif plus two zeros, and an
        // 8-byte little-endian TIFF header.
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 16, 'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 42, 0, 8, 0, 0, 0};
        return concat(Arrays.copyOf(jfif, 2), app1, Arrays.copyOfRange(jfif, app0, jfif.length));
    }

    private static byte[] writeJpeg(BaseImage image, float quality) throws Exception {
        JpegImage writer = new JpegImage();
        writer.setImageData(image);
        writer.setQuality(quality);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeStream(out);
        return out.toByteArray();
    }

    @Test
    public void readsJfifAndExifJpegsAndDecodesTheirPixels() throws Exception {
        for (boolean gray : new boolean[] {false, true}) {
            byte[] jfif = write(smooth(gray), "jpeg", null, false);
            for (byte[] jpeg : new byte[][] {jfif, exif(jfif)}) {
                JpegImage reader = new JpegImage();
                reader.readStream(new ByteArrayInputStream(jpeg));
                assertEquals(24, reader.getWidth());
                assertEquals(16, reader.getHeight());
                assertEquals(gray ? BaseImage.TYPE_GRAY : BaseImage.TYPE_RGB, reader.getImageData().getImageType());
                // ImageIO's decoding of the same bytes serves as the reference, and each sample
                // may differ from it by up to 10.
                int[] want = ImageIO.read(new ByteArrayInputStream(jpeg)).getRaster().getPixels(0, 0, 24, 16, (int[]) null);
                byte[] got = reader.getImageData().getDecodedData();
                assertEquals(want.length, got.length);
                for (int i = 0; i < want.length; i++) {
                    assertEquals(want[i], got[i] & 0xFF, 10);
                }
                // a JPEG that is read is written back as it was
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                reader.writeStream(out);
                assertArrayEquals(jpeg, out.toByteArray());
            }
        }
    }

    @Test
    public void writesJpegsAtAQuality() throws Exception {
        // The best-quality file must be more than twice the size of the quality 0.1 file.
        BufferedImage image = ImageFixtures.rgb(24, 16);
        byte[] best = writeJpeg(new RgbImage2(24, 16, pixels(image)), 1f);
        byte[] worst = writeJpeg(new RgbImage2(24, 16, pixels(image)), 0.1f);
        assertTrue(best.length > 2 * worst.length);
        image = smooth(false);
        best = writeJpeg(new RgbImage2(24, 16, pixels(image)), 1f);
        // At quality 1, the smooth image decodes through ImageIO to within 10 per sample.
        assertPixels(image, new RgbImage2(24, 16, pixels(ImageIO.read(new ByteArrayInputStream(best)))), 10);
    }

    @Test
    public void writesGrayAndCmykImagesWithTheirColours() throws Exception {
        byte[] gray = new byte[24 * 16];
        byte[] cmyk = new byte[24 * 16 * 4];
        for (int i = 0; i < gray.length; i++) {
            gray[i] = (byte) (i % 24 * 8 + i / 24);
            // Only the C byte of each pixel is set, with M, Y and K left at zero, so every pixel
            // is pure cyan.
            cmyk[i * 4] = (byte) 255;  // cyan
        }
        BufferedImage grayBack = ImageIO.read(new ByteArrayInputStream(writeJpeg(new GrayImage(24, 16, gray), 1f)));
        BufferedImage cmykBack = ImageIO.read(new ByteArrayInputStream(writeJpeg(new CmykImage(24, 16, cmyk), 1f)));
        BufferedImage cyan = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < gray.length; i++) {
            // Gray samples must come back within 2, and the CMYK image must render near RGB cyan
            // 0x00FFFF, within 4.
            assertEquals(gray[i] & 0xFF, grayBack.getRaster().getSample(i % 24, i / 24, 0), 2);
            cyan.setRGB(i % 24, i / 24, 0x00FFFF);
        }
        assertPixels(cyan, new RgbImage2(24, 16, pixels(cmykBack)), 4);
    }

    /** The RGB bytes of an image. */
    static byte[] pixels(BufferedImage image) {
        int w = image.getWidth();
        byte[] rgb = new byte[w * image.getHeight() * 3];
        for (int i = 0; i < rgb.length / 3; i++) {
            // getRGB packs ARGB into an int. The shifts and byte casts keep red, green and blue
            // and drop alpha.
            int argb = image.getRGB(i % w, i / w);
            rgb[i * 3] = (byte) (argb >> 16);
            rgb[i * 3 + 1] = (byte) (argb >> 8);
            rgb[i * 3 + 2] = (byte) argb;
        }
        return rgb;
    }

    @Test
    public void readsAJpegFromAGzipStream() throws Exception {
        byte[] jpeg = write(smooth(false), "jpeg", null, false);
        JpegImage reader = new JpegImage();
        // The reader receives the gzip-compressed stream, not the raw JPEG bytes.
        reader.readStream(gzipped(jpeg));
        assertPixels(ImageIO.read(new ByteArrayInputStream(jpeg)), reader.getImageData(), 10);
    }
}
