/*
 * Tests the compression parm classes: setting values by name from text with validation, variable
 * references that resolve on each read and are written back unresolved, defaults, init, deep
 * clone, equals and report text. Rejected input must leave earlier values in place.
 */
package com.selverix.d2e.util.compress.parm;

import static org.junit.Assert.*;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.RecordingWriter;
import com.selverix.framework.util.JobVarResolver;
import org.junit.Test;

public class CompressionParmTest {
    /**
     * Passes only when setParmByName throws ParmException and its message contains why.
     */
    static void assertRejected(ParmHandler parm, String name, String text, String why) {
        try {
            parm.setParmByName(name, text);
            fail(name + "=" + text + " accepted");
        } catch (ParmException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(why));
        }
    }

    @Test
    public void setsValuesByNameAndRejectsBadText() throws Exception {
        DctCompressionParm dct = new DctCompressionParm();
        // Names match regardless of case, as do enum labels such as pngUp and boolean text such as
        // TRUE, and integer text may carry spaces.
        dct.setParmByName("QUALITY", "8");
        assertEquals(8, dct.getQuality());
        // Quality is stored as 1 to 10 and read back as a fraction, so 8 gives 0.8.
        assertEquals(0.8f, dct.getQualityAsFloat(), 1e-6f);
        DataFilterParm filter = new DataFilterParm();
        filter.setParmByName("predictor", "pngUp");
        filter.setParmByName("PredictorPresent", "TRUE");
        filter.setParmByName("colors", " 3 ");
        assertSame(PredictorEnum.PNGUP, filter.getPredictor());
        assertTrue(filter.getPredictorPresent());
        assertEquals(3, filter.getColors());

        assertRejected(dct, "quality", "11", "outside the range 1..10 of Quality");
        assertRejected(dct, "quality", "high", "\"high\" is not a valid integer for Quality");
        assertRejected(filter, "predictor", "ZIGZAG", "\"ZIGZAG\" is not a valid value of enumeration Predictor");
        assertRejected(filter, "predictorPresent", "yes", "\"yes\" is not a valid boolean");
        assertRejected(filter, "noSuchParm", "1", "Unknown parameter noSuchParm");
        try {
            filter.setBitsPerComponent(0);
            fail();
        } catch (ParmException expected) {
        }
        // None of the rejected calls changed anything: the earlier values and the bitsPerComponent
        // default of 8 remain.
        assertEquals(8, dct.getQuality());
        assertSame(PredictorEnum.PNGUP, filter.getPredictor());
        assertTrue(filter.getPredictorPresent());
        assertEquals(8, filter.getBitsPerComponent());
    }

    @Test
    public void keepsVariablesUnresolvedResolvesOnReadWritesBackUnresolved() throws Exception {
        DctCompressionParm dct = new DctCompressionParm();
        dct.setParmByName("quality", "$(q)");
        // With no resolver the reference cannot resolve, so the getter returns the default 5.
        assertEquals(5, dct.getQuality());
        JobVarResolver vars = new JobVarResolver();
        vars.setVariable("q", "9");
        dct.setPoJobVarResolver(vars);
        // Resolution happens on every read, so changing the variable changes the next result.
        assertEquals(9, dct.getQuality());
        vars.setVariable("q", "3");
        assertEquals(3, dct.getQuality());
        vars.setVariable("q", "42");
        // 42 is outside 1..10 and is not taken, so the getter still returns 3.
        assertEquals(3, dct.getQuality());
        assertEquals("$(q)", dct.getUnresolvedValueByName("quality"));

        RecordingWriter w = new RecordingWriter(false);
        dct.toWriter(w, false, null);
        // The writer gets the reference text, not the value it last resolved to.
        assertEquals("<DctCompression @quality=$(q) /DctCompression", w.toString());
        DctCompressionParm read = new DctCompressionParm();
        w.readInto(read);
        assertEquals(dct, read);

        LzwCompressionParm lzw = new LzwCompressionParm();
        lzw.getFilter().setParmByName("colors", "$(n)");
        JobVarResolver job = new JobVarResolver();
        job.setVariable("n", "2");
        // A resolver set on LzwCompressionParm reaches its nested filter parm.
        lzw.setPoJobVarResolver(job);
        assertEquals(2, lzw.getFilter().getColors());
    }

    @Test
    public void initDefaultsCloneEqualsAndReport() throws Exception {
        LzwCompressionParm lzw = new LzwCompressionParm();
        assertTrue(lzw.isDefault());
        lzw.setEarlyChange(true);
        lzw.getFilter().setColumns(640);
        lzw.getFilter().setPredictor(PredictorEnum.TIFFHORIZ);
        assertFalse(lzw.isDefault());
        // Nested filter values are listed indented under a Filter... line, with the platform's
        // line separator.
        assertTrue(lzw.toReportString(2).contains("  Filter...\n      Columns = 640\n      Predictor = TIFFHORIZ".replace("\n", System.lineSeparator())));

        LzwCompressionParm copy = (LzwCompressionParm) lzw.clone();
        assertEquals(lzw, copy);
        // The clone has its own filter, so changing it leaves the original at 640.
        copy.getFilter().setColumns(320);
        assertEquals(640, lzw.getFilter().getColumns());
        assertFalse(lzw.equals(copy));
        assertFalse(new DataCompressionParm().equals(new DctCompressionParm()));
        assertFalse(new DctCompressionParm().equals(new DataCompressionParm()));
        CcittCompressionParm noOptions = new CcittCompressionParm();
        // Null decompress options and default options compare unequal in both directions.
        noOptions.setDecompressOptions(null);
        assertFalse(noOptions.equals(new CcittCompressionParm()));
        assertFalse(new CcittCompressionParm().equals(noOptions));

        DctCompressionParm dct = new DctCompressionParm();
        dct.setParmByName("quality", "$(q)");
        DctCompressionParm dctCopy = (DctCompressionParm) dct.clone();
        JobVarResolver a = new JobVarResolver();
        a.setVariable("q", "9");
        JobVarResolver b = new JobVarResolver();
        b.setVariable("q", "2");
        // Each clone resolves against its own resolver: 9 for the original, 2 for the copy.
        dct.setPoJobVarResolver(a);
        dctCopy.setPoJobVarResolver(b);
        assertEquals(9, dct.getQuality());
        assertEquals(2, dctCopy.getQuality());

        // init() and init(true) both bring a parm back to its defaults: columns 0, early change
        // off, quality 5.
        lzw.init();
        assertTrue(lzw.isDefault());
        assertEquals(0, lzw.getFilter().getColumns());
        copy.init(true);
        assertTrue(copy.isDefault());
        assertFalse(copy.getEarlyChange());
        dct.init(true);
        assertEquals(5, dct.getQuality());
        assertTrue(dct.isDefault());
    }

    @Test
    public void ccittReportPutsCompressOptionsAndIsPackedOnTwoLines() {
        // In the CCITT report, CompressOptions and IsPacked must sit on separate lines.
        String report = new CcittCompressionParm().toReportString(0);
        assertTrue(report, report.contains("CompressOptions = CCITT_STANDARD" + System.lineSeparator() + "IsPacked = "));
    }
}
