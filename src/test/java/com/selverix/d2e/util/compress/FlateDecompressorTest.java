/*
 * Checks FlateDecompressor on zlib data from two encoders, CompressionDispatcher and
 * java.util.zip's DeflaterOutputStream. The data includes rows filtered with the TIFF horizontal
 * predictor or PNG filters, and a truncated stream must raise IOException. The static predict
 * helper builds the filtered rows the decoder has to undo, and other tests in the package reuse it
 * for their own decoders.
 */
package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.selverix.d2e.util.compress.parm.DataFilterParm;
import com.selverix.d2e.util.compress.parm.FlateCompressionParm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

public class FlateDecompressorTest {

    @Test
    public void flateCompressByTypeAtTheParmsTopLevelAndDecompress() throws Exception {
        byte[] data = "Flate, flate, flate compression of a line of text. ".repeat(20).getBytes("US-ASCII");
        FlateCompressionParm parm = new FlateCompressionParm();
        parm.setLevel(10); // the parm allows 0 to 10, Deflater only 0 to 9
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompressionDispatcher.encode(data, out, parm, ImageCompressor.FLATE_COMPRESSION);

        // InflaterInputStream expects a zlib header, so this line also shows the encoder writes
        // standard zlib rather than raw deflate.
        assertArrayEquals(data, new InflaterInputStream(new ByteArrayInputStream(out.toByteArray())).readAllBytes());
        assertArrayEquals(data, new FlateDecompressor().decode(out.toByteArray()));
    }

    @Test
    public void flateDecodeUndoesTiffAndPngPredictors() throws Exception {
        // 5 RGB pixels a row, 6 rows; predictor 15 gives every row another PNG filter type
        byte[] raw = new byte[5 * 3 * 6];
        for (int i = 0; i < raw.length; i++) {
            // The non-linear fill keeps neighbouring bytes unevenly spaced, so each filter type
            // leaves different residuals; for example, i = 3 gives 111 + 3 = 114.
            raw[i] = (byte) (i * 37 + i * i / 3);
        }
        // Predictor 2 is TIFF horizontal differencing, 10 to 14 apply the PNG filter type
        // predictor minus 10 to every row, and 15 varies the type from row to row inside predict.
        for (int predictor : new int[] { 2, 10, 11, 12, 13, 14, 15 }) {
            ByteArrayOutputStream zlib = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
                out.write(predict(raw, 15, 3, predictor));
            }
            assertArrayEquals("predictor " + predictor, raw,
                new FlateDecompressor(5, predictor, 3).decode(zlib.toByteArray()));
        }

        // TIFF predictor 2 rows, each after a predictor byte
        byte[] tiff = predict(raw, 15, 3, 2);
        // decodeTiffPredictor takes each 15-byte TIFF row after a leading byte, here 2, and must
        // drop that byte while undoing the differences.
        ByteArrayOutputStream tagged = new ByteArrayOutputStream();
        for (int row = 0; row < 6; row++) {
            tagged.write(2);
            tagged.write(tiff, row * 15, 15);
        }
        DataFilterParm filter = new DataFilterParm();
        filter.setColumns(5);
        filter.setColors(3);
        filter.setPredictorPresent(true);
        assertArrayEquals(raw, PredictorFilter.decodeTiffPredictor(tagged.toByteArray(), filter));
    }

    @Test
    public void truncatedFlateDataFails() throws Exception {
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            out.write(new byte[1000]);
        }
        // Keeping only the first half of the compressed stream cuts off its end, so decode must
        // fail instead of returning short output.
        byte[] truncated = Arrays.copyOf(zlib.toByteArray(), zlib.size() / 2);
        assertThrows(IOException.class, () -> new FlateDecompressor(10, 2).decode(truncated));
    }

    /** Rows predicted with TIFF predictor 2, or with a PNG filter whose type byte leads each row. */
    static byte[] predict(byte[] raw, int rowBytes, int bpp, int predictor) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int row = 0; row * rowBytes < raw.length; row++) {
            // Predictor 15 cycles the five types by row, so row 5 goes back to 0; predictors 10 to
            // 14 give types 0 to 4; for predictor 2 the type is unused.
            int type = predictor == 15 ? row % 5 : predictor - 10;
            if (predictor != 2) {
                out.write(type);
            }
            for (int i = 0; i < rowBytes; i++) {
                int at = row * rowBytes + i;
                int a = i >= bpp ? raw[at - bpp] & 0xff : 0;
                int b = row > 0 ? raw[at - rowBytes] & 0xff : 0;
                int c = i >= bpp && row > 0 ? raw[at - rowBytes - bpp] & 0xff : 0;
                int pa = Math.abs(b - c);
                int pb = Math.abs(a - c);
                int pc = Math.abs(a + b - 2 * c);
                // Paeth picks whichever of a, b and c is nearest a + b - c, preferring a, then b,
                // on ties; with a = 10, b = 20 and c = 15 the distances are 5, 5 and 0, so c wins.
                int paeth = pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
                int[] base = { 0, a, b, (a + b) / 2, paeth };
                // write keeps only the low 8 bits, so differences wrap modulo 256: a raw 5 minus a
                // base of 10 is written as 251.
                out.write(raw[at] - (predictor == 2 ? a : base[type]));
            }
        }
        return out.toByteArray();
    }
}
