/*
 * Saves images into an ImageParm and restores them with BaseImage.fromParm. roundTrip performs the
 * createParm, saveIntoParm, fromParm sequence, checks that type and size survive, and returns the
 * restored image for pixel checks. The tests cover RGB, gray, 1-bit and indexed images, channel
 * and YCbCr images (which restore as RGB), a Flate decoder chain, key-colour and alpha masks, and
 * finally the parm's own writer round trip, clone and equals.
 */
package com.selverix.bmp.util.image;

import static com.selverix.bmp.util.image.ImageConvertTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.parm.RecordingWriter;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.FlateDecompressor;
import com.selverix.d2e.util.image.xml.ImageParm;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

/** Saving images into an ImageParm and restoring them with BaseImage.fromParm. */
public class ImageParmTest {

    /**
     * Both createParm and saveIntoParm run before fromParm. The restored image is compared only on
     * type, columns and rows, and callers check the pixels.
     */
    static BaseImage roundTrip(BaseImage image) throws Exception {
        ImageParm parm = image.createParm();
        image.saveIntoParm(parm);
        BaseImage back = (BaseImage) BaseImage.fromParm(parm);
        assertEquals(image.getImageType(), back.getImageType());
        assertEquals(image.getCols(), back.getCols());
        assertEquals(image.getRows(), back.getRows());
        return back;
    }

    @Test
    public void rgbGrayOneBitAndIndexed() throws Exception {
        byte[] rgb = bytes(255, 0, 0, 0, 255, 0, 0, 0, 255);
        // Passing a clone keeps the expected array separate from the one the image holds.
        assertArrayEquals(rgb, roundTrip(new RgbImage2(3, 1, rgb.clone())).getDecodedData());
        assertArrayEquals(bytes(0, 100, 200), roundTrip(new GrayImage(3, 1, bytes(0, 100, 200))).getDecodedData());
        // Each 9-pixel row packs into 2 bytes (8 bits plus 1 padded to a byte), so 2 rows take 4
        // bytes. The bytes come back unchanged.
        BaseImage mono = roundTrip(new InvertibleImage(9, 2, bytes(0xA5, 0x80, 0x01, 0x00)));
        assertArrayEquals(bytes(0xA5, 0x80, 0x01, 0x00), mono.getDecodedData());

        ColorPalette palette = new ColorPalette(2);
        palette.setColor(0, RgbColor.YELLOW);
        palette.setColor(1, RgbColor.BLUE);
        // With 1 bit per index, 0x40 gives indices 0, 1, 0 for the three pixels: yellow, blue,
        // yellow.
        IndexedImage indexed = new IndexedImage(3, 1, 1, bytes(0x40));
        indexed.setPalette(palette);
        BaseImage back = roundTrip(indexed);
        // The index depth of 1 bit must survive the round trip.
        assertEquals(1, back.getBpc());
        assertArrayEquals(bytes(255, 255, 0, 0, 0, 255, 255, 255, 0), back.getImageOfType(BaseImage.TYPE_RGB).getDecodedData());
    }

    @Test
    public void channelAndYCbCrImagesSaveWhatTheyShow() throws Exception {
        RgbChannelImage channels = ImageFixtures.rgbChannels();
        ImageParm parm = channels.createParm();
        channels.saveIntoParm(parm);
        BaseImage back = (BaseImage) BaseImage.fromParm(parm);
        assertEquals(BaseImage.TYPE_RGB, back.getImageType());
        // The channel image restores as a plain two-pixel RGB image.
        assertArrayEquals(bytes(255, 128, 0, 0, 0, 255), back.getDecodedData());

        // Y Cb Cr 100 128 128 is gray 100; 128 128 255 is R 128 + 1.402 * 127, G 128 - 0.71414 * 127, B 128
        YCbCrImage ycc = new YCbCrImage(2, 1, bytes(100, 128, 128, 128, 128, 255));
        parm = ycc.createParm();
        ycc.saveIntoParm(parm);
        // For the second pixel, red works out above 255 and is clamped to 255, and blue stays 128.
        assertArrayEquals(bytes(100, 100, 100, 255, 38, 128), ((BaseImage) BaseImage.fromParm(parm)).getDecodedData());
    }

    @Test
    public void decoderChainAndMask() throws Exception {
        byte[] pixels = bytes(200, 10, 10, 10, 10, 10);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The stored pixel bytes are zlib-deflated, so getDecodedData depends on the
        // FlateDecompressor added below to inflate them.
        DeflaterOutputStream out = new DeflaterOutputStream(zipped);
        out.write(pixels);
        // close finishes the deflate stream. Without it, the compressed bytes would be incomplete.
        out.close();
        RgbImage2 rgb = new RgbImage2(2, 1, zipped.toByteArray());
        rgb.addCompressor(new FlateDecompressor());
        rgb.setMask(new ImageMaskSettings(new RgbColor(200, 10, 10)));
        RgbImage2 back = (RgbImage2) roundTrip(rgb);
        assertEquals(1, back.getCompressors().length);
        assertTrue(back.getCompressors()[0] instanceof FlateDecompressor);
        assertArrayEquals(pixels, back.getDecodedData());
        assertEquals(ImageMaskSettings.MODE_COLOR, back.getMask().getMode());
        // Byte 0 is the alpha of the key-coloured pixel, 0. Byte 4 is the other pixel's alpha,
        // 255, which reads -1 as a signed byte.
        assertEquals(0, back.getArgbBytes()[0]);
        assertEquals(-1, back.getArgbBytes()[4]);

        // an alpha mask is saved as an image of its own
        GrayImage gray = new GrayImage(2, 1, bytes(50, 60));
        ImageMaskSettings alpha = new ImageMaskSettings();
        alpha.setMode(ImageMaskSettings.MODE_ALPHA);
        // The alpha values 0 and 255 are kept as their own gray image and must come back
        // unchanged.
        alpha.setAlpha(new GrayImage(2, 1, bytes(0, 255)));
        gray.setMask(alpha);
        BaseImage grayBack = roundTrip(gray);
        assertArrayEquals(bytes(50, 60), grayBack.getDecodedData());
        assertArrayEquals(bytes(0, 255), grayBack.getMask().getAlpha().getDecodedData());
    }

    @Test
    public void alphaMaskSurvivesWriterCloneAndEquals() throws Exception {
        GrayImage gray = new GrayImage(4, 1, bytes(10, 20, 30, 40));
        ImageMaskSettings alpha = new ImageMaskSettings();
        alpha.setMode(ImageMaskSettings.MODE_ALPHA);
        alpha.setAlpha(new GrayImage(4, 1, bytes(0, 85, 170, 255)));
        gray.setMask(alpha);
        ImageParm parm = gray.createParm();
        gray.saveIntoParm(parm);
        RecordingWriter w = new RecordingWriter(false);
        // Writes the parm to a RecordingWriter, reads it into a new ImageParm, and requires the
        // two to be equal, alpha mask included.
        parm.toWriter(w, false, null);
        ImageParm read = new ImageParm();
        w.readInto(read);
        assertEquals(parm, read);
        BaseImage back = (BaseImage) BaseImage.fromParm(read);
        assertArrayEquals(bytes(10, 20, 30, 40), back.getDecodedData());
        assertArrayEquals(bytes(0, 85, 170, 255), back.getMask().getAlpha().getDecodedData());

        ImageParm copy = (ImageParm) read.clone();
        // If the clone shared its alpha with read, setData would change both and the two would
        // stay equal. The inequality shows that the clone's alpha is a separate object and that
        // equals compares the alpha data.
        copy.getMask().getAlpha().setData(bytes(0, 0, 0, 0));
        assertNotEquals(read, copy);
    }
}
