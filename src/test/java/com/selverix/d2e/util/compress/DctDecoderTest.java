package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DctDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static byte[] jpeg(int type) throws Exception {
        BufferedImage img = new BufferedImage(40, 24, type);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 40; x++) {
                img.setRGB(x, y, (x * 6) << 16 | (y * 10) << 8 | (x + y) * 3);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", out);
        return out.toByteArray();
    }

    @Test
    public void baselineJpegDecodesGrayAndColour() throws Exception {
        for (int type : new int[] { BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_3BYTE_BGR }) {
            byte[] jpeg = jpeg(type);
            BufferedImage expected = ImageIO.read(new ByteArrayInputStream(jpeg));
            int bands = expected.getRaster().getNumBands();
            byte[] decoded = new DctDecoder().decode(jpeg);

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
    public void mainWritesTheSamplesBesideTheJpegFile() throws Exception {
        byte[] jpeg = jpeg(BufferedImage.TYPE_3BYTE_BGR);
        File file = folder.newFile("picture.jpg");
        Files.write(file.toPath(), jpeg);
        DctDecoder.main(new String[] { file.getPath() });
        assertArrayEquals(new DctDecoder().decode(jpeg), Files.readAllBytes(new File(file.getPath() + ".result").toPath()));
    }
}
