/*
 * Builds the inputs for the reader tests and checks their results. It draws RGB and indexed
 * BufferedImages from coordinate formulas, encodes them through javax.imageio writers, adds GIF
 * extension blocks and gzip wrapping, and builds a fixed RGB channel image. assertPixels converts
 * any BaseImage to RGB and compares it with the expected BufferedImage pixel by pixel. All members
 * are static and the class cannot be instantiated.
 */
package com.selverix.bmp.util.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Input images for the reader tests, written with javax.imageio, and pixel checks. */
final class ImageFixtures {

    private ImageFixtures() {
    }

    /** An RGB image whose pixels all differ from their neighbours. */
    static BufferedImage rgb(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each channel is a coordinate formula masked to 0..255; for example (1,0) gives R
                // 37, G 5, B 0.
                image.setRGB(x, y, ((x * 37 + y * 11) & 0xFF) << 16 | ((x * 5 + y * 53) & 0xFF) << 8 | ((x * y * 7) & 0xFF));
            }
        }
        return image;
    }

    /** An image of palette indexes, with a colour palette or a gray ramp (written as gray by the PNG writer). */
    static BufferedImage indexed(int bits, int w, int h, boolean gray) {
        // bits must be at least 1, since n - 1 is used as a divisor below.
        int n = 1 << bits;
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < n; i++) {
            // Red climbs evenly from 0 to 255 across the n entries; for bits 1, that is 0 and 255.
            r[i] = (byte) (i * 255 / (n - 1));
            // In colour mode, green and blue wrap in the byte cast, for example 255 * 31 keeps
            // only its low 8 bits.
            g[i] = gray ? r[i] : (byte) (255 - i * 7);
            b[i] = gray ? r[i] : (byte) (i * 31);
        }
        IndexColorModel palette = new IndexColorModel(bits, n, r, g, b);
        // TYPE_BYTE_BINARY takes 1, 2 or 4 bits per packed pixel with an IndexColorModel, and
        // other depths are rejected; 8 bits uses TYPE_BYTE_INDEXED.
        BufferedImage image = new BufferedImage(w, h, bits < 8 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED, palette);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Index (x*3 + y*5) mod n; for example (2,1) gives 11 mod n.
                image.getRaster().setSample(x, y, 0, (x * 3 + y * 5) % n);
            }
        }
        return image;
    }

    /** The image in the format, with the writer's compression type (or its default) and interlacing. */
    static byte[] write(RenderedImage image, String format, String compression, boolean progressive) throws IOException {
        // Takes the first registered writer; next() throws NoSuchElementException when the format
        // has none.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            // A null compression keeps the writer's default mode and type.
            if (compression != null) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(compression);
            }
            // setProgressiveMode throws for writers that cannot write progressive output, so the
            // flag is only set when the writer supports it.
            if (param.canWriteProgressive()) {
                param.setProgressiveMode(progressive ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
            }
            writer.write(null, new IIOImage(image, null, null), param);
        }
        // Disposed after try-with-resources has flushed and closed the output stream.
        writer.dispose();
        return out.toByteArray();
    }

    /** A GIF with a graphic control, a comment (holding a ',') and an application extension before its image. */
    static byte[] withExtensions(byte[] gif) {
        // The header is 6 signature bytes plus a 7-byte screen descriptor, and the low 3 bits of
        // byte 10 give a colour table of 2^(n+1) 3-byte entries; for 7 that gives 13 + 768 = 781.
        int at = 13 + 3 * (1 << ((gif[10] & 7) + 1));
        // Graphic control (block size 4), comment (3-byte sub-block) and an 11-byte application
        // identifier with one 3-byte sub-block; each ends with a 0 terminator.
        byte[] ext = {0x21, (byte) 0xF9, 4, 0, 0, 0, 0, 0,
                0x21, (byte) 0xFE, 3, 'a', ',', 'b', 0,
                0x21, (byte) 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0};
        return concat(java.util.Arrays.copyOf(gif, at), ext, java.util.Arrays.copyOfRange(gif, at, gif.length));
    }

    /**
     * Writes the parts in argument order.
     */
    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** The bytes, read back through a GZIPInputStream. */
    static InputStream gzipped(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer before the bytes are taken; without it,
        // reading would end early.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return new GZIPInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /** A 2 x 1 RGB channel image: red channel 255 0, green 128 0, blue 0 255. */
    static RgbChannelImage rgbChannels() {
        RgbChannelImage rgb = new RgbChannelImage(2, 1, 3);
        rgb.setChannel(0, new GrayImage(2, 1, new byte[] {(byte) 255, 0}));
        rgb.setChannel(1, new GrayImage(2, 1, new byte[] {(byte) 128, 0}));
        rgb.setChannel(2, new GrayImage(2, 1, new byte[] {0, (byte) 255}));
        return rgb;
    }

    /** The image, as RGB, has the expected pixels within the tolerance. */
    static void assertPixels(BufferedImage expected, BaseImage actual, int tolerance) throws IOException {
        // Sizes are checked first, so the indexing below stays in range.
        assertEquals(expected.getWidth(), actual.getCols());
        assertEquals(expected.getHeight(), actual.getRows());
        byte[] rgb = actual.getImageOfType(BaseImage.TYPE_RGB).getDecodedData();
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                int argb = expected.getRGB(x, y);
                for (int c = 0; c < 3; c++) {
                    // c = 0, 1, 2 shifts by 16, 8, 0, taking red, green, blue in the same order as
                    // the RGB bytes.
                    int want = (argb >> (16 - 8 * c)) & 0xFF;
                    int got = rgb[(y * expected.getWidth() + x) * 3 + c] & 0xFF;
                    // assertEquals runs only outside the tolerance, so a failure names the pixel
                    // and channel.
                    if (Math.abs(want - got) > tolerance) {
                        assertEquals("pixel " + x + "," + y + " channel " + c, want, got);
                    }
                }
            }
        }
    }
}
