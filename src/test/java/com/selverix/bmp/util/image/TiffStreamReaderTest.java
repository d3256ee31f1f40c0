/*
 * Tests that TiffStreamReader finds an image signature amid surrounding record bytes and decodes
 * what follows it. It covers seekable and non-seekable streams and streams that give at most 100
 * bytes a read or skip. The find helper runs the sequence the other tests repeat in part: build
 * the reader, check its seekable flag, call findHeader, read the detected type, then let the
 * ImageHandler for that type read from the same reader. The last two tests cover seeks counted
 * from the found image, skips that fall short, and a read that meets the end of the stream.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.concat;
import static com.selverix.bmp.util.image.ImageFixtures.indexed;
import static com.selverix.bmp.util.image.ImageFixtures.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.selverix.d2e.io.D2EInputStream;

public class TiffStreamReaderTest {

    private static final byte[] BEFORE = "some record data; ".getBytes();
    private static final byte[] AFTER = " more data".getBytes();

    /**
     * The seekable flag is checked before findHeader and the type only after it, once findHeader
     * has scanned past BEFORE to the signature.
     */
    private static BaseImage find(InputStream in, boolean seekable, ImageType type) throws Exception {
        TiffStreamReader reader = new TiffStreamReader(in);
        assertEquals(seekable, reader.seekable);
        reader.findHeader();
        assertEquals(type, reader.getImageType());
        ImageHandler handler = ImageHandler.create(reader.getImageType());
        handler.readFrom(reader);
        return handler.getImageData();
    }

    @Test
    public void readsAnImageEmbeddedInASeekableStream() throws Exception {
        // 1 bit, 40 pixels wide, with an explicit colour count: its rows are read in 8-byte blocks, as its palette
        BufferedImage image = indexed(1, 40, 5, false);
        byte[] bmp = write(image, "bmp", null, false);
        // Byte 46 is the low byte of the BMP info header's colours-used field (14-byte file header
        // plus 32 bytes in), so this writes an explicit count of 2 for the 1-bit palette.
        bmp[46] = 2;
        assertPixels(image, find(new D2EInputStream(concat(BEFORE, bmp, AFTER)), true, ImageType.BMP), 0);
    }

    @Test
    public void readsAnImageEmbeddedInANonSeekableStream() throws Exception {
        BufferedImage gif = indexed(2, 13, 11, false);
        byte[] data = concat(BEFORE, ImageFixtures.withExtensions(write(gif, "gif", null, true)), AFTER);
        // Here D2EInputStream wraps a ByteArrayInputStream rather than a byte array, and the
        // reader is expected to report it non-seekable.
        assertPixels(gif, find(new D2EInputStream(new ByteArrayInputStream(data)), false, ImageType.GIF), 0);
        BufferedImage png = ImageFixtures.rgb(13, 7);
        data = concat(BEFORE, write(png, "png", null, false), AFTER);
        assertPixels(png, find(new ByteArrayInputStream(data), false, ImageType.PNG), 0);
    }

    @Test
    public void readsImagesFromAStreamOfShortReads() throws Exception {
        BufferedImage png = ImageFixtures.rgb(64, 48);
        assertPixels(png, find(shortReads(concat(BEFORE, write(png, "png", null, false), AFTER)), false, ImageType.PNG), 0);
        byte[] jpeg = write(JpegImageTest.smooth(false), "jpeg", null, false);
        // JPEG is lossy, so the reference is ImageIO's decode of the same bytes, and assertPixels
        // gets 10 where the other cases pass 0.
        assertPixels(ImageIO.read(new ByteArrayInputStream(jpeg)), find(shortReads(concat(BEFORE, jpeg, AFTER)), false, ImageType.JPG), 10);
    }

    @Test
    public void seeksFromTheFoundImageAndPastShortSkips() throws Exception {
        // the signature is found after rescans of the search window; relative offsets count from it
        byte[] bmp = write(indexed(1, 8, 2, false), "bmp", null, false);
        TiffStreamReader reader = new TiffStreamReader(new D2EInputStream(concat(BEFORE, bmp, AFTER)));
        reader.findHeader();
        reader.setRelative(true);
        // With relative offsets on, offset 0 is the first byte of the BMP, so the 4 bytes read are
        // the BMP's own and not the start of BEFORE.
        reader.seekAndRead(0, 4);
        assertArrayEquals(Arrays.copyOf(bmp, 4), reader.getRecordBytes());
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        reader = new TiffStreamReader(shortReads(data));
        // Byte i holds i and skip returns at most 100, so reaching 250 takes skips of 100, 100 and
        // 50; the two bytes read are then 250 and 251.
        reader.seekAndRead(250, 2);
        assertArrayEquals(new byte[] {(byte) 250, (byte) 251}, reader.getRecordBytes());
    }

    @Test
    public void readsTheLeftoverBytesWhenTheStreamEnds() throws Exception {
        byte[] start = Arrays.copyOf(write(indexed(1, 8, 2, false), "bmp", null, false), 16);
        TiffStreamReader reader = new TiffStreamReader(new ByteArrayInputStream(start));
        reader.findHeader();
        // Only 16 bytes exist, so asking for 20 returns the 16 that are left instead of failing;
        // only those 16 of the record buffer are compared.
        assertEquals(16, reader.readBytes(20));
        assertArrayEquals(start, Arrays.copyOf(reader.getRecordBytes(), 16));
    }

    /** The bytes, at most 100 a read or a skip. */
    private static InputStream shortReads(byte[] data) {
        // Caps each bulk read and each skip at 100 bytes, so callers have to loop to get longer
        // runs.
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }

            @Override
            public long skip(long n) throws IOException {
                return super.skip(Math.min(n, 100));
            }
        };
    }
}
