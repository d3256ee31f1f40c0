/*
 * Drives TiffWriter through open, addPage and close to write two-page bilevel TIFF files into
 * memory. The main test checks each compression and bit fill order pairing byte by byte, then
 * through the JDK's own TIFF reader: tag order, resolution, date and fill-order tags on each page,
 * and every pixel. The other tests check the inline DocumentName entry and how stream failures
 * reach the caller as SelverixIOException. That includes the buffering by which a page is written
 * only when the next page or close arrives.
 */
package com.selverix.d2e.util.image.tiff;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import com.selverix.d2e.exceptions.SelverixIOException;
import org.junit.Test;

public class TiffWriterTest {
    // rows of 300 bytes: PackBits runs and literals longer than 128 bytes
    private static final int W = 2400, H = 16, STRIDE = W / 8;

    /** Page p: even rows half black, then bytes that never repeat; odd rows a pattern. */
    private static byte[] page(int p) {
        // Pixels are packed 1 bit each, most significant bit first, STRIDE = 300 bytes per row.
        byte[] rows = new byte[STRIDE * H];
        for (int y = 0; y < H; y++)
            for (int i = 0; i < STRIDE; i++)
                rows[y * STRIDE + i] = (byte) (y % 2 == 1 ? i * (y + p) : i < STRIDE / 2 ? 0xFF : i * 37 + y * 11 + p);
        return rows;
    }

    private static ImageReader jdkReader(byte[] file) throws Exception {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
        ImageReader reader = readers.next();
        // Only the JDK's own reader is used, skipped to past any others registered for "tiff". If
        // none is found, Iterator.next throws NoSuchElementException.
        while (!reader.getClass().getName().startsWith("com.sun.imageio."))
            reader = readers.next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(file)));
        return reader;
    }

    @Test
    public void writesTwoPagesTheJdkReadsBack() throws Exception {
        byte[][] pages = {page(0), page(1)};
        // Four compressions times two fill orders give eight files, each checked separately. The
        // label what names the pairing in every failure message.
        for (Compress compress : new Compress[] {Compress.NONE, Compress.GROUP31D, Compress.GROUP4, Compress.PACKBITS})
            for (BitFillOrder order : new BitFillOrder[] {BitFillOrder.LEFT_RIGHT, BitFillOrder.RIGHT_LEFT}) {
                String what = compress + " " + order;
                TiffWriterParm parm = new TiffWriterParm();
                parm.setCompress(compress);
                parm.setBitFillOrder(order);
                parm.setFinalDpi(240);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                TiffWriter writer = new TiffWriter();
                writer.open(parm, out);
                writer.addPage(pages[0], W, H);
                writer.addPage(pages[1], W, H);
                // close returns the number of pages written.
                assertEquals(2, writer.close());

                byte[] file = out.toByteArray();
                // each IFD's entries in ascending tag order
                ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
                // The little-endian header holds the first IFD offset at byte 4. Each IFD is a
                // 2-byte entry count, 12-byte entries, then the 4-byte offset of the next IFD,
                // where 0 ends the chain. The entries must be in strictly ascending tag order.
                for (int ifd = b.getInt(4); ifd != 0; ifd = b.getInt(ifd + 2 + 12 * b.getShort(ifd)))
                    for (int i = 1; i < b.getShort(ifd); i++)
                        assertTrue(what, b.getShort(ifd + 2 + 12 * i) > b.getShort(ifd + 2 + 12 * (i - 1)));
                ImageReader reader = jdkReader(file);
                assertEquals(what, 2, reader.getNumImages(true));
                for (int p = 0; p < 2; p++) {
                    TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(p));
                    // The resolution is the rational 240/1 from setFinalDpi(240), with the unit
                    // set to inch.
                    assertArrayEquals(what, new long[] {240, 1}, dir.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsRational(0));
                    assertArrayEquals(what, new long[] {240, 1}, dir.getTIFFField(BaselineTIFFTagSet.TAG_Y_RESOLUTION).getAsRational(0));
                    assertEquals(what, BaselineTIFFTagSet.RESOLUTION_UNIT_INCH, dir.getTIFFField(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT).getAsInt(0));
                    // This is the TIFF DateTime form "YYYY:MM:DD HH:MM:SS", checked by shape only
                    // since the value depends on the clock.
                    assertTrue(what, dir.getTIFFField(BaselineTIFFTagSet.TAG_DATE_TIME).getAsString(0).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
                    TIFFField fillOrder = dir.getTIFFField(BaselineTIFFTagSet.TAG_FILL_ORDER);
                    assertEquals(what, order == BitFillOrder.RIGHT_LEFT ? BaselineTIFFTagSet.FILL_ORDER_RIGHT_TO_LEFT : BaselineTIFFTagSet.FILL_ORDER_LEFT_TO_RIGHT,
                        fillOrder == null ? BaselineTIFFTagSet.FILL_ORDER_LEFT_TO_RIGHT : fillOrder.getAsInt(0));
                    if (compress == Compress.PACKBITS && order == BitFillOrder.RIGHT_LEFT) {
                        // the coded strip is stored bit-reversed, as libtiff reads it; the JDK reader
                        // applies FillOrder to uncompressed and CCITT strips only, so undo it here
                        int offset = dir.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS).getAsInt(0);
                        for (int i = 0; i < dir.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS).getAsInt(0); i++)
                            file[offset + i] = (byte) (Integer.reverse(file[offset + i] & 0xFF) >>> 24);
                    }
                }
                // A new reader reads the pages from the array as patched above.
                reader = jdkReader(file);
                for (int p = 0; p < 2; p++) {
                    BufferedImage image = reader.read(p);
                    assertEquals(what, W, image.getWidth());
                    assertEquals(what, H, image.getHeight());
                    // WhiteIsZero: the 1 bits are black
                    for (int y = 0; y < H; y++)
                        for (int x = 0; x < W; x++)
                            assertEquals(what, (pages[p][y * STRIDE + x / 8] >> (7 - x % 8) & 1) == 1, image.getRGB(x, y) == 0xFF000000);
                }
            }
    }

    @Test
    public void storesTheShortDocumentNameInItsEntry() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TiffWriter writer = new TiffWriter();
        writer.open(new TiffWriterParm(), out);
        writer.addPage(page(0), W, H);
        writer.close();
        byte[] file = out.toByteArray();
        ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        // Step through the first IFD's 12-byte entries until the DocumentName tag is found.
        int ifd = b.getInt(4), entry = ifd + 2;
        while (b.getShort(entry) != BaselineTIFFTagSet.TAG_DOCUMENT_NAME)
            entry += 12;
        // The count 3 is the two characters plus the terminating NUL. A value of 4 bytes or fewer
        // is stored in the entry itself, so the field reads 0x2A2A little-endian: '*', '*', 0, 0.
        assertEquals(3, b.getInt(entry + 4));
        assertEquals(0x2A2A, b.getInt(entry + 8));
        TIFFDirectory dir = TIFFDirectory.createFromMetadata(jdkReader(file).getImageMetadata(0));
        assertEquals("**", dir.getTIFFField(BaselineTIFFTagSet.TAG_DOCUMENT_NAME).getAsString(0));
    }

    @Test
    public void streamFailuresReachTheCallerAndAnEmptyCloseWritesNoPage() throws Exception {
        // A one-element array lets the stream and the lambdas see the flag change while it stays
        // effectively final.
        boolean[] fail = {true};
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        OutputStream out = new OutputStream() {
            public void write(int b) throws IOException {
                if (fail[0])
                    throw new IOException("disk full");
                written.write(b);
            }
        };
        TiffWriter writer = new TiffWriter();
        // The first byte of the header already throws, so nothing reaches written.
        assertThrows(SelverixIOException.class, () -> writer.open(new TiffWriterParm(), out));
        // After the failed open the writer is back in state 0, and the open below works on the
        // same instance.
        assertEquals(0, writer.getState());
        fail[0] = false;
        writer.open(new TiffWriterParm(), out);
        assertEquals(0, writer.close());
        // With no pages, only the 8-byte TIFF header is written: the byte order, 42 and the first
        // IFD offset. close reports 0 pages.
        assertEquals(8, written.size());
        writer.open(new TiffWriterParm(), out);
        writer.addPage(page(0), W, H);
        fail[0] = true;
        // The single page was still held back, so it is written, and fails, only at close.
        assertThrows(SelverixIOException.class, writer::close);
        fail[0] = false;
        writer.open(new TiffWriterParm(), out);
        writer.addPage(page(0), W, H);
        fail[0] = true;
        // the second page writes the first
        assertThrows(SelverixIOException.class, () -> writer.addPage(page(1), W, H));
    }
}
