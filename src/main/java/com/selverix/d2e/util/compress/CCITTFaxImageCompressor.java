/*
 * Converts between packed 1-bit rows and CCITT fax coding through the JDK's TIFF plug-in. decode
 * wraps the coded bytes in an in-memory big-endian TIFF, has the plug-in read it, and repacks the
 * raster into rows with a set bit for black. encode paints the rows into a two-colour image, has
 * the plug-in write it as a one-strip TIFF, and cuts the strip back out with stripOf. Both find
 * the plug-in with jdkPlugin and give their result to the writer with setBuffer, so subclasses
 * pass only the compression and its options.
 */
package com.selverix.d2e.util.compress;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Base of the CCITT fax codecs. The bit coding is the JDK's TIFF plug-in's: data to decode is
 * wrapped as the one strip of a minimal TIFF, and encoded data is the strip of a TIFF the plug-in writes.
 * Images are packed 1-bit rows, 1 = black, rows byte-aligned.
 */
public abstract class CCITTFaxImageCompressor extends ImageCompressor {
    /** TIFF Compression values. */
    protected static final int TIFF_CCITT_RLE = 2;
    protected static final int TIFF_CCITT_T4 = 3;
    protected static final int TIFF_CCITT_T6 = 4;
    /** T4Options bits: 2-D coding, fill bits before EOL (byte-aligned EOLs). */
    protected static final int T4_2D = 1;
    protected static final int T4_FILL = 4;

    /** Decodes the reader's bytes, coded as the TIFF compression says, into packed rows. */
    protected void decode(BitReader src, BitWriter dest, int w, int h, int compression, int t4Options) throws IOException {
        // The whole array becomes the strip, from index 0 to its end; the reader's offset and
        // cursor are not consulted.
        byte[] data = src.getBuffer();
        // Each row is tag, field type, value; StripOffsets holds 0 here and is replaced while
        // writing, since the offset depends on the directory length.
        int[][] tags = {
            {BaselineTIFFTagSet.TAG_IMAGE_WIDTH, TIFFTag.TIFF_LONG, w},
            {BaselineTIFFTagSet.TAG_IMAGE_LENGTH, TIFFTag.TIFF_LONG, h},
            {BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE, TIFFTag.TIFF_SHORT, 1},
            {BaselineTIFFTagSet.TAG_COMPRESSION, TIFFTag.TIFF_SHORT, compression},
            {BaselineTIFFTagSet.TAG_PHOTOMETRIC_INTERPRETATION, TIFFTag.TIFF_SHORT, BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_WHITE_IS_ZERO},
            {BaselineTIFFTagSet.TAG_STRIP_OFFSETS, TIFFTag.TIFF_LONG, 0},
            {BaselineTIFFTagSet.TAG_SAMPLES_PER_PIXEL, TIFFTag.TIFF_SHORT, 1},
            {BaselineTIFFTagSet.TAG_ROWS_PER_STRIP, TIFFTag.TIFF_LONG, h},
            {BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS, TIFFTag.TIFF_LONG, data.length},
            {BaselineTIFFTagSet.TAG_T4_OPTIONS, TIFFTag.TIFF_LONG, t4Options}
        };
        // A directory is a 2-byte entry count, 12 bytes per entry and a 4-byte next-directory
        // offset: for these 10 tags, 2 + 120 + 4 = 126 bytes.
        int ifdLength = 2 + 12 * tags.length + 4;
        ByteBuffer tiff = ByteBuffer.allocate(8 + ifdLength + data.length).order(ByteOrder.BIG_ENDIAN);
        // "MM" marks big-endian order, 42 is the TIFF magic number and 8 is the offset of the
        // first directory, which follows the header directly.
        tiff.put((byte) 'M').put((byte) 'M').putShort((short) 42).putInt(8).putShort((short) tags.length);
        for (int i = 0; i < tags.length; i++) {
            // The data comes right after the directory, so the strip starts at 8 + 126 = 134.
            int value = tags[i][0] == BaselineTIFFTagSet.TAG_STRIP_OFFSETS ? 8 + ifdLength : tags[i][2];
            tiff.putShort((short) tags[i][0]).putShort((short) tags[i][1]).putInt(1);
            // A SHORT value sits left-justified in the 4-byte value field, so it takes the first
            // two bytes and two zero bytes pad it.
            if (tags[i][1] == TIFFTag.TIFF_SHORT)
                tiff.putShort((short) value).putShort((short) 0);
            else
                tiff.putInt(value);
        }
        // A next-directory offset of 0 ends the chain; the coded data follows it.
        tiff.putInt(0).put(data);
        ImageReader reader = (ImageReader) jdkPlugin(ImageIO.getImageReadersByFormatName("tiff"));
        BufferedImage image;
        // The stream is closed by try-with-resources, and the reader is disposed in finally even
        // when read throws.
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff.array()))) {
            reader.setInput(in);
            image = reader.read(0);
        } finally {
            reader.dispose();
        }
        // Rows are byte-aligned: a width of 10 gives a stride of 2, and the last 6 bits of each
        // row stay 0.
        int stride = (w + 7) / 8;
        byte[] rows = new byte[stride * h];
        Raster raster = image.getRaster();
        int[] samples = new int[w];
        for (int y = 0; y < h; y++) {
            raster.getSamples(0, y, w, 1, 0, samples);
            for (int x = 0; x < w; x++) {
                // the plug-in turns WhiteIsZero into 0 = black
                if (samples[x] == 0)
                    rows[y * stride + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        // The bit length counts every byte, row padding included.
        dest.setBuffer(rows, rows.length * 8);
    }

    /** Encodes the reader's packed rows with the plug-in's compression type, e.g. "CCITT T.6". */
    protected void encode(BitReader src, BitWriter dest, int w, int h, String compressionType) throws IOException {
        // Index 0 is white (255) and index 1 black (0), so a sample of 1 matches a set bit in the
        // packed rows.
        byte[] white = { (byte) 255, 0 };
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, white, white, white));
        byte[] data = src.getBuffer();
        int stride = (w + 7) / 8;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int i = y * stride + x / 8;
                // Bytes past the end of the data leave their pixels white, so a short buffer gives
                // white bottom rows.
                if (i < data.length && (data[i] & (0x80 >> (x % 8))) != 0)
                    image.getRaster().setSample(x, y, 0, 1);
            }
        ImageWriter writer = (ImageWriter) jdkPlugin(ImageIO.getImageWritersByFormatName("tiff"));
        ImageWriteParam param = writer.getDefaultWriteParam();
        // The writer accepts setCompressionType only in explicit mode.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType(compressionType);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        // one strip for the whole image
        TIFFDirectory dir = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param));
        // Without this one strip stripOf could not find the whole image; it throws if several
        // strips are written anyway.
        dir.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), h));
        writer.write(null, new IIOImage(image, null, dir.getAsMetadata()), param);
        // Closing flushes the image stream into out before its bytes are taken.
        ios.close();
        writer.dispose();
        byte[] strip = stripOf(out.toByteArray());
        dest.setBuffer(strip, strip.length * 8);
    }

    /** The JDK's own TIFF reader or writer: other TIFF plug-ins on the class path code differently. */
    private static Object jdkPlugin(Iterator<?> plugins) {
        // next throws NoSuchElementException when no TIFF plug-in is registered.
        Object first = plugins.next();
        // Returns the first plug-in from the JDK's own package, or the first one found when none
        // is.
        for (Object plugin = first; ; plugin = plugins.next()) {
            if (plugin.getClass().getName().startsWith("com.sun.imageio.plugins.tiff."))
                return plugin;
            if (!plugins.hasNext())
                return first;
        }
    }

    /** The bytes of the single strip of a TIFF. */
    private static byte[] stripOf(byte[] tiff) throws IOException {
        // "II" in the header means little-endian; anything else is read as big-endian.
        ByteBuffer b = ByteBuffer.wrap(tiff).order(tiff[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int ifd = b.getInt(4);
        int count = b.getShort(ifd) & 0xFFFF;
        int offset = -1, length = -1;
        for (int i = 0; i < count; i++) {
            int entry = ifd + 2 + 12 * i;
            int tag = b.getShort(entry) & 0xFFFF;
            // A SHORT value is in the first two bytes of the value field; other types are read as
            // a 4-byte int, which holds for the inline value of a count of 1.
            int value = b.getShort(entry + 2) == TIFFTag.TIFF_SHORT ? b.getShort(entry + 8) & 0xFFFF : b.getInt(entry + 8);
            // A count other than 1 on either strip tag means several strips, which this method
            // does not join.
            if (b.getInt(entry + 4) != 1 && (tag == BaselineTIFFTagSet.TAG_STRIP_OFFSETS || tag == BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS))
                throw new IOException("The TIFF writer wrote more than one strip");
            if (tag == BaselineTIFFTagSet.TAG_STRIP_OFFSETS)
                offset = value;
            else if (tag == BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS)
                length = value;
        }
        // If either tag is missing its value stays -1, and the allocation or the copy throws.
        byte[] strip = new byte[length];
        System.arraycopy(tiff, offset, strip, 0, length);
        return strip;
    }

    /** The options, or the standard ones (end-of-line codes, byte-aligned) when none are given. */
    protected static DecompressOptions orDefault(DecompressOptions options) {
        return options != null ? options : new DecompressOptions(true, true, false, false);
    }
}
