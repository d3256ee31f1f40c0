/*
 * Tests BmpImage by building BMP files, either through ImageIO or byte by byte with the bmp
 * helper, then reading them back and comparing pixels with assertPixels. read goes through
 * readStream, and readFrom goes through a TiffStreamReader that findHeader has run on; several
 * tests check that both paths give the same pixels. The cases cover bit depths, RLE8 and RLE4,
 * top-down rows, bit field masks in V4 and V5 headers, gzip input and a truncated file. One test
 * writes a file and has ImageIO read it back.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.indexed;
import static com.selverix.bmp.util.image.ImageFixtures.rgb;
import static com.selverix.bmp.util.image.ImageFixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.selverix.d2e.exceptions.SelverixIOException;

public class BmpImageTest {

    private static BaseImage read(byte[] bmp) throws Exception {
        BmpImage reader = new BmpImage();
        reader.readStream(new ByteArrayInputStream(bmp));
        return reader.getImageData();
    }

    /**
     * findHeader runs on the TiffStreamReader before BmpImage.readFrom takes it; tests expect this
     * path to give the same pixels as read for the same bytes.
     */
    private static BaseImage readFrom(byte[] bmp) throws Exception {
        TiffStreamReader in = new TiffStreamReader(new ByteArrayInputStream(bmp));
        in.findHeader();
        BmpImage reader = new BmpImage();
        reader.readFrom(in);
        return reader.getImageData();
    }

    /** A BMP with an info header of headerSize bytes; the ints follow its first 40 bytes (masks or palette), then the rows. */
    private static byte[] bmp(int headerSize, int width, int height, int bits, int compression, int[] ints, byte[] rows) {
        // Pixel rows start after the 14-byte file header plus the larger of the declared info
        // header and 40 bytes plus the ints. With headerSize 40 and two palette ints that is 14 +
        // 48 = 62. With a 124-byte V5 header, the three masks sit at its bytes 40 to 51 and the
        // rows start at 138.
        int offset = 14 + Math.max(headerSize, 40 + ints.length * 4);
        ByteBuffer bmp = ByteBuffer.allocate(offset + rows.length).order(ByteOrder.LITTLE_ENDIAN);
        // File header: the BM signature, the total size, a reserved zero, then the offset of the
        // pixel rows.
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(offset);
        // Info header: its size, the width, the height (negative for top-down rows), one plane,
        // bits per pixel and the compression code.
        bmp.putInt(headerSize).putInt(width).putInt(height).putShort((short) 1).putShort((short) bits).putInt(compression);
        // Image size, then zero for both resolutions, for colours used and for colours important,
        // which ends the standard 40 bytes.
        bmp.putInt(rows.length).putInt(0).putInt(0).putInt(0).putInt(0);
        for (int i : ints) {
            bmp.putInt(i);
        }
        bmp.position(offset);
        return bmp.put(rows).array();
    }

    @Test
    public void readsBmpFilesOf1To32BitsAndRle8() throws Exception {
        // The width of 13 is odd, so each depth needs row padding to a 4-byte boundary.
        BufferedImage[] images = {indexed(1, 13, 7, true), indexed(4, 13, 7, false), indexed(8, 13, 7, false), rgb(13, 7)};
        for (BufferedImage image : images) {
            assertPixels(image, read(write(image, "bmp", null, false)), 0);
        }
        // The 8-bit image again, this time written with run-length compression.
        assertPixels(images[2], read(write(images[2], "bmp", "BI_RLE8", false)), 0);
        // 32 bits a pixel, with bit field masks
        assertPixels(images[3], read(write(images[3], "bmp", "BI_BITFIELDS", false)), 0);
    }

    @Test
    public void readsRle4AbsoluteRunsOfAnyLength() throws Exception {
        // bottom row: absolute run of 5 (3 bytes and a pad byte), run of two 6s; top row: absolute run of 7
        byte[] rle = {0, 5, 0x12, 0x34, 0x50, 0, 2, 0x66, 0, 0, 0, 7, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x10, 0, 0, 0, 1};
        // A 14-byte file header, a 40-byte info header and 16 palette entries of 4 bytes, so the
        // rows start at 118.
        ByteBuffer bmp = ByteBuffer.allocate(14 + 40 + 64 + rle.length).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(118);
        // Width 7, height 2, 4 bits per pixel and compression 2 for RLE4.
        bmp.putInt(40).putInt(7).putInt(2).putShort((short) 1).putShort((short) 4).putInt(2).putInt(rle.length);
        // Zero resolutions, 16 colours used and none marked important.
        bmp.putInt(0).putInt(0).putInt(16).putInt(0);
        BufferedImage expected = new BufferedImage(7, 2, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            // Palette entry i is red i*16, green 255 - i*16 and blue i*8, so each index has its
            // own colour; the expected pixels use the same formula.
            bmp.putInt(i * 16 << 16 | (255 - i * 16) << 8 | i * 8);
        }
        // Rows are listed top first, while the RLE data starts with the bottom row. The pairs 0,0
        // end a line and 0,1 end the bitmap, so the top row's run of 7 yields the nibbles A, B, C,
        // D, E, F and 1.
        int[][] rows = {{10, 11, 12, 13, 14, 15, 1}, {1, 2, 3, 4, 5, 6, 6}};
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 7; x++) {
                int i = rows[y][x];
                expected.setRGB(x, y, i * 16 << 16 | (255 - i * 16) << 8 | i * 8);
            }
        }
        assertPixels(expected, read(bmp.put(rle).array()), 0);
    }

    @Test
    public void writesA24BitBmp() throws Exception {
        BufferedImage image = rgb(13, 7);
        byte[] pixels = new byte[13 * 7 * 3];
        for (int i = 0; i < 13 * 7; i++) {
            int argb = image.getRGB(i % 13, i / 13);
            pixels[i * 3] = (byte) (argb >> 16);
            pixels[i * 3 + 1] = (byte) (argb >> 8);
            pixels[i * 3 + 2] = (byte) argb;
        }
        BmpImage writer = new BmpImage();
        // Pixels go in as red, green and blue bytes, taken from the ARGB ints of the same image.
        writer.setImageData(new RgbImage2(13, 7, pixels));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeStream(out);
        // ImageIO decodes the written file, and the result is compared with the source pixels.
        assertPixels(ImageIO.read(new ByteArrayInputStream(out.toByteArray())), new RgbImage2(13, 7, pixels), 0);
    }

    @Test
    public void readsTopDown1BitBmps() throws Exception {
        // 10 x 3, height -3: the first row in the file is the top one
        byte[] rows = new byte[3 * 4];
        BufferedImage expected = new BufferedImage(10, 3, BufferedImage.TYPE_INT_RGB);
        // Ten 1-bit pixels take 2 bytes, padded to a 4-byte row, so 3 rows take 12 bytes. A pixel
        // is set where (x + 2y) % 3 == 0, for example x 0, 3, 6 and 9 in row 0.
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 10; x++) {
                boolean one = (x + 2 * y) % 3 == 0;
                rows[y * 4 + x / 8] |= (byte) (one ? 0x80 >> (x % 8) : 0);
                expected.setRGB(x, y, one ? 0xF0E0D0 : 0x102030);
            }
        }
        // Palette ints are stored little-endian as blue, green, red and zero, so index 0 is
        // 0x102030 and index 1 is 0xF0E0D0. Compression 0 means uncompressed rows.
        byte[] bmp = bmp(40, 10, -3, 1, 0, new int[] {0x102030, 0xF0E0D0}, rows);
        assertPixels(expected, read(bmp), 0);
        assertPixels(expected, readFrom(bmp), 0);
    }

    @Test
    public void takesBitFieldMasksFromV4AndV5Headers() throws Exception {
        // 2 x 1, 32 bits with red in the low byte (V5 header), and 16 bits 565 (V4 header)
        byte[] rows32 = {5, 6, 7, 0, (byte) 0xFF, 0, (byte) 0x80, 0};
        // Compression 3 reads the masks, with red at 0xFF. Pixel 0's bytes 5,6,7,0 form
        // 0x00070605, which gives 0x050607, and pixel 1 gives 0xFF0080.
        byte[] bmp32 = bmp(124, 2, 1, 32, 3, new int[] {0xFF, 0xFF00, 0xFF0000}, rows32);
        BufferedImage expected32 = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        expected32.setRGB(0, 0, 0x050607);
        expected32.setRGB(1, 0, 0xFF0080);
        assertPixels(expected32, read(bmp32), 0);
        assertPixels(expected32, readFrom(bmp32), 0);
        // red 3, green 33, blue 7; red 31, green 0, blue 1
        byte[] rows16 = {(byte) 0x27, (byte) 0x1C, (byte) 0x01, (byte) 0xF8};
        // 5-6-5 masks in a 108-byte V4 header. Pixel 0 is 0x1C27, whose fields are red 00011,
        // green 100001 and blue 00111.
        byte[] bmp16 = bmp(108, 2, 1, 16, 3, new int[] {0xF800, 0x07E0, 0x001F}, rows16);
        BufferedImage expected16 = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        // Each expected channel is its field shifted up to 8 bits with no low-bit fill: red 3 <<
        // 3, green 33 << 2, blue 7 << 3.
        expected16.setRGB(0, 0, 3 << 19 | 33 << 10 | 7 << 3);
        expected16.setRGB(1, 0, 31 << 19 | 1 << 3);
        assertPixels(expected16, read(bmp16), 0);
        assertPixels(expected16, readFrom(bmp16), 0);
    }

    @Test
    public void readsABmpFromAGzipStreamAsFromTheFile() throws Exception {
        BufferedImage image = rgb(300, 40);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(write(image, "bmp", null, false));
        }
        BmpImage reader = new BmpImage();
        // The reader gets the decompressing stream itself rather than a byte array, and must
        // produce the same pixels.
        reader.readStream(new GZIPInputStream(new ByteArrayInputStream(zipped.toByteArray())));
        assertPixels(image, reader.getImageData(), 0);
    }

    @Test
    public void refusesATruncatedBmpStream() throws Exception {
        byte[] bmp = write(rgb(13, 7), "bmp", null, false);
        try {
            // 200 bytes is less than the row data alone, which is 7 rows of 39 bytes padded to 40,
            // or 280 bytes.
            read(Arrays.copyOf(bmp, 200));
            fail("a truncated BMP was read");
        } catch (SelverixIOException e) {
            // The failure comes out as a SelverixIOException, and its cause carries the message.
            assertEquals("File seems corrupted", e.getCause().getMessage());
        }
    }
}
