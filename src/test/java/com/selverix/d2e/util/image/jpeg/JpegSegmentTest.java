/*
 * Builds a small JPEG with ImageIO and walks its marker segments. Each SOF0, SOS and APP0 payload,
 * and the first DQT and DHT payloads, go to the matching segment class. The test then checks the
 * fields they parse against what ImageIO's writer put there. A second test checks that an APP0
 * payload not starting with the JFIF identifier is refused with an IOException.
 */
package com.selverix.d2e.util.image.jpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JpegSegmentTest {

    /**
     * An RGB image encodes with three colour components, which the SOF and SOS checks below rely
     * on.
     */
    private static byte[] jpeg() throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(5, 5, 20, 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    @Test
    public void parsesTheSegmentsOfAJpeg() throws IOException {
        byte[] data = jpeg();
        // JFIF: density 118 dots per cm
        int app0 = 2;
        assertEquals(JpegMarker.MARKER_PREFIX, data[app0]);
        // In the JFIF APP0 payload, +4 skips the marker and length, then come the 5-byte
        // identifier and the 2-byte version. Offset 7 is therefore the units byte (2 means dots
        // per cm), and offsets 8 to 11 hold the big-endian X and Y densities.
        data[app0 + 4 + 7] = 2;
        data[app0 + 4 + 8] = 0;
        data[app0 + 4 + 9] = 118;
        data[app0 + 4 + 10] = 0;
        data[app0 + 4 + 11] = 118;

        SofSegment sof = null;
        SosSegment sos = null;
        QuantTableSegment dqt = null;
        HuffmanTableSegment dht = null;
        JfifSegment jfif = null;
        // Position 2 skips the start-of-image marker. Each segment is 0xFF, the marker, a
        // big-endian length that counts its own two bytes, then the payload. So the payload starts
        // at pos + 4 and has length − 2 bytes, and the next segment starts at pos + 2 + length.
        int pos = 2;
        while (sos == null) {
            byte marker = data[pos + 1];
            int length = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
            Segment segment = null;
            // Only the first DHT and DQT are kept, so the checks below see table 0 and the first
            // Huffman table. The loop ends at SOS because entropy-coded data, not more segments,
            // follows it.
            if (marker == JpegMarker.SOF0)
                segment = sof = new SofSegment(marker);
            else if (marker == JpegMarker.SOS)
                segment = sos = new SosSegment(marker);
            else if (marker == JpegMarker.DHT && dht == null)
                segment = dht = new HuffmanTableSegment(marker);
            else if (marker == JpegMarker.DQT && dqt == null)
                segment = dqt = new QuantTableSegment(marker);
            else if (marker == JpegMarker.APP0)
                segment = jfif = new JfifSegment(marker);
            if (segment != null)
                segment.parse(data, pos + 4, length - 2);
            pos += 2 + length;
        }

        assertEquals(40, sof.getWidth());
        assertEquals(30, sof.getHeight());
        assertEquals(3, sof.getComponentCount());
        // The test expects the first component (luminance) to have horizontal sampling factor 2
        // and the second component to use DC table 1.
        assertEquals(2, sof.components[0].xFactor);
        assertEquals(JpegMarker.SOF0, sof.getMarker());

        assertEquals(3, sos.components.length);
        // A baseline scan covers the full spectral range, coefficients 0 through 63.
        assertEquals(0, sos.spectralStart);
        assertEquals(63, sos.spectralEnd);
        assertEquals(1, sos.components[1].dcTable);

        assertEquals(0, dqt.tableId);
        assertTrue(dqt.getTable()[0][0] > 0);

        // The 16 code counts sum to the number of codes in the table. The first DHT is a DC table
        // (class 0) with 12 codes, as in the standard luminance DC table.
        int codes = 0;
        for (int i = 0; i < 16; i++)
            codes += dht.codeCounts[i];
        assertEquals(0, dht.tableClass);
        assertEquals(12, codes);

        // 118 dots per cm × 2.54 = 299.72, so the test expects densities per inch with the
        // fraction dropped.
        assertEquals(299, jfif.getXDensity());
        assertEquals(299, jfif.getYDensity());
    }

    @Test(expected = IOException.class)
    public void refusesAnApp0WithoutJfif() throws IOException {
        // The 14 bytes are just enough for a full JFIF header (identifier 5, version 2, units 1,
        // densities 4, thumbnail size 2). The refusal therefore comes from the "Exif" identifier,
        // not from a short payload.
        new JfifSegment(JpegMarker.APP0).parse(new byte[] {'E', 'x', 'i', 'f', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 0, 14);
    }
}
