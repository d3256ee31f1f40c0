package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.indexed;
import static com.selverix.bmp.util.image.ImageFixtures.withExtensions;
import static com.selverix.bmp.util.image.ImageFixtures.write;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class GifImageReaderTest {

    @Test
    public void readsPlainInterlacedAndExtendedGifs() throws Exception {
        BufferedImage image = indexed(8, 13, 11, false);
        BufferedImage small = indexed(2, 13, 11, false);
        byte[][] gifs = {write(image, "gif", null, false), withExtensions(write(small, "gif", null, true))};
        BufferedImage[] expected = {image, small};
        for (int i = 0; i < gifs.length; i++) {
            GifImageReader reader = new GifImageReader();
            reader.readStream(new ByteArrayInputStream(gifs[i]));
            assertPixels(expected[i], reader.getImageData(), 0);
        }
    }
}
