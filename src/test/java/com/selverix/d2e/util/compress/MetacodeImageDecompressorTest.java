package com.selverix.d2e.util.compress;

import static org.junit.Assert.*;

import java.math.BigInteger;
import org.junit.Test;

public class MetacodeImageDecompressorTest {
    /**
     * Nybbles: start of image 70; row 0 raw (00) AA 55; row 1 run-coded (02): 05 = skip 1 nybble, pixel 1;
     * B = nybble with pixel 3; C0 F = skip 0, nybble F; row 2 XOR-coded (01) on row 1: 08 = skip 2, pixel 0;
     * end of image 71, then a spare byte.
     */
    private static final byte[] IMG = new BigInteger("7000AA550205BC0F01087100", 16).toByteArray();
    /** The three 16-pixel rows the data codes. */
    private static final int[] ROWS = {0xAA55, 0x041F, 0x049F};

    /** The rows scaled to w x h (nearest pixel), turned by 270 degrees: h pixels wide, w rows, one byte each. */
    private static byte[] expected(int w, int h) {
        // One byte per output row, so h can be at most 8.
        byte[] out = new byte[w];
        for (int r = 0; r < w; r++)
            for (int c = 0; c < h; c++)
                if ((ROWS[c * 3 / h] >> (15 - (w - 1 - r) * 16 / w) & 1) != 0)
                    out[r] |= 0x80 >> c;
        return out;
    }

    @Test
    public void decodesMetacodeImageWithAndWithoutScaling() throws Exception {
        assertArrayEquals(expected(16, 3), new MetacodeImageDecompressor(false, 16, 3, false, 300, 300, true).decode(IMG, false));
        // 400 to 300 dpi: 12 x 2
        assertArrayEquals(expected(12, 2), new MetacodeImageDecompressor(false, 16, 3, false, 400, 300, true).decode(IMG, false));

        // the ImageCompressor call, on a decompressor made with invert set
        BitWriter rows = new BitWriter(0);
        new MetacodeImageDecompressor(true, 16, 3, false, 300, 300, true).decompress(new BitReader(IMG, 0, IMG.length), rows, 16, 3, 2, null);
        assertArrayEquals(expected(16, 3), rows.getBufferClone());
    }

    /**
     * The timeout makes a looping decoder fail instead of hang.
     */
    @Test(timeout = 5000)
    public void skipsFourNybblesAndRedoesTheRowOn72() throws Exception {
        byte[] img = new BigInteger("7072EEEE00A50FF03C7100", 16).toByteArray();
        byte[] turned = new byte[32];
        for (int r = 0; r < 32; r++)
            turned[r] = (byte) ((0xA50FF03CL >> r & 1) != 0 ? 0x80 : 0);
        assertArrayEquals(turned, new MetacodeImageDecompressor(false, 32, 1, false, 300, 300, true).decode(img, false));
    }
}
