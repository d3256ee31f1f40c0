/*
 * Checks that images move between colour models through getImageOfType, that gray reduces to a
 * 1-bit raster, and that images render to BufferedImage and write to files through ImageIO. Each
 * test packs unsigned sample values with bytes, builds one image type, asks for another type, and
 * compares the decoded bytes against hand-worked values. Dithering is judged by counting black
 * bits with ones, so no exact pattern is fixed for any algorithm. The render tests also check that
 * a colour-key mask affects only the alpha render mode.
 */
package com.selverix.bmp.util.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.Jpeg2000Compressor;
import com.selverix.d2e.util.image.parm.DitheringAlgorithmEnum;
import com.selverix.d2e.util.image.parm.DitheringOptionsParm;
import com.selverix.imaging.util.raster.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Colour-model conversions, the 1-bit raster, rendering to AWT and writing a file. */
public class ImageConvertTest {
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards; only writeImageFile uses
     * it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Casting keeps the low 8 bits, so 255 becomes (byte) -1; this lets the tests write unsigned
     * sample values, and ImageFaultsTest imports it too.
     */
    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++)
            b[i] = (byte) v[i];
        return b;
    }

    /**
     * The 0xFF mask stops sign extension: (byte) 0xA0 is -96, whose int form has 26 set bits,
     * while the masked value 0xA0 has 2.
     */
    static int ones(byte[] b) {
        int n = 0;
        for (byte x : b)
            n += Integer.bitCount(x & 0xFF);
        return n;
    }

    @Test
    public void rgbToGrayToOneBitWithEachDithering() throws Exception {
        // 16x16: the left half dark gray (64), the right half light gray (192)
        byte[] rgb = new byte[16 * 16 * 3];
        // Pixel p lies in column p % 16, so columns 0-7 get 64 and columns 8-15 get 192 in all
        // three channels, which keeps the gray conversion exact.
        for (int p = 0; p < 256; p++)
            rgb[3 * p] = rgb[3 * p + 1] = rgb[3 * p + 2] = (byte) (p % 16 < 8 ? 64 : 192);
        DitheringAlgorithmEnum[] all = { DitheringAlgorithmEnum.DEFAULT, DitheringAlgorithmEnum.FLOYDSTEINBERG,
            DitheringAlgorithmEnum.JARVISJUDICEANDNINKE, DitheringAlgorithmEnum.STUCKI, DitheringAlgorithmEnum.BURKES,
            DitheringAlgorithmEnum.SIERRA3D, DitheringAlgorithmEnum.SIERRA2D, DitheringAlgorithmEnum.BILLATKINSON,
            DitheringAlgorithmEnum.STEVENSONARCE };
        // Each algorithm gets its own clone of the samples, so no run can change the input of the
        // next.
        for (DitheringAlgorithmEnum algorithm : all) {
            RgbImage2 image = new RgbImage2(16, 16, rgb.clone());
            DitheringOptionsParm options = new DitheringOptionsParm();
            options.setDitheringAlgorithm(algorithm);
            image.setDitheringOptions(options);
            BaseImage gray = image.getImageOfType(BaseImage.TYPE_GRAY);
            // Gray index 0 is pixel (0,0) in the dark half, and index 15 is pixel (15,0) in the
            // light half.
            assertEquals(64, gray.getDecodedData()[0] & 0xFF);
            assertEquals(192, gray.getDecodedData()[15] & 0xFF);
            BaseImage mono = gray.getImageOfType(BaseImage.TYPE_ONEBIT);
            assertEquals(BaseImage.TYPE_ONEBIT, mono.getImageType());
            byte[] bits = mono.getDecodedData();
            // 16 pixels pack into 2 bytes per row, so 16 rows make 32 bytes; byte 2*row holds
            // columns 0-7 and byte 2*row+1 holds columns 8-15.
            assertEquals(32, bits.length);
            byte[] left = new byte[16], right = new byte[16];
            for (int row = 0; row < 16; row++) {
                left[row] = bits[2 * row];
                right[row] = bits[2 * row + 1];
            }
            // 1 = black: about three quarters of the dark half, a quarter of the light half
            String a = algorithm.toString();
            // Each half has 128 pixels, and 64 is a quarter of the way to white, so about 96
            // should be black; the bands allow ±16 around 96 and, for the light half, around 32.
            assertTrue(a + " dark " + ones(left), ones(left) >= 80 && ones(left) <= 112);
            assertTrue(a + " light " + ones(right), ones(right) >= 16 && ones(right) <= 48);
            // the source gray is left as it was
            assertEquals(64, gray.getDecodedData()[17] & 0xFF);
        }
    }

    @Test
    public void cmykToRgb() throws Exception {
        // Three CMYK pixels: pure cyan gives RGB (0,255,255), pure black gives (0,0,0), and
        // all-zero ink gives white.
        CmykImage cmyk = new CmykImage(3, 1, bytes(255, 0, 0, 0, 0, 0, 0, 255, 0, 0, 0, 0));
        assertArrayEquals(bytes(0, 255, 255, 0, 0, 0, 255, 255, 255), cmyk.getImageOfType(BaseImage.TYPE_RGB).getDecodedData());
    }

    @Test
    public void yCbCrToRgb() throws Exception {
        // The neutral first pixel must stay exactly 128 gray, and the second should come out as
        // pure red; the bounds allow rounding in R and G, but B must be exactly 0.
        YCbCrImage ycc = new YCbCrImage(2, 1, bytes(128, 128, 128, 76, 85, 255));
        byte[] rgb = ycc.getImageOfType(BaseImage.TYPE_RGB).getDecodedData();
        assertArrayEquals(bytes(128, 128, 128), java.util.Arrays.copyOf(rgb, 3));
        assertTrue((rgb[3] & 0xFF) >= 253 && (rgb[4] & 0xFF) <= 2 && rgb[5] == 0);
    }

    @Test
    public void indexedToRgb() throws Exception {
        ColorPalette palette = new ColorPalette(4);
        palette.setColor(0, RgbColor.WHITE);
        palette.setColor(1, RgbColor.RED);
        palette.setColor(2, RgbColor.GREEN);
        palette.setColor(3, RgbColor.BLUE);
        // 2 bits per pixel, 3x2: rows 1,2,3 and 3,0,1, each row padded to a byte
        IndexedImage indexed = new IndexedImage(3, 2, 2, bytes(0x6C, 0xC4));
        indexed.setPalette(palette);
        // The expected pixels are red, green, blue on the first row and blue, white, red on the
        // second.
        assertArrayEquals(bytes(255, 0, 0, 0, 255, 0, 0, 0, 255, 0, 0, 255, 255, 255, 255, 255, 0, 0),
            indexed.getImageOfType(BaseImage.TYPE_RGB).getDecodedData());
        // One gray byte per pixel: red gives 77, green gives 150, blue gives 28 and white gives
        // 255.
        assertArrayEquals(bytes(77, 150, 28, 28, 255, 77), indexed.getImageOfType(BaseImage.TYPE_GRAY).getDecodedData());

        // the dark entries (red, blue) flagged before any conversion give the 1-bit image
        IndexedImage masked = new IndexedImage(3, 2, 2, bytes(0x6C, 0xC4));
        masked.setPalette(palette);
        masked.buildMask();
        assertArrayEquals(bytes(0xA0, 0xA0), masked.getImageOfType(BaseImage.TYPE_ONEBIT).getDecodedData());

        // JPEG 2000 gray samples 1 and 2 are palette indexes, taken through the palette to CMYK
        BufferedImage samples = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_GRAY);
        samples.getRaster().setSample(0, 0, 0, 1);
        samples.getRaster().setSample(1, 0, 0, 2);
        ByteArrayOutputStream j2k = new ByteArrayOutputStream();
        ImageIO.write(samples, "jpeg2000", j2k);
        // With 8 bits per index, each of the two pixels is one index; the added compressor decodes
        // the stream before the palette lookup.
        IndexedImage jpeg2000 = new IndexedImage(2, 1, 8, j2k.toByteArray());
        jpeg2000.setPalette(palette);
        jpeg2000.addCompressor(new Jpeg2000Compressor());
        // Index 1 (red) gives CMYK (0,255,255,0) and index 2 (green) gives (255,0,255,0).
        assertArrayEquals(bytes(0, 255, 255, 0, 255, 0, 255, 0), jpeg2000.getImageOfType(BaseImage.TYPE_CMYK).getDecodedData());
    }

    @Test
    public void oneBitToGrayAndRgb() throws Exception {
        // 1 = black, rows padded to a byte
        InvertibleImage mono = new InvertibleImage(3, 2, bytes(0xA0, 0x40));
        // 0xA0 gives bits 1,0,1 (black, white, black) and 0x40 gives 0,1,0, so gray is 0 for a set
        // bit and 255 for a clear one.
        assertArrayEquals(bytes(0, 255, 0, 255, 0, 255), mono.getImageOfType(BaseImage.TYPE_GRAY).getDecodedData());
        // The first 9 RGB bytes cover the three pixels of row one.
        assertArrayEquals(bytes(0, 0, 0, 255, 255, 255, 0, 0, 0), java.util.Arrays.copyOf(mono.getImageOfType(BaseImage.TYPE_RGB).getDecodedData(), 9));
    }

    @Test
    public void oneBitRasterOfAnImage() throws Exception {
        byte[] gray = new byte[10 * 2];
        for (int i = 0; i < gray.length; i++)
            gray[i] = (byte) (i % 10 < 3 ? 0 : 255);
        // Columns 0-2 are black and 3-9 are white in both rows.
        Bitmap raster = new GrayImage(10, 2, gray).getRaster();
        assertEquals(10, raster.getWidth());
        assertEquals(2, raster.getHeight());
        // Ten columns pad to 2 bytes per row and the three black pixels set the top bits, giving
        // 0xE0 then 0; in this layout black is 1.
        assertArrayEquals(bytes(0xE0, 0, 0xE0, 0), raster.getData(Bitmap.DEFAULT_LAYOUT));
    }

    @Test
    public void renderToBufferedImage() throws Exception {
        RgbImage2 rgb = new RgbImage2(2, 1, bytes(255, 0, 0, 0, 0, 255));
        BufferedImage bi = rgb.toBufferedImage();
        assertEquals(0xFF0000, bi.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x0000FF, bi.getRGB(1, 0) & 0xFFFFFF);
        // Rendering with BGR byte order still reads back blue as 0x0000FF, so the channel order is
        // handled.
        assertEquals(0x0000FF, rgb.renderAt(BufferedImage.TYPE_3BYTE_BGR).getRGB(1, 0) & 0xFFFFFF);
        RgbImage2 keyed = new RgbImage2(2, 1, bytes(255, 0, 0, 0, 0, 255));
        // Keying on red makes the red pixel fully transparent in the ABGR render, while the blue
        // pixel stays opaque (0xFF0000FF).
        keyed.setMask(new ImageMaskSettings(new RgbColor(255, 0, 0)));
        BufferedImage argb = keyed.renderAt(BufferedImage.TYPE_4BYTE_ABGR);
        assertEquals(0, argb.getRGB(0, 0) >>> 24);
        assertEquals(0xFF0000FF, argb.getRGB(1, 0));

        assertEquals(128, new GrayImage(1, 1, bytes(128)).toBufferedImage().getRaster().getSample(0, 0, 0));
        // 0x80 sets only the first pixel's bit, so pixel 0 is black and pixel 1 is white.
        BufferedImage mono = new InvertibleImage(2, 1, bytes(0x80)).toBufferedImage();
        assertEquals(0x000000, mono.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0xFFFFFF, mono.getRGB(1, 0) & 0xFFFFFF);
        // Full cyan ink with no black renders as 0x00FFFF.
        assertEquals(0x00FFFF, new CmykImage(1, 1, bytes(255, 0, 0, 0)).toBufferedImage().getRGB(0, 0) & 0xFFFFFF);
    }

    @Test
    public void writeImageFile() throws Exception {
        File file = new File(tmp.getRoot(), "out.png");
        // A 2x2 image in row-major order: red and green on top, blue and white below; the second
        // write further down overwrites this file.
        new RgbImage2(2, 2, bytes(255, 0, 0, 0, 255, 0, 0, 0, 255, 255, 255, 255)).writeImageFile(file.getPath(), "png");
        BufferedImage back = ImageIO.read(file);
        assertEquals(0xFF0000, back.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x00FF00, back.getRGB(1, 0) & 0xFFFFFF);
        assertEquals(0x0000FF, back.getRGB(0, 1) & 0xFFFFFF);
        assertEquals(0xFFFFFF, back.getRGB(1, 1) & 0xFFFFFF);

        // a gray image keeps its own samples in the file
        new GrayImage(2, 1, bytes(14, 95)).writeImageFile(file.getPath(), "png");
        // The PNG is read back raw, so samples 14 and 95 must come through unchanged rather than
        // being mapped through RGB.
        back = ImageIO.read(file);
        assertEquals(14, back.getRaster().getSample(0, 0, 0));
        assertEquals(95, back.getRaster().getSample(1, 0, 0));
    }

    @Test
    public void renderCacheKeepsModesApart() throws Exception {
        RgbImage2 keyed = new RgbImage2(2, 1, bytes(255, 0, 0, 0, 0, 255));
        keyed.setMask(new ImageMaskSettings(new RgbColor(255, 0, 0)));
        // The opaque BGR render comes first and must show the keyed red as opaque; the ABGR render
        // on the same object must still apply the mask, so the two modes cannot share a cached
        // result.
        assertEquals(0xFFFF0000, keyed.renderAt(BufferedImage.TYPE_3BYTE_BGR).getRGB(0, 0));
        assertEquals(0, keyed.renderAt(BufferedImage.TYPE_4BYTE_ABGR).getRGB(0, 0) >>> 24);
    }
}
