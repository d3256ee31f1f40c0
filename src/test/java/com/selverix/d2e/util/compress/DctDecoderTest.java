/*
 * Builds JPEGs of a 40 by 24 gradient with ImageIO, in gray or colour, with or without chroma
 * subsampling and restart markers. DctDecoder's interleaved samples are compared with ImageIO's
 * own decoding within set tolerances. Other tests check that a reused decoder gives the same bytes
 * as a fresh one, that YCCK mode ignores an APP14 marker saying RGB, and that main writes the
 * samples to a ".result" file beside the JPEG.
 */
package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DctDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static byte[] jpeg(int type) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image(type), "jpeg", out);
        return out.toByteArray();
    }

    static BufferedImage image(int type) {
        BufferedImage img = new BufferedImage(40, 24, type);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 40; x++) {
                // Red grows 6 per column, green 10 per row and blue 3 per step of x + y, all below
                // 256 in a 40 by 24 image.
                img.setRGB(x, y, (x * 6) << 16 | (y * 10) << 8 | (x + y) * 3);
            }
        }
        return img;
    }

    /** The colour image, with or without chroma subsampling, with a restart marker every restartInterval MCUs (0: none). */
    static byte[] jpeg(boolean subsampled, int restartInterval) throws Exception {
        BufferedImage img = image(BufferedImage.TYPE_3BYTE_BGR);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
        Element tree = (Element) meta.getAsTree("javax_imageio_jpeg_image_1.0");
        NodeList specs = tree.getElementsByTagName("componentSpec");
        // With subsampled true the loop never runs, so the writer's default sampling factors stay.
        for (int i = 0; i < specs.getLength() && !subsampled; i++) {
            ((Element) specs.item(i)).setAttribute("HsamplingFactor", "1");
            ((Element) specs.item(i)).setAttribute("VsamplingFactor", "1");
        }
        if (restartInterval > 0) {
            IIOMetadataNode dri = new IIOMetadataNode("dri");
            dri.setAttribute("interval", Integer.toString(restartInterval));
            Node markers = tree.getElementsByTagName("markerSequence").item(0);
            // The dri node is put first in markerSequence, and setFromTree then applies the edited
            // tree to the metadata passed to the writer.
            markers.insertBefore(dri, markers.getFirstChild());
        }
        meta.setFromTree("javax_imageio_jpeg_image_1.0", tree);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(new IIOImage(img, null, meta));
        }
        return out.toByteArray();
    }

    @Test
    public void baselineJpegDecodesGrayAndColour() throws Exception {
        for (int type : new int[] { BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_3BYTE_BGR }) {
            byte[] jpeg = jpeg(type);
            BufferedImage expected = ImageIO.read(new ByteArrayInputStream(jpeg));
            int bands = expected.getRaster().getNumBands();
            byte[] decoded = new DctDecoder().decode(jpeg);

            // Samples come back interleaved, one byte per band per pixel: 40 * 24 * 3 = 2880 for
            // colour.
            assertEquals(40 * 24 * bands, decoded.length);
            long sum = 0;
            int max = 0;
            for (int i = 0; i < decoded.length; i++) {
                int pixel = i / bands;
                int want = bands == 1 ? expected.getRaster().getSample(pixel % 40, pixel / 40, 0)
                    : expected.getRGB(pixel % 40, pixel / 40) >> (16 - 8 * (i % 3)) & 0xff;
                int diff = Math.abs((decoded[i] & 0xff) - want);
                sum += diff;
                max = Math.max(max, diff);
            }
            // ImageIO smooths the chroma differently
            assertTrue("mean difference " + sum / decoded.length, sum < 3 * decoded.length);
            assertTrue("largest difference " + max, max <= 16);
        }
    }

    @Test
    public void reusedDecoderTakesTheSettingsOfEachImage() throws Exception {
        byte[] plain = jpeg(true, 0);
        // an Adobe APP14 segment after SOI: transform 0, the components are RGB
        byte[] adobeRgb = new byte[plain.length + 16];
        System.arraycopy(new byte[] { -1, -0x12, 0, 14, 'A', 'd', 'o', 'b', 'e', 0, 100, 0, 0, 0, 0, 0 }, 0, adobeRgb, 2, 16);
        System.arraycopy(plain, 0, adobeRgb, 0, 2);
        System.arraycopy(plain, 2, adobeRgb, 18, plain.length - 2);
        // In each pair the first image has a setting the second lacks: a restart interval, the
        // APP14 marker, or subsampling against none.
        byte[][][] pairs = { { jpeg(true, 2), plain }, { adobeRgb, plain }, { plain, jpeg(false, 0) } };
        for (byte[][] pair : pairs) {
            DctDecoder decoder = new DctDecoder();
            decoder.decode(pair[0]);
            // Decoding the first image must leave nothing behind that changes the second result,
            // as judged against a fresh decoder.
            assertArrayEquals(new DctDecoder().decode(pair[1]), decoder.decode(pair[1]));
        }

        // YCCK mode takes three components as YCbCr whatever the marker says
        byte[] expected = new DctDecoder().decode(plain);
        // With the constructor flag set, the RGB-marked file must decode like the plain YCbCr one,
        // within 2 per sample.
        byte[] decoded = new DctDecoder(true).decode(adobeRgb);
        for (int i = 0; i < expected.length; i++) {
            assertEquals("sample " + i, expected[i] & 0xff, decoded[i] & 0xff, 2);
        }
    }

    @Test
    public void mainWritesTheSamplesBesideTheJpegFile() throws Exception {
        byte[] jpeg = jpeg(BufferedImage.TYPE_3BYTE_BGR);
        File file = folder.newFile("picture.jpg");
        Files.write(file.toPath(), jpeg);
        // main takes the JPEG path and writes the decoded samples to that path plus ".result",
        // which must match decode's output.
        DctDecoder.main(new String[] { file.getPath() });
        assertArrayEquals(new DctDecoder().decode(jpeg), Files.readAllBytes(new File(file.getPath() + ".result").toPath()));
    }
}
