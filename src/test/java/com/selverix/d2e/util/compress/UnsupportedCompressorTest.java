/*
 * Checks that UnsupportedCompressor reports UNSUPPORTED_COMPRESSION, and that both its byte decode
 * and its ImageCompressor's decompress throw IOException with the name given to its constructor.
 */
package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class UnsupportedCompressorTest {

    @Test
    public void unsupportedSchemeIsReportedByName() throws Exception {
        UnsupportedCompressor decoder = new UnsupportedCompressor("JBIG3");
        assertSame(ImageCompressor.UNSUPPORTED_COMPRESSION, decoder.getCompressionType());
        try {
            decoder.decode(new byte[] { 1, 2 });
            fail("decoded");
        } catch (IOException e) {
            assertEquals("JBIG3 is not supported", e.getMessage());
        }
        try {
            // The bit-level path must fail with the same message, whatever sizes are passed to it.
            decoder.getImageCompressor().decompress(new BitReader(new byte[1], 0, 1), new BitWriter(8), 8, 1, 1, null);
            fail("decompressed");
        } catch (IOException e) {
            assertEquals("JBIG3 is not supported", e.getMessage());
        }
    }
}
