/*
 * Round-trips image parameter objects through RecordingWriter. The test builds an indexed image
 * with a Flate compressor, an index mask with one literal and one job-variable index, and a
 * one-entry palette. It writes the image, compares the recorded text, reads it into a new object
 * and compares the two for equality. Further checks cover resolving of variable references, that a
 * clone does not share the mask's index list, rejection of bad mask and colour values, and that
 * enum constants survive Java serialization.
 */
package com.selverix.d2e.util.image.xml;

import static org.junit.Assert.*;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.RecordingWriter;
import com.selverix.d2e.util.color.xml.D2eColorParm;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorType;
import com.selverix.d2e.util.image.parm.DitheringAlgorithmEnum;
import com.selverix.framework.util.JobVarResolver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

public class ImageParmTest {
    @Test
    public void writesImageWithCompressorMaskAndPaletteAndReadsItBack() throws Exception {
        IndexedImageParm image = new IndexedImageParm();
        image.setCols(2);
        image.setRows(1);
        image.setData(new byte[] {1, 2});
        image.setImageType(ImageTypeEnum.INDEXED);
        CompressorParm flate = new CompressorParm();
        flate.setCompressorType(CompressorType.FLATE);
        image.addCompressor(flate);
        // The lower-case "index" is accepted and recorded as INDEX.
        image.getMask().setParmByName("maskMode", "index");
        image.getMask().setParmByName("indexes", "3");
        // A second set of "indexes" adds an entry rather than replacing the first. The
        // "$(transparent)" reference is kept as text until a resolver is set.
        image.getMask().setParmByName("indexes", "$(transparent)");
        D2eColorParm red = new D2eColorParm();
        red.setParmByName("red", "255");
        image.getPalette().addEntry(red);

        RecordingWriter w = new RecordingWriter(false);
        image.toWriter(w, false, null);
        // The data bytes {1, 2} appear as their Base64 text. Each list is written with its count
        // in brackets, so the empty list before the indexes shows as "[0 ]".
        assertEquals("<IndexedImage @cols=2 @rows=1 @data=AQI= @imageType=INDEXED <palette [1 <entry @red=255 /entry ]"
            + " /palette [1 <compressor @compressorType=FLATE <options:com.selverix.d2e.util.compress.parm."
            + "DataCompressionParm /options /compressor ] <mask @maskMode=INDEX [0 ] [2 #indexes=3"
            + " #indexes=$(transparent) ] /mask /IndexedImage", w.toString());

        IndexedImageParm read = new IndexedImageParm();
        w.readInto(read);
        assertEquals(image, read);
        assertArrayEquals(new byte[] {1, 2}, read.getData());
        assertEquals(255, read.getPalette().getEntry(0).getRed());
        JobVarResolver vars = new JobVarResolver();
        vars.setVariable("transparent", "7");
        read.setPoJobVarResolver(vars);
        // Index 1 is the reference. It resolves to 7 only through the resolver set after reading.
        assertEquals(7, read.getMask().getIndexes(1));

        ImageParm copy = (ImageParm) read.clone();
        // Emptying the copy's mask leaves the original's two indexes, so clone gives the mask its
        // own index list.
        copy.getMask().removeAllIndexes();
        assertEquals(2, read.getMask().getIndexesCount());

        // a reference is kept, not taken for the default value it leaves in place
        IndexedImageParm referenced = new IndexedImageParm();
        referenced.setParmByName("cols", "$(width)");
        CompressorParm typed = new CompressorParm();
        typed.setParmByName("compressorType", "$(type)");
        assertFalse(referenced.isColsDefaultValue());
        assertFalse(typed.isCompressorTypeDefaultValue());
    }

    @Test
    public void rejectsBadMaskAndColorValues() throws Exception {
        ImageMaskParm mask = new ImageMaskParm();
        // Neither "OPAQUE" as a mask mode nor "x" as an index is accepted. Each must throw
        // ParmException, or fail names the parameter.
        for (String[] bad : new String[][] {{"maskMode", "OPAQUE"}, {"indexes", "x"}}) {
            try {
                mask.setParmByName(bad[0], bad[1]);
                fail(bad[0]);
            } catch (ParmException expected) {
            }
        }
        // The rejected values leave the mask unchanged and still at its defaults.
        assertEquals(0, mask.getIndexesCount());
        assertTrue(mask.isDefault());
        try {
            // A colour channel above 255 is rejected.
            new D2eColorParm().setParmByName("blue", "256");
            fail();
        } catch (ParmException expected) {
        }
    }

    @Test
    public void enumValuesStayTheConstantsWhenDeserialized() throws Exception {
        Object[] values = {DitheringAlgorithmEnum.STUCKI, ImageTypeEnum.GRAY, CompositionModeEnum.SUBTRACTIVE};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(values);
        Object[] read = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Java serialization restores enum constants by name, so the array read back holds the
        // same constants.
        assertArrayEquals(values, read);
    }
}
