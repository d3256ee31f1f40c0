/*
 * RGB image that carries an optional ArrayTransform through every image it derives. Rotation,
 * resizing, flipping, empty copies and masking all construct new RgbImage instances that pass the
 * same transform along. Pixel data is three interleaved bytes per pixel. Resizing goes through
 * AWT: it draws a raster built over the decoded bytes onto a TYPE_INT_RGB image, then unpacks the
 * ints back into bytes. asImage applies the mask through the two private helpers, turning
 * key-coloured or alpha-masked pixels white, and falls back to the unmasked image on any
 * exception.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.BitReader;
import com.selverix.d2e.util.image.xml.ImageParmHandler;
import com.selverix.imaging.util.raster.Bitmap;
import com.selverix.imaging.util.raster.RasterScaler;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.io.IOException;

public class RgbImage extends RgbImage2 {
    /**
     * May be null; it is passed unchanged to each derived image and is not applied anywhere in
     * this class.
     */
    private ArrayTransform transform = null;

    /**
     * Used by fromParm; all fields stay at their defaults.
     */
    protected RgbImage() {
    }

    public RgbImage(int cols, int rows, byte[] data) {
        super(cols, rows, data);
    }

    public RgbImage(int cols, int rows, byte[] data, ArrayTransform transform) {
        super(cols, rows, data);
        this.transform = transform;
    }

    public ArrayTransform getTransform() {
        return this.transform;
    }

    @Override
    public int getImageType() {
        return TYPE_RGB_WITH_TRANSFORM;
    }

    @Override
    protected BaseImage createRotated(int angle) {
        // Uses the same pixel order as the CMYK rotation but with 3-byte pixels: 90 degrees turns
        // A B / C D into C A / D B, and 270 degrees turns it into B D / A C.
        byte[] source = this.decodeData();
        byte[] target = new byte[source.length];
        int newCols = this.cols;
        int newRows = this.rows;
        int pos;
        if (angle == 180) {
            pos = 0;

            for(int row = this.rows - 1; row >= 0; --row) {
                for(int col = this.cols - 1; col >= 0; --col) {
                    System.arraycopy(source, (row * this.cols + col) * 3, target, pos, 3);
                    pos += 3;
                }
            }
        } else {
            int col;
            if (angle == 90) {
                newCols = this.rows;
                newRows = this.cols;
                pos = 0;

                for(col = 0; col < this.cols; ++col) {
                    for(int row = this.rows - 1; row >= 0; --row) {
                        System.arraycopy(source, (row * this.cols + col) * 3, target, pos, 3);
                        pos += 3;
                    }
                }
            } else if (angle == 270) {
                newCols = this.rows;
                newRows = this.cols;
                pos = 0;
                col = this.cols - 1;

                while(true) {
                    if (col < 0) {
                        break;
                    }

                    for(int row = 0; row < this.rows; ++row) {
                        System.arraycopy(source, (row * this.cols + col) * 3, target, pos, 3);
                        pos += 3;
                    }

                    --col;
                }
            } else {
                // Any angle other than 90, 180 or 270 yields an unchanged copy.
                System.arraycopy(source, 0, target, 0, source.length);
            }
        }

        RgbImage result = new RgbImage(newCols, newRows, target, this.transform);
        return result;
    }

    @Override
    protected BaseImage createResized(int width, int height) {
        byte[] source = this.decodeData();
        DataBufferByte buffer = new DataBufferByte(source, source.length);
        // Band offsets 0, 1, 2 with a pixel stride of 3 and a scanline stride of cols*3 describe
        // the decoded bytes as interleaved R, G, B, and the buffer wraps that array directly.
        PixelInterleavedSampleModel model = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, this.cols, this.rows, 3, this.cols * 3, new int[]{0, 1, 2});
        BufferedImage sourceImage = new BufferedImage(this.cols, this.rows, BufferedImage.TYPE_INT_RGB);
        sourceImage.setData(Raster.createRaster(model, buffer, null));
        // drawImage with the target width and height does the scaling.
        BufferedImage targetImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = targetImage.createGraphics();
        graphics.drawImage(sourceImage, 0, 0, width, height, null);
        // A TYPE_INT_RGB image is backed by a DataBufferInt holding one packed 0xRRGGBB int per
        // pixel, so this cast holds.
        int[] pixels = ((DataBufferInt)targetImage.getRaster().getDataBuffer()).getData();
        byte[] target = new byte[pixels.length * 3];
        int pixel = 0;
        int pos = 0;

        while(pixel < pixels.length) {
            // Unpacks each int into bits 16-23 for red, 8-15 for green and 0-7 for blue; the byte
            // casts drop the higher bits.
            target[pos] = (byte)(pixels[pixel] >>> 16);
            target[pos + 1] = (byte)(pixels[pixel] >>> 8);
            target[pos + 2] = (byte)pixels[pixel];
            ++pixel;
            pos += 3;
        }

        graphics.dispose();
        RgbImage result = new RgbImage(width, height, target, this.transform);
        return result;
    }

    public static Object fromParm(ParmHandler handler) {
        RgbImage image = new RgbImage();
        ImageParmHandler imageHandler = (ImageParmHandler)handler;
        // The handler must be an ImageParmHandler, or the cast throws ClassCastException; only
        // components is set.
        image.components = 3;
        return image;
    }

    @Override
    public BaseImage getFlipped(int mode) throws IOException {
        byte[] source = this.getDecodedData();
        // Null or empty decoded data yields null instead of an image.
        if (source == null || source.length == 0) {
            return null;
        }

        // Copied so that the swaps leave the decoded array untouched.
        byte[] target = new byte[source.length];
        System.arraycopy(source, 0, target, 0, target.length);
        if (mode == FLIP_HORIZONTAL) {
            for(int row = 0; row < this.rows; ++row) {
                // Each row spans cols*3 bytes and is swapped in 3-byte pixel blocks; the vertical
                // flip below swaps row-sized blocks instead.
                swapBlocksForward(target, this.cols * row * 3, this.cols * (row + 1) * 3, 3);
            }
        } else {
            swapBlocksBackward(target, 0, this.cols * (this.rows - 1) * 3, this.cols * 3);
        }

        RgbImage result = new RgbImage(this.cols, this.rows, target, this.transform);
        return result;
    }

    @Override
    protected BaseImage createEmpty() {
        RgbImage result = new RgbImage(this.cols, this.rows, this.data, this.transform);
        return result;
    }

    @Override
    public BaseImage asImage() {
        // Without a mask, the same instance is returned.
        if (this.mask == null) {
            return this;
        } else {
            try {
                byte[] source = this.getDecodedData();
                byte[] target = new byte[source.length];
                RgbColor[] keyRange = null;
                switch(this.mask.getMode()) {
                    case ImageMaskSettings.MODE_COLOR:
                        // A single key color becomes a range whose minimum and maximum are the
                        // same color.
                        keyRange = new RgbColor[2];
                        keyRange[0] = this.mask.getColor();
                        keyRange[1] = keyRange[0];
                        break;
                    case ImageMaskSettings.MODE_COLORRANGE:
                        // Element 0 is used as the lower bound and element 1 as the upper bound
                        // for each channel.
                        keyRange = this.mask.getColors();
                        break;
                    default:
                        break;
                }

                if (keyRange != null) {
                    this.clearKeyColorPixels(source, target, keyRange);
                } else if (this.mask.getMode() == ImageMaskSettings.MODE_ALPHA) {
                    this.applyMaskToRgb(source, target, this.mask.getAlpha());
                }

                return new RgbImage(this.cols, this.rows, target, this.transform);
            } catch (Exception e) {
                return this;
            }
        }
    }

    // Pixels inside the key color range become white, all others are copied.
    private final void clearKeyColorPixels(byte[] source, byte[] target, RgbColor[] keyRange) {
        // The bounds are inclusive for each channel, and a pixel is cleared only if all three
        // channels fall inside them.
        int minRed = keyRange[0].getRed();
        int minGreen = keyRange[0].getGreen();
        int minBlue = keyRange[0].getBlue();
        int maxRed = keyRange[1].getRed();
        int maxGreen = keyRange[1].getGreen();
        int maxBlue = keyRange[1].getBlue();

        for(int col = 0; col < this.cols; ++col) {
            for(int row = 0; row < this.rows; ++row) {
                // The offset runs over col*rows+row, which visits every pixel index from 0 to
                // rows*cols-1 exactly once.
                int offset = (col * this.rows + row) * 3;
                int red = source[offset] & 255;
                int green = source[offset + 1] & 255;
                int blue = source[offset + 2] & 255;
                if (minRed <= red && red <= maxRed && minGreen <= green && green <= maxGreen && minBlue <= blue && blue <= maxBlue) {
                    // -1 is the byte value 255 in each channel.
                    target[offset] = -1;
                    target[offset + 1] = -1;
                    target[offset + 2] = -1;
                } else {
                    target[offset] = (byte)red;
                    target[offset + 1] = (byte)green;
                    target[offset + 2] = (byte)blue;
                }
            }
        }

    }

    // Pixels whose mask bit is 0 become white, all others are copied.
    private final void applyMaskToRgb(byte[] source, byte[] target, BaseImage maskImage) throws Exception {
        if (maskImage.getImageType() != TYPE_ONEBIT && maskImage.getImageType() != TYPE_WRAPPER) {
            // A mask that is neither a one-bit nor a wrapper image leaves the pixels unchanged.
            System.arraycopy(source, 0, target, 0, source.length);
        } else {
            Bitmap bitmap = maskImage.getRaster();
            if (bitmap.getWidth() != this.cols || bitmap.getHeight() != this.rows) {
                // A mask of another size is scaled to cols x rows, so that there is one bit per
                // pixel.
                bitmap = (new RasterScaler()).scaleToRect(bitmap, new Rectangle(this.cols, this.rows), "", 1);
            }

            byte[] bits = bitmap.getBytes(Bitmap.PACKED_BITS);
            // This is the offset of the last pixel's first byte; for example, a 2x2 image gives
            // 12-3=9.
            int lastOffset = this.rows * this.cols * 3 - 3;
            BitReader reader = new BitReader(bits, 0, bits.length);

            for(int row = 0; row < this.rows; ++row) {
                for(int col = 0; col < this.cols; ++col) {
                    int offset = (row * this.cols + col) * 3;
                    boolean advance = offset < lastOffset;
                    // Each pixel consumes one bit, but the final pixel reads its bit without
                    // advancing.
                    int bit = advance ? reader.readAndInc(1) : reader.read(1);
                    if (bit == 0) {
                        target[offset] = -1;
                        target[offset + 1] = -1;
                        target[offset + 2] = -1;
                    } else {
                        target[offset] = source[offset];
                        target[offset + 1] = source[offset + 1];
                        target[offset + 2] = source[offset + 2];
                    }
                }

                // Mask rows are padded to whole bytes.
                if (this.cols % 8 != 0 && row < this.rows - 1) {
                    // For example, cols=10 leaves 10%8=2 bits in the last byte of the row, so 6
                    // bits are skipped; no skip follows the final row.
                    int padding = 8 - this.cols % 8;
                    reader.readAndInc(padding);
                }
            }
        }

    }
}
