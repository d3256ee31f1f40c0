package com.selverix.d2e.util.compress;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.plugins.tiff.TIFFTagSet;
import javax.imageio.stream.ImageOutputStream;

/** Test input for the codec tests: TIFF strips written by the JDK, a small LZW encoder, sample images. */
final class CodecTestData {

    /** A gray image: runs of 4 equal samples on the left, noise on the right. */
    static BufferedImage grayImage(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        // The seed is w * h, so the same size always yields the same noise, and repeated calls
        // give equal images.
        Random random = new Random(w * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The left half uses x / 4 to make runs of 4 equal samples and adds y to shift
                // each row, masked to 0..255. For example, x = 5 and y = 2 give 1 * 20 + 2 = 22.
                img.getRaster().setSample(x, y, 0, x < w / 2 ? (x / 4 * 20 + y) & 0xff : random.nextInt(256));
            }
        }
        return img;
    }

    /** The samples of a byte image. */
    static byte[] samples(BufferedImage img) {
        // This is the raster's own backing array. A gray image has one byte per pixel; a binary
        // image packs 8 pixels into each byte, row by row.
        return ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
    }

    /** The one strip of a TIFF that the JDK's TIFF writer writes with the given compression. */
    static byte[] tiffStrip(BufferedImage img, String compression) throws Exception {
        return tiffStrip(img, compression, -1);
    }

    /** The same, with these T4Options (t4Options < 0: the writer's default). */
    static byte[] tiffStrip(BufferedImage img, String compression, int t4Options) throws Exception {
        ImageWriter writer = jdk(ImageIO.getImageWritersByFormatName("tiff"));
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType(compression);
        BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();
        TIFFDirectory dir = new TIFFDirectory(new TIFFTagSet[] {base}, null);
        // RowsPerStrip is the full height, so there is only one strip, and the IFD scan below
        // reads a single offset and a single count.
        dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), img.getHeight()));
        if (t4Options >= 0)
            dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_T4_OPTIONS), TIFFTag.TIFF_LONG, 1, new long[] {t4Options}));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, dir.getAsMetadata()), param);
        }
        // the IFD of the one page: StripOffsets (273) and StripByteCounts (279)
        ByteBuffer tiff = ByteBuffer.wrap(bytes.toByteArray());
        // A TIFF file starts with "II" for little-endian and "MM" for big-endian.
        tiff.order(tiff.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        // The offset of the first IFD is stored at byte 4 of the header.
        int ifd = tiff.getInt(4);
        int offset = 0;
        int length = 0;
        for (int i = 0; i < tiff.getShort(ifd); i++) {
            // Each entry is 12 bytes long: tag (2), type (2), count (4), value (4). The entries
            // follow the 2-byte entry count.
            int entry = ifd + 2 + 12 * i;
            // A SHORT value sits in the first 2 bytes of the value field; any other type is read
            // as a 4-byte int. With one strip, the value is stored inline.
            int value = tiff.getShort(entry + 2) == TIFFTag.TIFF_SHORT ? tiff.getShort(entry + 8) & 0xffff : tiff.getInt(entry + 8);
            if (tiff.getShort(entry) == BaselineTIFFTagSet.TAG_STRIP_OFFSETS) {
                offset = value;
            } else if (tiff.getShort(entry) == BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS) {
                length = value;
            }
        }
        return Arrays.copyOfRange(tiff.array(), offset, offset + length);
    }

    /** The JDK's own plug-in: jai-imageio, on the class path for JPEG 2000, has TIFF plug-ins too. */
    static <T> T jdk(Iterator<T> plugins) {
        // next() throws if no plug-in from that package is found.
        T plugin = plugins.next();
        while (!plugin.getClass().getName().startsWith("com.sun.imageio."))
            plugin = plugins.next();
        return plugin;
    }

    /**
     * LZW encoding: GIF style (LSB first, no early change) or PDF/TIFF style (MSB first,
     * early change). When the table is full the codes go on without a clear code.
     */
    static byte[] lzw(byte[] in, int minCodeSize, boolean lsbFirst, boolean earlyChange) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<Integer, Integer> table = new HashMap<>();
        // For minCodeSize 8: clear is 256, end is 257, the first free code is 258, and codes start
        // 9 bits wide.
        int clear = 1 << minCodeSize;
        int[] state = { clear + 2, minCodeSize + 1, 0, 0 }; // next code, code size, bit buffer, bit count
        emit(out, state, clear, lsbFirst);
        // The input must not be empty.
        int prefix = in[0] & 0xff;
        for (int i = 1; i <= in.length; i++) {
            // The key is the prefix code times 256 plus the next byte. -1 never matches, so the
            // last prefix always gets written.
            int key = i < in.length ? prefix << 8 | (in[i] & 0xff) : -1;
            if (table.containsKey(key)) {
                prefix = table.get(key);
                continue;
            }
            emit(out, state, prefix, lsbFirst);
            // Once 4096 codes are assigned, no entries are added and codes stay 12 bits wide.
            if (state[0] < 4096) {
                // the decoder adds its entry one code later, also after the last code
                table.put(key, state[0]++);
                // Early change widens codes when the next code reaches 2^size, otherwise one code
                // later. With 9 bits, that is at 512 or at 513. Width is capped at 12.
                if (state[0] >= (1 << state[1]) + (earlyChange ? 0 : 1) && state[1] < 12) {
                    state[1]++;
                }
            }
            // The unmatched byte starts the next prefix.
            prefix = key & 0xff;
        }
        emit(out, state, clear + 1, lsbFirst);
        if (state[3] > 0) {
            // The last partial byte is padded with zeros: LSB-first bits are already low, while
            // MSB-first bits are shifted to the top.
            out.write(lsbFirst ? state[2] : state[2] << (8 - state[3]));
        }
        return out.toByteArray();
    }

    /**
     * s holds {next code, code size, bit buffer, bit count}. LSB-first places the code above the
     * pending bits; MSB-first places it below them. Only whole bytes are written, with write
     * keeping the low 8 bits.
     */
    private static void emit(ByteArrayOutputStream out, int[] s, int code, boolean lsbFirst) {
        s[2] = lsbFirst ? s[2] | code << s[3] : s[2] << s[1] | code;
        s[3] += s[1];
        for (; s[3] >= 8; s[3] -= 8) {
            out.write(lsbFirst ? s[2] : s[2] >> (s[3] - 8));
            if (lsbFirst) {
                s[2] >>>= 8;
            }
        }
        // MSB-first keeps only the unwritten bits, so the buffer never grows past 19 bits.
        s[2] &= lsbFirst ? -1 : (1 << s[3]) - 1;
    }
}
