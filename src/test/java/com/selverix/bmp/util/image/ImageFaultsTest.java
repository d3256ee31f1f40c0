/*
 * Tests rules that the image classes must keep at their edges. A copy must keep its bits per
 * component and its palette. BGR rendering must keep colours for CMYK, indexed and channel images,
 * and a composite must be built correctly whatever the order of its layers. Flipping must leave
 * the source untouched, and failed decoding in any image, channel, layer or strip must reach the
 * caller as SelverixRuntimeException. Composites whose layer colours fall outside the nibble set
 * must refuse conversion. Test data comes from ImageConvertTest.bytes and
 * ImageFixtures.rgbChannels.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageConvertTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.Ascii85Decoder;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** Faults in the rules the jobs rest on: copies, render modes, composite layer order, derived images, failures reported. */
public class ImageFaultsTest {

    @Test
    public void copyOfIndexedImageKeepsDepthAndPalette() throws Exception {
        ColorPalette palette = new ColorPalette(3);
        palette.setColor(0, RgbColor.BLACK);
        palette.setColor(1, RgbColor.RED);
        palette.setColor(2, RgbColor.WHITE);
        // Indexes 2,1,0 map to white, red, black, which is the RGB order checked below.
        IndexedImage indexed = new IndexedImage(3, 1, 8, bytes(2, 1, 0));
        indexed.setPalette(palette);
        BaseImage copy = indexed.copyImage();
        // The copy must still report 8 bits per component, not a default depth.
        assertEquals(8, copy.getBpc());
        assertArrayEquals(bytes(255, 255, 255, 255, 0, 0, 0, 0, 0), copy.getImageOfType(BaseImage.TYPE_RGB).getDecodedData());
    }

    @Test
    public void bgrRenderKeepsColours() throws Exception {
        // CMYK (0,255,255,0) is pure red.
        assertEquals(0xFF0000, new CmykImage(1, 1, bytes(0, 255, 255, 0)).renderAt(BufferedImage.TYPE_3BYTE_BGR).getRGB(0, 0) & 0xFFFFFF);
        ColorPalette palette = new ColorPalette(1);
        palette.setColor(0, RgbColor.RED);
        IndexedImage indexed = new IndexedImage(1, 1, 8, bytes(0));
        indexed.setPalette(palette);
        assertEquals(0xFF0000, indexed.renderAt(BufferedImage.TYPE_3BYTE_BGR).getRGB(0, 0) & 0xFFFFFF);
        // Only channel 0 holds 255, so the single pixel is red in each render.
        RgbChannelImage channels = new RgbChannelImage(1, 1, 3);
        for (int i = 0; i < 3; i++)
            channels.setChannel(i, new GrayImage(1, 1, bytes(i == 0 ? 255 : 0)));
        assertEquals(0xFF0000, channels.renderAt(BufferedImage.TYPE_3BYTE_BGR).getRGB(0, 0) & 0xFFFFFF);
    }

    @Test
    public void compositeLayersInAnyOrder() throws Exception {
        // the magenta layer lies above the cyan one: the nibble data still covers the whole image
        CompositeImage composite = new CompositeImage();
        // The cyan layer is 8x2 starting at row 2, so the composite is 4 rows tall (8*4*3 bytes);
        // its second row is 0xFF, which is all set.
        composite.addImage(new InvertibleImage(8, 2, bytes(0, 0xFF)), 0, 2, RgbColor.CYAN);
        composite.addImage(new InvertibleImage(8, 1, bytes(0x80)), 0, 0, RgbColor.MAGENTA);
        byte[] rgb = composite.getImageOfType(BaseImage.TYPE_RGB).getDecodedData();
        assertEquals(8 * 4 * 3, rgb.length);
        // The magenta layer's 0x80 colours only pixel (0,0); pixel (1,0) is uncovered and white.
        assertArrayEquals(bytes(255, 0, 255, 255, 255, 255), Arrays.copyOf(rgb, 6));
        // Pixel 24 is 8*3+0, that is row 3, column 0, which comes from the cyan layer's set row.
        assertArrayEquals(bytes(0, 255, 255), Arrays.copyOfRange(rgb, 3 * 24, 3 * 25));
    }

    @Test
    public void mirrorLeavesTheSourceAlone() throws Exception {
        YCbCrImage ycc = new YCbCrImage(2, 1, bytes(1, 2, 3, 4, 5, 6));
        // A horizontal flip swaps the two 3-byte pixels.
        assertArrayEquals(bytes(4, 5, 6, 1, 2, 3), ycc.getFlipped(BaseImage.FLIP_HORIZONTAL).getDecodedData());
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6), ycc.getDecodedData());
    }

    @Test
    public void failedDecodingReachesTheCaller() throws Exception {
        // ASCII85 data holding a byte it does not allow, and no log handler
        GrayImage gray = new GrayImage(2, 1, bytes(255));
        gray.addCompressor(new Ascii85Decoder());
        // The failure is thrown and also kept, so getDecodeException returns it afterwards.
        assertThrows(SelverixRuntimeException.class, gray::getDecodedData);
        assertNotNull(gray.getDecodeException());
        InvertibleImage mono = new InvertibleImage(8, 1, bytes(255));
        mono.addCompressor(new Ascii85Decoder());
        assertThrows(SelverixRuntimeException.class, () -> mono.getImageOfType(BaseImage.TYPE_RGB));

        // a channel, a layer, a tile and a strip whose pixels cannot be had
        RgbChannelImage channels = ImageFixtures.rgbChannels();
        // Channel 1 is replaced by an image whose decoded data always throws IOException; getImage
        // must wrap it.
        channels.setChannel(1, new GrayImage(2, 1, bytes(0, 0)) {
            public byte[] getDecodedData() throws IOException {
                throw new IOException("channel");
            }
        });
        assertThrows(SelverixRuntimeException.class, channels::getImage);
        CompositeImage composite = new CompositeImage();
        // Adding the failing gray image throws at once.
        assertThrows(SelverixRuntimeException.class, () -> composite.addImage(gray, 0, 0, RgbColor.CYAN));
        assertThrows(SelverixRuntimeException.class, () -> new PaletteImage().addImage(gray, 0, 0, RgbColor.CYAN));
        // Adding with an explicit size does not throw here; the failure must appear when the
        // composite is converted.
        composite.addImageAt(mono, 0, 0, 8, 1, RgbColor.CYAN);
        assertThrows(SelverixRuntimeException.class, () -> composite.getImageOfType(BaseImage.TYPE_RGB));
        PaletteImage planes = new PaletteImage();
        // Adding the failing 1-bit image does not throw; the error is expected from getImage.
        planes.addImage(mono, 0, 0, RgbColor.RED);
        assertThrows(SelverixRuntimeException.class, planes::getImage);
        StripedImage strip = new StripedImage();
        strip.addTile(gray, new Point(0, 0));
        // The strip's only tile fails to decode, and that must surface when the strip is decoded.
        assertThrows(SelverixRuntimeException.class, strip::getDecodedData);
    }

    @Test
    public void compositeWithoutNibblePaletteIsNotConverted() throws Exception {
        // red and green are not among the four nibble colours
        CompositeImage composite = new CompositeImage();
        composite.addImage(new InvertibleImage(8, 1, bytes(0xFF)), 0, 0, RgbColor.RED);
        composite.addImage(new InvertibleImage(8, 1, bytes(0xFF)), 0, 1, RgbColor.GREEN);
        // Both gray and RGB conversions refuse this composite.
        assertThrows(UnsupportedOperationException.class, () -> composite.getImageOfType(BaseImage.TYPE_GRAY));
        assertThrows(UnsupportedOperationException.class, () -> composite.getImageOfType(BaseImage.TYPE_RGB));
    }
}
