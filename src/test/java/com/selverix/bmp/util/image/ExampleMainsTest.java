/*
 * Runs the main methods of PngImage, GifImageReader and ImageTest on an input file and checks the
 * BMP each one writes. runMain writes the input to a temporary file and passes its path as the
 * only argument. It then reads the fixed-name output back with BmpImage and compares pixels within
 * a tolerance.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageFixtures.assertPixels;
import static com.selverix.bmp.util.image.ImageFixtures.indexed;
import static com.selverix.bmp.util.image.ImageFixtures.write;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The example mains write their BMP to "c:\test.bmp" or "c:\tset.bmp" in the working directory. */
public class ExampleMainsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lets each static main be passed as a method reference.
     */
    private interface Main {
        void run(String[] args) throws Exception;
    }

    /** Runs the main on the file, then checks and deletes the BMP it wrote. */
    private void runMain(Main main, byte[] input, String bmpName, BufferedImage expected, int tolerance) throws Exception {
        File in = folder.newFile();
        Files.write(in.toPath(), input);
        File bmp = new File(bmpName);
        // Deleting first keeps a file from an earlier run from passing the check; the finally
        // block removes the new file whatever the outcome.
        bmp.delete();
        try {
            main.run(new String[] {in.getPath()});
            BmpImage written = new BmpImage();
            try (FileInputStream stream = new FileInputStream(bmp)) {
                written.readStream(stream);
            }
            assertPixels(expected, written.getImageData(), tolerance);
        } finally {
            bmp.delete();
        }
    }

    @Test
    public void pngImageMainWritesTheBmp() throws Exception {
        BufferedImage image = indexed(4, 13, 7, false);
        // A 4-bit indexed image stored as PNG loses nothing, so the tolerance is 0.
        runMain(PngImage::main, write(image, "png", null, false), "c:\\test.bmp", image, 0);
    }

    @Test
    public void gifImageReaderMainWritesTheBmp() throws Exception {
        BufferedImage image = indexed(8, 13, 7, false);
        runMain(GifImageReader::main, write(image, "gif", null, true), "c:\\test.bmp", image, 0);
    }

    @Test
    public void imageTestMainWritesTheBmp() throws Exception {
        // JPEG is lossy, so the expected pixels come from ImageIO's decoding of the same bytes,
        // and a tolerance of 10 allows for differences between the two decoders.
        byte[] jpeg = write(JpegImageTest.smooth(false), "jpeg", null, false);
        runMain(ImageTest::main, jpeg, "c:\\tset.bmp", ImageIO.read(new java.io.ByteArrayInputStream(jpeg)), 10);
    }
}
