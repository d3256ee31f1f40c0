/*
 * Checks BitReader2 and BitWriter2 on small buffers. The reader returns 8-bit samples in order,
 * and reset starts it over. The writer takes the top bits of an int, writes at a bit position set
 * by setBuffer, and grows its buffer when writes pass the end.
 */
package com.selverix.bmp.util.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitReaderWriterTest {

    @Test
    public void readsEightBitSamplesAgainAfterReset() {
        BitReader2 reader = new BitReader2(2, 1, 8, new byte[] {5, 6});
        assertEquals(5, reader.readBits());
        assertEquals(6, reader.readBits());
        reader.reset();
        assertEquals(5, reader.readBits());
    }

    @Test
    public void writesAtTheGivenPositionAndKeepsTheBitsWhenGrowing() {
        BitWriter2 writer = new BitWriter2(0);
        writer.writeBits(0xFF000000, 8);
        // setBuffer replaces what was written so far and sets the position to bit 12, so 0xA5
        // spans the low nibble of byte 1 and the high nibble of byte 2, giving {0, 0x0A, 0x50}.
        writer.setBuffer(new byte[3], 12);
        writer.writeBits(0xA5000000, 8);
        assertArrayEquals(new byte[] {0, 0x0A, 0x50}, writer.toByteArray());
        // the buffer grows past its 1000 bytes, a byte at a time and by one long run of ones
        writer = new BitWriter2(1000);
        byte[] bytes = new byte[1500];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
            writer.writeBits(i << 24, 8);
        }
        assertArrayEquals(bytes, writer.toByteArray());
        writer = new BitWriter2(1000);
        writer.skipBits(7000);
        writer.writeOnes(20000);
        assertEquals(27000, writer.getBitPosition());
        // The ones cover bits 7000 to 26999; byte 3374 holds bits 26992 to 26999, the last full
        // byte of the run.
        assertEquals((byte) 0xFF, writer.getBuffer()[3374]);
    }
}
