/*
 * Writes test images as BMP, PNG, GIF and JPEG (JFIF and EXIF) to temporary files. It checks that
 * ImageHandler.detect picks the handler class that ImageHandler.create makes for each expected
 * type, then reads each image through the same stream. Lossless files are compared pixel for
 * pixel; JPEG files are checked on width alone. A PDF header must not be detected as an image.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void detectsTheFormatAndCreatesItsHandler() throws Exception {
        BufferedImage image = ImageFixtures.indexed(8, 13, 7, false);
        byte[] jfif = write(JpegImageTest.smooth(false), "jpeg", null, false);
        byte[][] files = {write(image, "bmp", null, false), write(image, "png", null, false), write(image, "gif", null, false),
                jfif, JpegImageTest.exif(jfif)};
        // Both JPEG variants must map to JPG.
        ImageType[] types = {ImageType.BMP, ImageType.PNG, ImageType.GIF, ImageType.JPG, ImageType.JPG};
        for (int i = 0; i < files.length; i++) {
            File file = folder.newFile("image" + i);
            Files.write(file.toPath(), files[i]);
            // detect must leave the stream at its start for readStream; a BufferedInputStream
            // supports mark and reset for that.
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                ImageHandler handler = ImageHandler.detect(in);
                assertTrue(types[i].matches(files[i]));
                assertSame(ImageHandler.create(types[i]).getClass(), handler.getClass());
                // the stream is back at its start
                handler.readStream(in);
                // The first three files are lossless encodings of the same indexed image, so
                // tolerance 0 applies.
                if (i < 3) {
                    assertPixels(image, handler.getImageData(), 0);
                } else {
                    // JPEG is lossy, so only the width is checked.
                    assertEquals(24, handler.getImageData().getCols());
                }
            }
        }
        // Bytes that match no known type give null rather than a handler.
        assertNull(ImageHandler.detect(new ByteArrayInputStream(new byte[] {'%', 'P', 'D', 'F', '-', '1', '.', '4'})));
    }
}
