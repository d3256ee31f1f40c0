/*
 * Checks a ColorPalette built over a byte array of RGB triples: lookup, the indices of its
 * lightest and darkest entries, and that setColor writes back into the bytes. It also checks that
 * a palette saved into a D2ePaletteParm and restored finds those extremes again.
 */
package com.selverix.d2e.util.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.util.color.xml.D2ePaletteParm;

import org.junit.Test;

public class ColorPaletteTest {

    @Test
    public void lookUp() {
        // Nine bytes give three entries: white, black and (200, 10, 20).
        ColorPalette p = new ColorPalette(new byte[] {(byte) 255, (byte) 255, (byte) 255, 0, 0, 0, (byte) 200, 10, 20});
        assertEquals(3, p.size());
        assertTrue(p.getColor(2).isSameColor(new RgbColor(200, 10, 20)));
        // Index 7 is past the three entries, and the test expects white rather than an exception.
        assertTrue(p.getColor(7).isSameColor(RgbColor.WHITE));
        assertEquals(0, p.getLightestIndex());
        assertEquals(1, p.getDarkestIndex());
        p.setColor(1, new RgbColor(1, 2, 3));
        assertArrayEquals(new byte[] {(byte) 255, (byte) 255, (byte) 255, 1, 2, 3, (byte) 200, 10, 20}, p.getBytes());
    }

    @Test
    public void restoredFromParmFindsLightestAndDarkest() throws Exception {
        D2ePaletteParm parm = new D2ePaletteParm();
        // White is now last, so the restored palette has to work out the extremes itself: lightest
        // 2, darkest 1.
        new ColorPalette(new byte[] {(byte) 200, 10, 20, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255}).saveIntoParm(parm);
        ColorPalette p = (ColorPalette) ColorPalette.restoreFromParm(parm);
        assertEquals(2, p.getLightestIndex());
        assertEquals(1, p.getDarkestIndex());
    }
}
