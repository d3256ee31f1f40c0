/*
 * Tests how images are built from parts and converted: RGB to palettes and bit planes, splitting
 * indexed images by colour, and stacking coloured 1-bit layers in PaletteImage and CompositeImage.
 * It also covers merging channel images, assembling strips and tiles, and the LevelRemap chain
 * link. Most checks read decoded data or getImageOfType(TYPE_RGB). rgbOf and remap compare by
 * colour, so the results do not depend on which index a colour gets.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageConvertTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.imaging.util.raster.Bitmap;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/** Palettes and bit planes, coloured 1-bit layers, channel images, strips and tiles, level remapping. */
public class ImageComposeTest {

    /**
     * Formats a palette entry as "r,g,b" so that assertions name colours rather than indexes.
     */
    static String rgbOf(IndexedImage image, int index) {
        RgbColor c = image.getPalette().getColor(index);
        return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
    }

    @Test
    public void palettiseWebSafeAndRgb332() throws Exception {
        byte[] pixels = bytes(255, 0, 0, 0, 255, 0, 0, 0, 255, 102, 204, 51);
        RgbImage2 rgb = new RgbImage2(4, 1, pixels);
        // The web-safe palette has 6 levels per channel, 216 colours in all. Each of the four
        // inputs is a multiple of 51, so it maps to an exact entry, and the RGB round trip at the
        // end returns the input.
        IndexedImage web = rgb.toPalettized();
        assertEquals(216, web.getPalette().size());
        byte[] d = web.getDecodedData();
        assertEquals("255,0,0", rgbOf(web, d[0] & 0xFF));
        assertEquals("0,255,0", rgbOf(web, d[1] & 0xFF));
        assertEquals("0,0,255", rgbOf(web, d[2] & 0xFF));
        assertEquals("102,204,51", rgbOf(web, d[3] & 0xFF));
        assertArrayEquals(pixels, web.getImageOfType(BaseImage.TYPE_RGB).getDecodedData());

        // RGB332 keeps 3 bits of red, 3 of green and 2 of blue, 256 entries in all. A channel
        // becomes its top bits times the step: 102 >> 5 = 3 gives 96, 204 gives 192, blue 255 >> 6
        // = 3 gives 192, and blue 51 gives 0.
        rgb.setPaletteMode(RgbImage2.MODE_RGB332);
        IndexedImage rgb332 = rgb.toPalettized();
        assertEquals(256, rgb332.getPalette().size());
        d = rgb332.getDecodedData();
        assertEquals("224,0,0", rgbOf(rgb332, d[0] & 0xFF));
        assertEquals("0,224,0", rgbOf(rgb332, d[1] & 0xFF));
        assertEquals("0,0,192", rgbOf(rgb332, d[2] & 0xFF));
        assertEquals("96,192,0", rgbOf(rgb332, d[3] & 0xFF));
    }

    @Test
    public void splitIntoBitPlanes() throws Exception {
        // red, white, blue, red in a row of 4
        RgbImage2 rgb = new RgbImage2(4, 1, bytes(255, 0, 0, 255, 255, 255, 0, 0, 255, 255, 0, 0));
        // Red and blue get their own colours and the rest falls to white; pixels 0 and 3 are both
        // red and must share an index.
        IndexedImage planes = (IndexedImage) rgb.toBitPlanes(new RgbColor[] { RgbColor.RED, RgbColor.BLUE }).getImage();
        byte[] d = planes.getDecodedData();
        assertEquals("255,255,255", rgbOf(planes, d[1]));
        assertEquals(d[0], d[3]);
        assertEquals("255,0,0", rgbOf(planes, d[0]));
        assertEquals("0,0,255", rgbOf(planes, d[2]));

        ColorPalette palette = new ColorPalette(3);
        palette.setColor(0, RgbColor.WHITE);
        palette.setColor(1, RgbColor.RED);
        palette.setColor(2, RgbColor.BLUE);
        IndexedImage indexed = new IndexedImage(4, 1, 8, bytes(1, 0, 2, 1));
        indexed.setPalette(palette);
        // Splitting by colour and remapping by colour must give back the original indexes 1, 0, 2,
        // 1.
        assertArrayEquals(bytes(1, 0, 2, 1), remap((IndexedImage) indexed.splitByColor().getImage(), palette));
    }

    @Test
    public void splitByColorSkipsRowPadding() throws Exception {
        ColorPalette palette = new ColorPalette(3);
        palette.setColor(0, RgbColor.WHITE);
        palette.setColor(1, RgbColor.RED);
        palette.setColor(2, RgbColor.BLUE);
        // 7x5, 4 bits: rows 1 2 0 0 0 0 1 | pad, 0 0 0 0 0 0 2 | pad, then 0s; the padding nibble holds 2
        byte[] nibbles = bytes(0x12, 0, 0, 0x12, 0, 0, 0, 0x22, 0, 0, 0, 0x02, 0, 0, 0, 0x02, 0, 0, 0, 0x02);
        IndexedImage four = new IndexedImage(7, 5, 4, nibbles);
        four.setPalette(palette);
        byte[] want = new byte[35];
        want[0] = 1;
        want[1] = 2;
        want[6] = 1;
        want[13] = 2;
        // want is indexed y * 7 + x. Row 0 gives 1 at x 0 and 6 and 2 at x 1; row 1 gives 2 at x
        // 6, which is index 13.
        assertArrayEquals(want, remap((IndexedImage) four.splitByColor().getImage(), palette));

        // 7x5, 1 bit: rows 1000001, 0100000, 0, 0, 0000001 with the padding bit set
        IndexedImage one = new IndexedImage(7, 5, 1, bytes(0x83, 0x41, 0x01, 0x01, 0x03));
        one.setPalette(palette);
        want = new byte[35];
        want[0] = 1;
        want[6] = 1;
        want[8] = 1;
        want[34] = 1;
        assertArrayEquals(want, remap((IndexedImage) one.splitByColor().getImage(), palette));
    }

    /** The pixels of image as indexes into palette, by colour. */
    static byte[] remap(IndexedImage image, ColorPalette palette) {
        // Looks each pixel up in the image's own palette, then finds the entry of the given
        // palette with the same colour. If several entries match, the last one wins; if none
        // matches, the output stays 0.
        byte[] d = image.getData(), out = new byte[d.length];
        for (int i = 0; i < d.length; i++) {
            RgbColor c = image.getPalette().getColor(d[i]);
            for (int j = 0; j < palette.size(); j++)
                if (c.isSameColor(palette.getColor(j)))
                    out[i] = (byte) j;
        }
        return out;
    }

    @Test
    public void composeColouredOneBitLayers() throws Exception {
        // PaletteImage: a red 8x2 bar and a blue 4x1 bar at (2,1)
        PaletteImage palette = new PaletteImage();
        // All of row 0 of the 8x2 bitmap is set, so row 0 is red; row 1 is clear.
        palette.addRaster(new Bitmap(8, 2, bytes(0xFF, 0), Bitmap.BITS_ROW_ALIGNED, "", 0), 0, 0, RgbColor.RED);
        // The blue bar covers x 2 to 5 of row 1.
        palette.addImage(new InvertibleImage(4, 1, bytes(0xF0)), 2, 1, RgbColor.BLUE);
        IndexedImage indexed = (IndexedImage) palette.getImage();
        assertEquals(8, indexed.getCols());
        byte[] rgb = indexed.getImageOfType(BaseImage.TYPE_RGB).getDecodedData();
        assertEquals(0xFF, rgb[0] & 0xFF); // row 0 red
        assertEquals(0, rgb[2]);
        // Row 1 starts at byte 24 (8 pixels of 3 bytes), and its first four pixels are white,
        // white, blue, blue.
        byte[] row1 = Arrays.copyOfRange(rgb, 24, 48);
        assertArrayEquals(bytes(255, 255, 255, 255, 255, 255, 0, 0, 255, 0, 0, 255), Arrays.copyOf(row1, 12));

        // CompositeImage: a cyan 8x4 layer and a magenta 4x2 layer at (4,2), one nibble per pixel
        CompositeImage composite = new CompositeImage();
        // Cyan fills rows 0 and 1 of the 8x4 layer; magenta covers x 4 to 7 of rows 2 and 3.
        composite.addRaster(new Bitmap(8, 4, bytes(0xFF, 0xFF, 0, 0), Bitmap.BITS_ROW_ALIGNED, "", 0), 0, 0, RgbColor.CYAN);
        composite.addImage(new InvertibleImage(4, 2, bytes(0xF0, 0xF0)), 4, 2, RgbColor.MAGENTA);
        assertEquals(BaseImage.TYPE_CMYK, composite.getImageType());
        byte[] nibbles = composite.getData();
        // Each byte holds two cyan pixels, nibble 8 each. With 4 bytes a row, byte 8 starts row 2,
        // and byte 10 holds x 4 and 5 of row 2, magenta with nibble 4 each.
        assertEquals((byte) 0x88, nibbles[0]);
        assertEquals(0, nibbles[8]);
        assertEquals(0x44, nibbles[10]);
        byte[] c = composite.getImageOfType(BaseImage.TYPE_RGB).getDecodedData();
        assertArrayEquals(bytes(0, 255, 255), Arrays.copyOf(c, 3));
        // Pixels 19 and 20 are x 3 and x 4 of row 2: white, then magenta.
        assertArrayEquals(bytes(255, 255, 255, 255, 0, 255), Arrays.copyOfRange(c, 3 * 19, 3 * 21));
    }

    @Test
    public void paletteMergesTilesOfOneColour() throws Exception {
        // red XXXX.... at (0,0) and red ..XX at (4,1): one palette entry holding both
        PaletteImage palette = new PaletteImage();
        InvertibleImage second = new InvertibleImage(4, 1, bytes(0x30), false);
        // 0xF0 sets x 0 to 3 of row 0. 0x30 sets x 2 and 3 of the second tile, which lands at x 6
        // and 7 of row 1. Both layers are red, so the palette holds the background and a single
        // red entry.
        palette.addImage(new InvertibleImage(8, 1, bytes(0xF0), false), 0, 0, RgbColor.RED);
        palette.addImage(second, 4, 1, RgbColor.RED);
        IndexedImage indexed = (IndexedImage) palette.getImage();
        assertEquals(2, indexed.getPalette().size());
        assertArrayEquals(bytes(1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1), indexed.getDecodedData());
        // the image added is left as it was
        assertEquals(4, second.getCols());
    }

    @Test
    public void compositeLayersGoRowByRow() throws Exception {
        // a cyan 7x2 layer (XXXXXXX / X.....X) and a magenta 3x2 layer (X.X / .X.) at (10,1): 13x3, nibble 8 = cyan, 4 = magenta
        CompositeImage composite = new CompositeImage();
        composite.addImage(new InvertibleImage(7, 2, bytes(0xFE, 0x82)), 0, 0, RgbColor.CYAN);
        composite.addImage(new InvertibleImage(3, 2, bytes(0xA0, 0x40)), 10, 1, RgbColor.MAGENTA);
        // Magenta at x 10 with width 3 makes 13 columns. Rows of 13 nibbles are packed with no
        // padding between them, 6.5 bytes a row, so row 1 begins in the low nibble of byte 6,
        // which gives 0x08, and the last byte ends with a padding nibble of 0.
        assertEquals(13, composite.getCols());
        // 8888888000000 / 8000008000404 / 0000000000040
        assertArrayEquals(bytes(0x88, 0x88, 0x88, 0x80, 0, 0, 0x08, 0, 0, 0x08, 0, 0x04, 0x04, 0, 0, 0, 0, 0, 0x04, 0),
                composite.getData());
    }

    @Test
    public void mergeRgbAndCmykChannels() throws Exception {
        RgbChannelImage rgb = ImageFixtures.rgbChannels();
        // Two pixels: the channels merge into 255,128,0 and 0,0,255.
        assertArrayEquals(bytes(255, 128, 0, 0, 0, 255), rgb.getImage().getDecodedData());
        // merging again keeps the channels
        assertEquals(0xFF8000, rgb.renderAt(BufferedImage.TYPE_3BYTE_BGR).getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x0000FF, rgb.toBufferedImage().getRGB(1, 0) & 0xFFFFFF);

        CmykChannelImage cmyk = new CmykChannelImage(1, 1, 4);
        // Only the cyan channel is 255, so the merged pixel is 255,0,0,0, which is 0,255,255 in
        // RGB.
        for (int i = 0; i < 4; i++)
            cmyk.setChannel(i, new GrayImage(1, 1, bytes(i == 0 ? 255 : 0)));
        BaseImage merged = cmyk.getImage();
        assertArrayEquals(bytes(255, 0, 0, 0), merged.getDecodedData());
        assertArrayEquals(bytes(0, 255, 255), merged.getImageOfType(BaseImage.TYPE_RGB).getDecodedData());
    }

    @Test
    public void assembleStripsAndTiles() throws Exception {
        // scanlines of 1 row; a null tile repeats the row before it
        StripedImage lines = new StripedImage();
        lines.addTile(new GrayImage(3, 1, bytes(1, 2, 3)), new Point(0, 0));
        lines.addTile(new GrayImage(3, 1, bytes(4, 5, 6)), new Point(0, 1));
        // The null tile at row 2 repeats row 1, so 4,5,6 appears twice.
        lines.addTile(null, new Point(0, 2));
        BaseImage built = lines.buildImage();
        assertEquals(BaseImage.TYPE_GRAY, built.getImageType());
        assertEquals(3, built.getRows());
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 4, 5, 6), built.getDecodedData());

        // strips of several rows
        StripedImage strips = new StripedImage();
        strips.addTile(new RgbImage2(1, 2, bytes(1, 1, 1, 2, 2, 2)), new Point(0, 0));
        strips.addTile(new RgbImage2(1, 2, bytes(3, 3, 3, 4, 4, 4)), new Point(0, 2));
        BaseImage rgb = strips.buildImage();
        assertEquals(4, rgb.getRows());
        assertArrayEquals(bytes(1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4), rgb.getDecodedData());
        // getImageOfType on the StripedImage itself gives the same bytes as the built image.
        assertArrayEquals(bytes(1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4), strips.getImageOfType(BaseImage.TYPE_RGB).getDecodedData());

        // rows of 3 pixels at 4 bits, each padded to a byte; CMYK scanlines
        StripedImage nibbles = new StripedImage();
        // Each row of 3 nibbles is padded to 2 bytes, so the built data is the tiles' bytes in
        // order.
        nibbles.addTile(new IndexedImage(3, 1, 4, bytes(0x12, 0x30)), new Point(0, 0));
        nibbles.addTile(new IndexedImage(3, 1, 4, bytes(0x45, 0x60)), new Point(0, 1));
        assertArrayEquals(bytes(0x12, 0x30, 0x45, 0x60), nibbles.buildImage().getDecodedData());
        StripedImage cmyk = new StripedImage();
        cmyk.addTile(new CmykImage(1, 1, bytes(1, 2, 3, 4)), new Point(0, 0));
        cmyk.addTile(new CmykImage(1, 1, bytes(5, 6, 7, 8)), new Point(0, 1));
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8), cmyk.buildImage().getDecodedData());
    }

    @Test
    public void levelRemap() throws Exception {
        GrayImage gray = new GrayImage(3, 1, bytes(0, 128, 255));
        // Maps levels into the range 0.2 to 0.6 of 255, that is 51 to 153. With integer division,
        // 0 gives 51, 128 gives 51 + 51 = 102, and 255 gives 51 + 101 = 152.
        gray.addChainLink(new LevelRemap(0.2, 0.6));
        // 51 + v * 102 / 256
        assertArrayEquals(bytes(51, 102, 152), gray.getDecodedData());
        // A second read returns the same bytes, so the remap is not applied twice.
        assertArrayEquals(bytes(51, 102, 152), gray.getDecodedData());
        // In RGB each gray value fills all three channels.
        assertArrayEquals(bytes(51, 51, 51, 102, 102, 102), Arrays.copyOf(gray.getImageOfType(BaseImage.TYPE_RGB).getDecodedData(), 6));
    }
}
