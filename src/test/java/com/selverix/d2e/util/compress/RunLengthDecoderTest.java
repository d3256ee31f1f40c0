/*
 * Checks the run-length family: PackBitsDecoder and RunLengthDecoder on the same data,
 * RunLengthEncoder's run-pair output and the decoder it hands out, and RunLengthCompressor's
 * row-delta mode.
 */
package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.selverix.bmp.util.image.GrayImage;
import com.selverix.d2e.util.compress.xml.CompressorParm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

public class RunLengthDecoderTest {

    @Test
    public void runLengthAndPackBitsDecode() throws Exception {
        BufferedImage img = CodecTestData.grayImage(64, 16);
        byte[] strip = CodecTestData.tiffStrip(img, "PackBits");
        assertArrayEquals(CodecTestData.samples(img), new PackBitsDecoder().decode(strip));
        assertArrayEquals(CodecTestData.samples(img), new RunLengthDecoder().decode(strip));

        // 128 ends PDF RunLength data, it is a no-op in TIFF PackBits
        byte[] coded = { 2, 'a', 'b', 'c', -2, 'x', (byte) 128, 0, 'q' };
        assertArrayEquals("abcxxx".getBytes("US-ASCII"), new RunLengthDecoder().decode(coded));
        assertArrayEquals("abcxxxq".getBytes("US-ASCII"), new PackBitsDecoder().decode(coded));

        // A sink whose every write throws; decodeTo must let the IOException out.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        assertThrows(IOException.class, () -> new PackBitsDecoder().decodeTo(coded, full));
    }

    @Test
    public void runPairsEncodeAndDecode() throws Exception {
        // runs longer than 256 bytes are split; runs of exactly 256 end a pair, then go on, differ, or end
        byte[] data = new byte[300 + 256 + 1 + 256];
        Arrays.fill(data, 0, 300, (byte) 7);
        Arrays.fill(data, 300, 556, (byte) 9);
        data[556] = 1;
        Arrays.fill(data, 557, data.length, (byte) 2);
        RunLengthEncoder encoder = new RunLengthEncoder();
        encoder.setMode(RunLengthEncoder.MODE_RUN_LENGTH);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.encodeTo(data, out, null);

        // Each pair is a count byte holding the run length minus 1, then a value: -1 is 256
        // sevens, 43 adds 44 more sevens (300 in all), then come 256 nines, one 1 and 256 twos.
        assertArrayEquals(new byte[] { -1, 7, 43, 7, -1, 9, 0, 1, -1, 2 }, out.toByteArray());
        assertArrayEquals(data, new RunLengthDecoder(RunLengthDecoder.MODE_RUN_PAIRS).decode(out.toByteArray()));

        // the encoder's decoder, saved into a parm and created again from it
        CompressorParm parm = new CompressorParm();
        // The decoder rebuilt from the parm must still read run pairs.
        encoder.getDecoder().saveIntoParm(parm);
        assertArrayEquals(data, ((StreamDecoder) StreamDecoder.createFromParm(parm)).decode(out.toByteArray()));
    }

    @Test
    public void imageCompressedWithRunPairsDecodesWithTheEncodersDecoder() throws Exception {
        GrayImage image = new GrayImage(6, 1, new byte[] { 5, 5, 5, 5, 80, 80 });
        RunLengthEncoder encoder = new RunLengthEncoder();
        encoder.setMode(RunLengthEncoder.MODE_RUN_LENGTH);
        // The image later decodes its own data, which has to go through the encoder's run-pair
        // decoder to give back the six samples.
        image.applyCompression(encoder, null);
        assertArrayEquals(new byte[] { 5, 5, 5, 5, 80, 80 }, image.getDecodedData());
    }

    @Test
    public void deltaRowDecode() throws Exception {
        // row 1: 2 bytes at offset 3, 2 bytes 33 further on (offset 31 + extension byte 2);
        // row 2: length 0 repeats the row; row 3: 1 byte at offset 0, the rest is kept
        byte[] row1 = { 0x23, 7, 8, 0x3F, 2, 9, 9 };
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        // Each row starts with a two-byte length, low byte first, so 7, 0 announces the 7-byte
        // row1 and 2, 0 the last row.
        in.write(new byte[] { 7, 0 });
        in.write(row1);
        in.write(new byte[] { 0, 0, 2, 0, 0x00, 5 });
        byte[] expected = new byte[120];
        for (int row = 0; row < 3; row++) {
            expected[row * 40 + 3] = 7;
            expected[row * 40 + 4] = 8;
            expected[row * 40 + 38] = 9;
            expected[row * 40 + 39] = 9;
        }
        expected[80] = 5;
        assertArrayEquals(expected, new RunLengthCompressor(40, true).decode(in.toByteArray()));
        // Without the second constructor argument the input is a single row with no length prefix.
        assertArrayEquals(Arrays.copyOf(expected, 40), new RunLengthCompressor(40).decode(row1));
    }
}
