package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.indexed;
import static com.selverix.bmp.util.image.ImageFixtures.rgb;
import static com.selverix.bmp.util.image.ImageFixtures.write;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.Test;

public class BmpImageTest {

    private static BaseImage read(byte[] bmp) throws Exception {
        BmpImage reader = new BmpImage();
        reader.readStream(new ByteArrayInputStream(bmp));
        return reader.getImageData();
    }

    @Test
    public void readsBmpFilesOf1To32BitsAndRle8() throws Exception {
        BufferedImage[] images = {indexed(1, 13, 7, true), indexed(4, 13, 7, false), indexed(8, 13, 7, false), rgb(13, 7)};
        for (BufferedImage image : images) {
            assertPixels(image, read(write(image, "bmp", null, false)), 0);
        }
        assertPixels(images[2], read(write(images[2], "bmp", "BI_RLE8", false)), 0);
        // 32 bits a pixel, with bit field masks
        assertPixels(images[3], read(write(images[3], "bmp", "BI_BITFIELDS", false)), 0);
    }

    @Test
    public void readsRle4AbsoluteRunsOfAnyLength() throws Exception {
        // bottom row: absolute run of 5 (3 bytes and a pad byte), run of two 6s; top row: absolute run of 7
        byte[] rle = {0, 5, 0x12, 0x34, 0x50, 0, 2, 0x66, 0, 0, 0, 7, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x10, 0, 0, 0, 1};
        ByteBuffer bmp = ByteBuffer.allocate(14 + 40 + 64 + rle.length).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(118);
        bmp.putInt(40).putInt(7).putInt(2).putShort((short) 1).putShort((short) 4).putInt(2).putInt(rle.length);
        bmp.putInt(0).putInt(0).putInt(16).putInt(0);
        BufferedImage expected = new BufferedImage(7, 2, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            bmp.putInt(i * 16 << 16 | (255 - i * 16) << 8 | i * 8);
        }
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
        writer.setImageData(new RgbImage2(13, 7, pixels));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeStream(out);
        assertPixels(ImageIO.read(new ByteArrayInputStream(out.toByteArray())), new RgbImage2(13, 7, pixels), 0);
    }
}
