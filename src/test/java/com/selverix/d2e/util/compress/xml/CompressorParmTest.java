/*
 * Checks CompressorParm's written form and read-back, including an options object written with its
 * class name. Unknown compressor labels must be rejected without changing the current value.
 */
package com.selverix.d2e.util.compress.xml;

import static org.junit.Assert.*;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.RecordingWriter;
import com.selverix.d2e.util.compress.parm.DctCompressionParm;
import org.junit.Test;

public class CompressorParmTest {
    private static final String PKG = "com.selverix.d2e.util.compress.";

    @Test
    public void writesSubTypedOptionsWithClassNameAndReadsThemBack() throws Exception {
        CompressorParm parm = new CompressorParm();
        // The label is taken regardless of case and stored as CompressorType.DCT.
        parm.setParmByName("compressorType", "dct");
        DctCompressionParm dct = new DctCompressionParm();
        dct.setQuality(8);
        parm.setOptions(dct);
        RecordingWriter w = new RecordingWriter(false);
        parm.toWriter(w, false, null);
        // The options element names its class after the colon, which lets reading build a
        // DctCompressionParm again.
        assertEquals("<Compressor @compressorType=DCT <options:" + PKG + "parm.DctCompressionParm @quality=8 /options"
            + " /Compressor", w.toString());

        CompressorParm read = new CompressorParm();
        w.readInto(read);
        assertEquals(parm, read);
        assertSame(CompressorType.DCT, read.getCompressorType());
        assertEquals(0.8f, ((DctCompressionParm) read.getOptions()).getQualityAsFloat(), 1e-6f);

        RecordingWriter all = new RecordingWriter(true);
        // Made with true, both the writer and toWriter also write default values; "c" becomes the
        // element name, again with the class name, and the default options are a
        // DataCompressionParm.
        new CompressorParm().toWriter(all, true, "c");
        assertEquals("<c:" + PKG + "xml.CompressorParm @compressorType=NONE @compressorSubtype=NONE <options:" + PKG
            + "parm.DataCompressionParm /options /c", all.toString());
    }

    @Test
    public void rejectsUnknownCompressorLabels() throws Exception {
        CompressorParm parm = new CompressorParm();
        parm.setParmByName("CompressorSubtype", "group4");
        try {
            parm.setParmByName("compressorSubtype", "JPEG");
            fail();
        } catch (ParmException e) {
            assertEquals("\"JPEG\" is not a valid value of enumeration CompressorSubtype", e.getMessage());
        }
        assertSame(CompressorSubtype.GROUP4, parm.getCompressorSubtype());
    }
}
