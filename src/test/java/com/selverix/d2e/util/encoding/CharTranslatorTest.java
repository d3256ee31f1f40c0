/*
 * Checks that CharTranslator maps characters through a translation table's hex maps and raster
 * entries, and back again. It also checks that the table writes, reads back and clones, and that a
 * character given no entry comes back as its own codepoint.
 */
package com.selverix.d2e.util.encoding;

import static org.junit.Assert.*;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.RecordingWriter;
import com.selverix.d2e.util.encoding.parm.HexMapParm;
import com.selverix.d2e.util.encoding.parm.RasterParm;
import com.selverix.d2e.util.encoding.parm.TranslationTableParm;
import org.junit.Test;

public class CharTranslatorTest {
    /**
     * One hex map sends 0x41 to 0x391, and one raster entry marks 0x2603.
     */
    private static TranslationTableParm table() throws ParmException {
        TranslationTableParm table = new TranslationTableParm();
        table.setName("greek");
        HexMapParm map = new HexMapParm();
        map.setIn(0x41);
        map.setOut(0x391);
        table.addHexMaps(map);
        RasterParm raster = new RasterParm();
        raster.setIn(0x2603);
        table.addRasters(raster);
        return table;
    }

    @Test
    public void translatesThroughHexMapsAndRasterCodesOfATable() throws Exception {
        CharTranslator t = new CharTranslator(table());
        assertEquals("greek", t.getName());
        assertEquals(0x391, t.getChar('A'));
        assertEquals('B', t.getChar('B'));
        assertEquals(0x4E00, t.getChar('\u4E00'));
        // Unmapped characters come back unchanged, while a raster code gives -1.
        assertEquals(-1, t.getChar('\u2603'));
        assertTrue(t.isMapped(0x41));
        assertTrue(t.isUnmapped(0x42));
        assertTrue(t.isRaster(0x2603));
        // getCodepoint runs the hex map backwards, from 0x391 to 0x41.
        assertEquals(0x41, t.getCodepoint('\u0391'));
    }

    @Test
    public void writesTableInAttributeStyleAndReadsItBack() throws Exception {
        TranslationTableParm table = table();
        RecordingWriter w = new RecordingWriter(false);
        table.toWriter(w, false, null);
        // Numbers are written in decimal (65, 913 and 9731), and each list is given with its count
        // in brackets.
        assertEquals("<TranslationTable @name=greek [1 <hexMap @in=65 @out=913 /hexMap ] [1 <raster @in=9731 /raster ]"
            + " /TranslationTable", w.toString());
        TranslationTableParm read = new TranslationTableParm();
        w.readInto(read);
        assertEquals(table, read);
        assertEquals(0x391, new CharTranslator(read).getChar('A'));

        TranslationTableParm copy = (TranslationTableParm) table.clone();
        // Changing the clone's hex map leaves the original at 0x391, so the clone copies its list
        // entries.
        copy.getHexMaps(0).setOut(0x392);
        assertEquals(0x391, table.getHexMaps(0).getOut());
        assertFalse(table.equals(copy));
        try {
            // A negative output code is rejected.
            table.getHexMaps(0).setParmByName("out", "-1");
            fail();
        } catch (ParmException expected) {
        }
    }

    @Test
    public void aNameReferenceIsNoDefault() throws Exception {
        TranslationTableParm table = new TranslationTableParm();
        table.setParmByName("name", "$(table)");
        // A variable reference counts as a set value even with no resolver to give it one.
        assertFalse(table.isDefault());
    }

    @Test
    public void codepointOfAnIdentityCharacterIsItself() {
        CharTranslator cp1252 = new CharTranslator(true);
        cp1252.setChar('\u20AC', 0x80);
        cp1252.setChar('\u0152', 0x8C);
        // Characters given no setChar entry, here A, U+00E9 and U+2603, come back as their own
        // codepoints.
        assertEquals('A', cp1252.getCodepoint('A'));
        assertEquals('\u00E9', cp1252.getCodepoint('\u00E9'));
        assertEquals(0x2603, cp1252.getCodepoint('\u2603'));
    }
}
