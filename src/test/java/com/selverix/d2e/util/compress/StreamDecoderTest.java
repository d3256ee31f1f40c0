/*
 * Encodes a JPEG through five layers: PNG Up prediction with Flate, LZW, RunLength literals,
 * ASCII85 and ASCIIHex. Two decoders must then give the same pixels as decoding the JPEG directly:
 * a chain built with append, and a copy rebuilt from the parms each stage saves.
 */
package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;

import com.selverix.d2e.util.compress.parm.FlateCompressionParm;
import com.selverix.d2e.util.compress.xml.CompressorParm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StreamDecoderTest {

    @Test
    public void decoderChainIsSavedIntoParmsAndRestored() throws Exception {
        // JPEG, Flate with PNG Up rows of 1 byte, LZW without early change, RunLength literals, ASCII85, ASCIIHex
        byte[] jpeg = DctDecoderTest.jpeg(BufferedImage.TYPE_3BYTE_BGR);
        ByteArrayOutputStream flate = new ByteArrayOutputStream();
        // With one-byte rows, each byte gets a type byte of 2 and is stored as its difference from
        // the byte before.
        CompressionDispatcher.encode(FlateDecompressorTest.predict(jpeg, 1, 1, 12), flate, new FlateCompressionParm(), ImageCompressor.FLATE_COMPRESSION);
        byte[] lzw = CodecTestData.lzw(flate.toByteArray(), 8, false, false);
        ByteArrayOutputStream runLength = new ByteArrayOutputStream();
        // The data goes in literal blocks of at most 128 bytes, each after a count of its length
        // minus 1, and the 128 end marker closes them.
        for (int i = 0; i < lzw.length; i += 128) {
            runLength.write(Math.min(128, lzw.length - i) - 1);
            runLength.write(lzw, i, Math.min(128, lzw.length - i));
        }
        runLength.write(128);
        ByteArrayOutputStream ascii85 = new ByteArrayOutputStream();
        CompressionDispatcher.encode(runLength.toByteArray(), ascii85, null, ImageCompressor.ASCII85_COMPRESSION);
        StringBuilder hex = new StringBuilder();
        for (byte b : ascii85.toByteArray()) {
            hex.append(String.format("%02X", b));
        }
        // Uppercase hex pairs closed by '>' form the outermost layer, so AsciiHexDecoder heads the
        // chain.
        byte[] data = hex.append('>').toString().getBytes("US-ASCII");

        StreamDecoder chain = new AsciiHexDecoder();
        chain.append(new Ascii85Decoder());
        chain.append(new RunLengthDecoder());
        chain.append(new LzwCompressor(1, 1, 1, false)); // no early change
        chain.append(new FlateDecompressor(1, 12));
        chain.append(new DctDecoder());
        List<CompressorParm> parms = new ArrayList<>();
        // getNext walks the appended decoders in order, so parms holds one parm per stage from
        // outermost to innermost.
        for (StreamDecoder decoder = chain; decoder != null; decoder = decoder.getNext()) {
            CompressorParm parm = new CompressorParm();
            decoder.saveIntoParm(parm);
            parms.add(parm);
        }
        // The first parm rebuilds the head, and the rest are appended in the same order.
        StreamDecoder restored = (StreamDecoder) StreamDecoder.createFromParm(parms.get(0));
        for (CompressorParm parm : parms.subList(1, parms.size())) {
            restored.append((StreamDecoder) StreamDecoder.createFromParm(parm));
        }

        byte[] pixels = new DctDecoder().decode(jpeg);
        assertArrayEquals(pixels, chain.decode(data));
        assertArrayEquals(pixels, restored.decode(data));
    }
}
