/*
 * Tests a new NamedPalette: it holds sixteen colours, each found as the same object by name or by
 * key. Changes made by key show under the name, and colours can be added. A second test runs the
 * ColorTest example with standard output captured.
 */
package com.selverix.d2e.util.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.util.color.test.ColorTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class NamedPaletteTest {

    @Test
    public void lookUpByNameAndKeyAndChange() {
        NamedPalette p = new NamedPalette();
        assertEquals(16, p.size());
        NamedColor olive = p.findColor("OLIVE");
        assertSame(olive, p.findColor(NamedColor.OLIVE));
        assertEquals("128,128,0", olive.toString());
        assertSame(p.findColor(NamedColor.FUCHSIA), p.findColor("FUCHSIA"));
        assertTrue(p.findColor("FUCHSIA").isSameColor(RgbColor.MAGENTA));

        // A change made through the key is seen through the name lookup, so both reach one shared
        // entry.
        p.setRgb(NamedColor.KEY_BLUE, 128, 0, 255);
        assertEquals("128,0,255", p.findColor("BLUE").toString());
        p.addColor("TEAL", new NamedColor(0, 128, 128, null, "TEAL"));
        assertEquals("0,128,128", p.findColor("TEAL").toString());
    }

    @Test
    public void colorTestRuns() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try {
            ColorTest.main(new String[0]);
        } finally {
            // Output is put back in finally so later tests print normally even if the example
            // throws.
            System.setOut(out);
        }
        // the example prints nothing
        assertEquals("", captured.toString());
    }
}
