/*
 * Draws a 61 by 40 bilevel image, packs it into rows with 1 as black, and has the JDK's TIFF
 * writer code it as CCITT modified Huffman, T.4 and T.6 strips. BitmapCompressor must decode each
 * strip back to the packed rows, whether its options come from a CcittCompressionParm or from
 * option bits. Other tests cover PackBits and run-length bitmaps, the Group4 encoder against the
 * JDK's T.6 strip, and decoders restored from a CompressorParm.
 */
package com.selverix.d2e.util.compress;

import static com.selverix.d2e.util.compress.ImageCompressor.*;
import static org.junit.Assert.*;

import com.selverix.d2e.parm.RecordingWriter;
import com.selverix.d2e.util.compress.parm.CcittCompressionParm;
import com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParm;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorSubtype;
import com.selverix.d2e.util.compress.xml.CompressorType;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.Test;

public class BitmapCompressorTest {
    /**
     * 61 columns are not a multiple of 8, so each packed row takes (61 + 7) / 8 = 8 bytes, with 3
     * pad bits at the end.
     */
    private static final int W = 61, H = 40;

    private static boolean black(int x, int y) {
        // The modulo term draws diagonal stripes and the second term a solid block over x 21 to 39
        // and y 11 to 29, giving both short and long runs.
        return (x * 7 + y * 3) % 23 < 9 || (x > 20 && x < 40 && y > 10 && y < 30);
    }

    /** The image as packed rows, 1 = black. */
    private static byte[] packed() {
        byte[] rows = new byte[(W + 7) / 8 * H];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                if (black(x, y))
                    rows[y * ((W + 7) / 8) + x / 8] |= 0x80 >> (x % 8);
        return rows;
    }

    /** The one strip of the image as the JDK's TIFF writer codes it (it writes WhiteIsZero); t4Options < 0: its default. */
    private static byte[] jdkStrip(String compressionType, int t4Options) throws Exception {
        BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                image.getRaster().setSample(x, y, 0, black(x, y) ? 0 : 1);
        return CodecTestData.tiffStrip(image, compressionType, t4Options);
    }

    private static CcittCompressionParm parm(boolean hasEndOfLine, boolean isByteAligned, boolean is1D) throws Exception {
        CcittCompressionParm parm = new CcittCompressionParm();
        CcittDecompressOptionsParm options = parm.getDecompressOptions();
        options.setHasEndOfLine(hasEndOfLine);
        options.setIsByteAligned(isByteAligned);
        options.setIs1DCompressed(is1D);
        return parm;
    }

    @Test
    public void decodesCcittBitmapsWithParmOrOptionBits() throws Exception {
        byte[] packed = packed();
        // In the TIFF T4Options field, bit 0 selects 2-D coding and bit 2 adds fill bits before
        // each EOL, so t4 is 1-D with byte-aligned EOLs.
        byte[] mh = jdkStrip("CCITT RLE", -1), t4 = jdkStrip("CCITT T.4", 4), t42d = jdkStrip("CCITT T.4", -1), t6 = jdkStrip("CCITT T.6", -1);
        // TIFF compression 2: no end-of-line codes, rows byte-aligned; the JDK's T.4 default is 2-D, EOLs not aligned
        assertArrayEquals(packed, new BitmapCompressor(GROUP31D_COMPRESSION, W, H, parm(false, true, true)).decode(mh));
        assertArrayEquals(packed, new BitmapCompressor(GROUP32D_COMPRESSION, W, H, parm(true, false, false)).decode(t42d));
        assertArrayEquals(packed, new BitmapCompressor(GROUP4_COMPRESSION, W, H, new CcittCompressionParm()).decode(t6));
        assertArrayEquals(packed, new BitmapCompressor(MMR_COMPRESSION, W, H, new CcittCompressionParm()).decode(t6));
        // option bits: G3 1-D keeps the standard options (byte-aligned EOLs); G3 2-D: bit 0 = 2-D, bit 2 = EOLs not aligned
        assertArrayEquals(packed, new BitmapCompressor(GROUP31D_COMPRESSION, W, H, 0L).decode(t4));
        assertArrayEquals(packed, new BitmapCompressor(GROUP32D_COMPRESSION, W, H, 5L).decode(t42d));
        assertArrayEquals(packed, new BitmapCompressor(GROUP4_COMPRESSION, W, H, 0L).decode(t6));
        assertArrayEquals(packed, new BitmapCompressor(MMR_COMPRESSION, W, H, 0L).decode(t6));
    }

    @Test
    public void mapsGroup3OptionsToT4Options() throws Exception {
        byte[] packed = packed();
        // Each case pairs the decoder's settings with the T4Options the strip was written with.
        // EOLs, unaligned, 1-D match 0, and aligned 1-D matches 4 even on the 2-D compressor.
        // Option bit 0 alone matches aligned 2-D, which is 5.
        assertArrayEquals(packed, new BitmapCompressor(GROUP31D_COMPRESSION, W, H, parm(true, false, true)).decode(jdkStrip("CCITT T.4", 0)));
        assertArrayEquals(packed, new BitmapCompressor(GROUP32D_COMPRESSION, W, H, parm(true, true, true)).decode(jdkStrip("CCITT T.4", 4)));
        assertArrayEquals(packed, new BitmapCompressor(GROUP32D_COMPRESSION, W, H, 1L).decode(jdkStrip("CCITT T.4", 5)));
    }

    @Test
    public void decodesPackBitsAndRunLengthBitmaps() throws Exception {
        byte[] rows = {(byte) 0xFF, 0, (byte) 0xAA, (byte) 0xAA, 0x0F, (byte) 0xF0};
        byte[] packBits = {1, (byte) 0xFF, 0, (byte) 0xFF, (byte) 0xAA, 1, 0x0F, (byte) 0xF0};
        // By PackBits, header 1 copies the two literal bytes FF and 00, header FF (-1) repeats AA
        // twice, and header 1 copies 0F and F0: six bytes, three 16-pixel rows.
        assertArrayEquals(rows, new BitmapCompressor(PACKBITS_COMPRESSION, 16, 3).decode(packBits));
        byte[] runPairs = {2, (byte) 0xFF, 1, 0, 0, 0x0F};
        // The expected output reads each pair as a count and a byte giving count + 1 copies: (2,
        // FF) gives three FF bytes, (1, 00) two zeros and (0, 0F) one.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0x0F}, new BitmapCompressor(RL_COMPRESSION, 16, 3).decode(runPairs));
    }

    @Test
    public void encodesWithGroup4AndDecodesBack() throws Exception {
        byte[] packed = packed();
        BitWriter coded = new BitWriter(0);
        // The stride (W + 7) / 8 matches the packed rows, and the coded bits must equal the JDK's
        // T.6 strip byte for byte before decoding back.
        new Group4().compress(new BitReader(packed, 0, packed.length), coded, W, H, (W + 7) / 8, null);
        assertArrayEquals(jdkStrip("CCITT T.6", -1), coded.getBufferClone());
        assertArrayEquals(packed, new BitmapCompressor(GROUP4_COMPRESSION, W, H).decode(coded.getBufferClone()));
    }

    @Test
    public void savesIntoCompressorParmAndRestores() throws Exception {
        BitmapCompressor saved = new BitmapCompressor(GROUP4_COMPRESSION);
        saved.setColumns(W);
        saved.setRows(H);
        CompressorParm parm = new CompressorParm();
        saved.saveIntoParm(parm);
        RecordingWriter writer = new RecordingWriter(false);
        // Writing the parm out and reading it into a fresh one makes the restore depend only on
        // what the writer keeps.
        parm.toWriter(writer, false, null);
        CompressorParm read = new CompressorParm();
        writer.readInto(read);

        StreamDecoder restored = (StreamDecoder) StreamDecoder.createFromParm(read);
        assertSame(GROUP4_COMPRESSION, restored.getCompressionType());
        assertArrayEquals(packed(), restored.decode(jdkStrip("CCITT T.6", -1)));
    }

    @Test
    public void restoresCompressorsMadeWithSizeOnlyOrSavedWithoutOptions() throws Exception {
        CompressorParm g4 = new CompressorParm();
        // Built from size alone, with no parm or option bits, the compressor must still save a
        // parm that restores a working decoder.
        new BitmapCompressor(GROUP4_COMPRESSION, W, H).saveIntoParm(g4);
        assertArrayEquals(packed(), ((StreamDecoder) StreamDecoder.createFromParm(g4)).decode(jdkStrip("CCITT T.6", -1)));
        CompressorParm packBits = new CompressorParm();
        new BitmapCompressor(PACKBITS_COMPRESSION, 16, 3).saveIntoParm(packBits);
        assertArrayEquals(new byte[] {(byte) 0xFF, 0, (byte) 0xAA, (byte) 0xAA, 0x0F, (byte) 0xF0},
            ((StreamDecoder) StreamDecoder.createFromParm(packBits)).decode(new byte[] {1, (byte) 0xFF, 0, (byte) 0xFF, (byte) 0xAA, 1, 0x0F, (byte) 0xF0}));

        CompressorParm bare = new CompressorParm();
        // Only type and subtype are set, with no size or options, yet the restored decoder must
        // still report MMR.
        bare.setCompressorType(CompressorType.BITMAP);
        bare.setCompressorSubtype(CompressorSubtype.MMR);
        assertSame(MMR_COMPRESSION, ((StreamDecoder) StreamDecoder.createFromParm(bare)).getCompressionType());
    }
}
