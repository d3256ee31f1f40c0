/*
 * Exercises RgbColor's static HSL conversions, preset lookup, luminance, conversion to AWT
 * colours, hex form and nearness. It also checks the 8 by 8 dither raster and texture paint built
 * for a colour, and Java serialization after both exist. The helpers bit and ink read the raster's
 * packed bits, high bit first, to count inked pixels.
 */
package com.selverix.d2e.util.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selverix.imaging.util.raster.Bitmap;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class RgbColorTest {

    @Test
    public void hsl() throws Exception {
        int[] hsl = new int[3];
        // With a scale of 255, pure red is expected as {0, 128, 255}.
        RgbColor.rgbToHsl(255, 0, 0, 255, hsl);
        assertArrayEquals(new int[] {0, 128, 255}, hsl);
        // The round trip through hslToRgb may be off by 3 per channel, allowing for integer
        // rounding.
        RgbColor.rgbToHsl(64, 128, 192, 255, hsl);
        int[] rgb = new int[3];
        RgbColor.hslToRgb(hsl[0], hsl[1], hsl[2], 255, rgb);
        assertEquals(64, rgb[0], 3);
        assertEquals(128, rgb[1], 3);
        assertEquals(192, rgb[2], 3);
        // With the third value 0 the result is a gray equal to the second value, here 100.
        RgbColor.hslToRgb(0, 100, 0, 255, rgb);
        assertArrayEquals(new int[] {100, 100, 100}, rgb);
    }

    @Test
    public void cmykPresetsGrayAndNearness() {
        // The CMYK primaries and black map back to the shared preset instances; red is not a
        // preset and gives null.
        assertSame(RgbColor.CYAN, new RgbColor(0, 255, 255).findPreset());
        assertSame(RgbColor.MAGENTA, new RgbColor(255, 0, 255).findPreset());
        assertSame(RgbColor.YELLOW, new RgbColor(255, 255, 0).findPreset());
        assertSame(RgbColor.BLACK, new RgbColor(0, 0, 0).findPreset());
        assertNull(RgbColor.RED.findPreset());

        assertEquals(77, RgbColor.RED.getLuminance(255));
        // The argument is the top of the scale: white reaches it, so at 63 it gives 63.
        assertEquals(63, RgbColor.WHITE.getLuminance(63));
        Color gray = RgbColor.ORANGE.toColor(RgbColor.ICC);
        assertEquals(gray.getRed(), gray.getGreen());
        assertEquals(gray.getRed(), gray.getBlue());
        assertTrue(gray.getRed() > 64 && gray.getRed() < 224);
        // INVERT takes each channel from 255: orange FF8000 gives (0, 127, 255).
        assertEquals(new Color(0, 127, 255), RgbColor.ORANGE.toColor(RgbColor.INVERT));
        assertEquals("FF8000", RgbColor.ORANGE.toHexString());

        // (10,10,0) apart: a distance of about 14
        RgbColor c = new RgbColor(100, 100, 100);
        assertFalse(c.isNear(new RgbColor(110, 110, 100), 10));
        assertTrue(c.isNear(new RgbColor(110, 110, 100), 15));
    }

    @Test
    public void ditherTextures() {
        // Black inks all 64 pixels of the 8 by 8 cell and white none, while mid gray falls between
        // 25 and 39.
        assertEquals(64, ink(RgbColor.BLACK.getRaster()));
        assertEquals(0, ink(RgbColor.WHITE.getRaster()));
        Bitmap gray = RgbColor.GRAY.getRaster();
        int n = ink(gray);
        assertTrue(n > 24 && n < 40);
        // the texture paint shows the same cell: black where the raster has ink
        BufferedImage cell = RgbColor.GRAY.getTexturePaint().getImage();
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                assertEquals(bit(gray, x, y) == 1 ? Color.BLACK.getRGB() : Color.WHITE.getRGB(), cell.getRGB(x, y));
    }

    @Test
    public void serializesAfterItsTexturesWereMade() throws Exception {
        RgbColor c = new RgbColor(200, 10, 20);
        // Both textures are built first, so the object is serialized while holding them.
        c.getTexturePaint();
        c.getRaster();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(c);
        RgbColor read = (RgbColor) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(read.isSameColor(c));
    }

    static int bit(Bitmap b, int x, int y) {
        // Rows are getRowStride bytes apart and bits run from the high bit: x = 10 is in byte 1,
        // shifted right by 5.
        return (b.getData(Bitmap.DEFAULT_LAYOUT)[y * b.getRowStride() + x / 8] >> (7 - x % 8)) & 1;
    }

    static int ink(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                n += bit(b, x, y);
        return n;
    }
}
