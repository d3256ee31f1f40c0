/*
 * Encodes a 24 by 16 RGB gradient with DctCompressor, once from raw samples and once from
 * Flate-coded data with a FlateDecompressor attached. After encoding, the image must hold JPEG
 * data behind a single DCT decoder that decodes to within 20 of the original samples. Encoding
 * data that is already DCT-coded must leave the data array untouched.
 */
package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

import com.selverix.bmp.util.image.BaseImage;
import com.selverix.bmp.util.image.RgbImage2;
import com.selverix.d2e.util.compress.parm.DctCompressionParm;

public class DctCompressorTest {

    private static byte[] pixels() {
        byte[] rgb = new byte[24 * 16 * 3];
        for (int i = 0; i < 24 * 16; i++) {
            // Red steps 8 per column up to 184, green 8 per row up to 120, and blue stays at 100.
            rgb[i * 3] = (byte) (i % 24 * 8);
            rgb[i * 3 + 1] = (byte) (i / 24 * 8);
            rgb[i * 3 + 2] = (byte) 100;
        }
        return rgb;
    }

    private static void assertJpegOf(byte[] rgb, BaseImage image) throws Exception {
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, image.getData()[0]);
        assertEquals((byte) 0xD8, image.getData()[1]);
        StreamDecoder[] decoders = image.getCompressors();
        assertEquals(1, decoders.length);
        assertSame(ImageCompressor.DCTDECODE_COMPRESSION, decoders[0].getCompressionType());
        byte[] decoded = image.getDecodedData();
        for (int i = 0; i < rgb.length; i++) {
            // JPEG is lossy, so each sample may differ by up to 20.
            assertEquals(rgb[i] & 0xFF, decoded[i] & 0xFF, 20);
        }
    }

    @Test
    public void encodesAnImageAsJpeg() throws Exception {
        BaseImage image = new RgbImage2(24, 16, pixels());
        new DctCompressor().encode(image, new DctCompressionParm());
        assertJpegOf(pixels(), image);
    }

    @Test
    public void encodesAFlateCodedImageOnce() throws Exception {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(pixels());
        }
        BaseImage image = new RgbImage2(24, 16, deflated.toByteArray());
        // With the Flate decoder recorded on the image, the encoder must start from the inflated
        // samples; afterwards only the DCT decoder may remain.
        image.addCompressor(new FlateDecompressor());
        new DctCompressor().encode(image, new DctCompressionParm());
        assertJpegOf(pixels(), image);
        // already DCT coded: left as it is
        byte[] jpeg = image.getData();
        new DctCompressor().encode(image, new DctCompressionParm());
        assertSame(jpeg, image.getData());
    }
}
