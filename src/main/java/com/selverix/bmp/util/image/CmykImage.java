/*
 * Holds an image as four interleaved 8-bit samples per pixel, in cyan, magenta, yellow, black
 * order, and turns them into RGB for conversion, AWT output and cached rendering. Gray, one-bit
 * and resizing all go through convertToRgb first, so they inherit its colour math. The three
 * conversion loops share one rule: each RGB channel is 255 minus the clamped sum of its ink and
 * black. Each loop first checks for a chain made of a lone InvertLink with no compressors. In that
 * case it reads decodeData instead of getDecodedData and writes the un-inverted sum. Rotation,
 * flipping and cropping move whole 4-byte pixels, so their results stay CMYK.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.StreamDecoder;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageParmHandler;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;
import com.selverix.imaging.util.raster.BufferedImageFactory;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class CmykImage extends BaseImage {
    /**
     * Leaves all fields at their defaults; fromParm uses it and then sets components to 4.
     */
    protected CmykImage() {
    }

    public CmykImage(int cols, int rows, byte[] data) {
        super(cols, rows, 8, 4, data);
    }

    @Override
    protected BaseImage convertToGray() {
        // Gray output is derived from the RGB result, so it follows the same inversion rule as
        // convertToRgb.
        return this.convertToRgb().convertToGray();
    }

    @Override
    protected BaseImage convertToOneBit() {
        return this.convertToRgb().convertToOneBit();
    }

    @Override
    protected BaseImage convertToRgb() {
        byte[] source = null;
        boolean skipInvert = false;
        StreamDecoder[] compressors = this.getCompressors();
        // With a lone InvertLink and no compressors the raw data is read and the result is not inverted.
        if (this.chain != null && this.chain instanceof InvertLink && this.chain.getNext() == null && (compressors == null || compressors.length == 0)) {
            source = this.decodeData();
            skipInvert = true;
        }

        // Otherwise the decoded data is used, and an IOException from getDecodedData falls back to
        // decodeData instead of propagating.
        if (source == null) {
            try {
                source = this.getDecodedData();
            } catch (IOException e) {
                source = this.decodeData();
            }
        }

        // Three output bytes are made from every four input bytes; for example, a 2x1 image has 8
        // source bytes and gets a 6-byte target.
        byte[] target = new byte[source.length * 3 / 4];
        int in = 0;
        int out = 0;

        for(int row = 0; row < this.rows; ++row) {
            for(int col = 0; col < this.cols; ++col) {
                int cyan = source[in++] & 255;
                int magenta = source[in++] & 255;
                int yellow = source[in++] & 255;
                int black = source[in++] & 255;
                // Example: C=50 and K=30 give min(255, 80)=80, which is written as 80 when
                // inversion is skipped and as 175 otherwise; C=100 and K=200 clamp to 255, giving
                // 0 in the inverted case.
                if (skipInvert) {
                    target[out++] = (byte)Math.min(255, cyan + black);
                    target[out++] = (byte)Math.min(255, magenta + black);
                    target[out++] = (byte)Math.min(255, yellow + black);
                } else {
                    target[out++] = (byte)(255 - Math.min(255, cyan + black));
                    target[out++] = (byte)(255 - Math.min(255, magenta + black));
                    target[out++] = (byte)(255 - Math.min(255, yellow + black));
                }
            }
        }

        return new RgbImage2(this.cols, this.rows, target);
    }

    @Override
    protected BaseImage convertToCmyk() {
        // Returns the same instance, not a copy.
        return this;
    }

    @Override
    public int getImageType() {
        return TYPE_CMYK;
    }

    @Override
    protected BaseImage createResized(int width, int height) {
        // Resizing is done on the RGB conversion, so the resized result is an RGB image rather
        // than CMYK.
        return this.convertToRgb().createResized(width, height);
    }

    @Override
    protected BaseImage createRotated(int angle) {
        byte[] source = this.decodeData();
        byte[] target = new byte[source.length];
        int newCols = this.cols;
        int newRows = this.rows;
        int pos;
        // For 180 degrees, pixels are read from last to first, which reverses both row and column
        // order; the dimensions are unchanged.
        if (angle == 180) {
            pos = 0;

            for(int row = this.rows - 1; row >= 0; --row) {
                for(int col = this.cols - 1; col >= 0; --col) {
                    System.arraycopy(source, (row * this.cols + col) * 4, target, pos, 4);
                    pos += 4;
                }
            }
        } else {
            int col;
            // For 90 degrees, each source column read bottom to top becomes a target row, so A B /
            // C D turns into C A / D B and width and height swap.
            if (angle == 90) {
                newCols = this.rows;
                newRows = this.cols;
                pos = 0;

                for(col = 0; col < this.cols; ++col) {
                    for(int row = this.rows - 1; row >= 0; --row) {
                        System.arraycopy(source, (row * this.cols + col) * 4, target, pos, 4);
                        pos += 4;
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
                        System.arraycopy(source, (row * this.cols + col) * 4, target, pos, 4);
                        pos += 4;
                    }

                    --col;
                }
            }
        }

        CmykImage result = new CmykImage(newCols, newRows, target);
        return result;
    }

    @Override
    protected void cropTo(int x, int y, int width, int height) {
        // 32 equals the 4 components times the 8 passed to the base constructor; the cropped bytes
        // replace this image's data instead of producing a new image.
        this.replaceData(this.cropRows(x, y, width, height, 32));
    }

    public static Object fromParm(ParmHandler handler) {
        // The handler must be an ImageParmHandler, or the cast throws ClassCastException; only
        // components is set here.
        CmykImage image = new CmykImage();
        ImageParmHandler imageHandler = (ImageParmHandler)handler;
        image.components = 4;
        return image;
    }

    @Override
    public void saveIntoParm(ParmHandler handler) throws ParmException {
        // Base fields are written first, then the type is tagged as CMYK; the handler must be an
        // ImageParm for the cast to hold.
        super.saveIntoParm(handler);
        ((ImageParm)handler).setImageType(ImageTypeEnum.CMYK);
    }

    @Override
    public BufferedImage toBufferedImage() throws IOException {
        // Each pixel is converted with the same rule as convertToRgb and written through setRGB,
        // with red, green and blue packed as 0xRRGGBB.
        BufferedImage image = new BufferedImage(this.cols, this.rows, BufferedImage.TYPE_INT_RGB);
        byte[] source = null;
        boolean skipInvert = false;
        StreamDecoder[] compressors = this.getCompressors();
        // Unlike convertToRgb, an IOException from getDecodedData propagates to the caller here.
        if (this.chain != null && this.chain instanceof InvertLink && this.chain.getNext() == null && (compressors == null || compressors.length == 0)) {
            source = this.decodeData();
            skipInvert = true;
        } else {
            source = this.getDecodedData();
        }

        for(int row = 0; row < this.rows; ++row) {
            for(int col = 0; col < this.cols; ++col) {
                int offset = (row * this.cols + col) * 4;
                int cyan = source[offset++] & 255;
                int magenta = source[offset++] & 255;
                int yellow = source[offset++] & 255;
                int black = source[offset] & 255;
                int red;
                int green;
                int blue;
                if (skipInvert) {
                    red = Math.min(255, cyan + black);
                    green = Math.min(255, magenta + black);
                    blue = Math.min(255, yellow + black);
                } else {
                    red = 255 - Math.min(255, cyan + black);
                    green = 255 - Math.min(255, magenta + black);
                    blue = 255 - Math.min(255, yellow + black);
                }

                image.setRGB(col, row, (red << 16) + (green << 8) + blue);
            }
        }

        return image;
    }

    @Override
    public BufferedImage renderAt(int mode) throws IOException {
        BufferedImage image = null;
        // The key combines size and mode, e.g. "640;480;5", so a different size or mode misses any
        // earlier cached entry.
        String cacheKey = "" + this.cols + ";" + this.rows + ";" + mode;
        if (this.imageCache != null) {
            image = this.getCachedBufferedImage(cacheKey);
        }

        if (this.imageCache == null || image == null) {
            byte[] source = null;
            byte[] rgb = new byte[this.rows * this.cols * 3];
            boolean skipInvert = false;
            StreamDecoder[] compressors = this.getCompressors();
            if (this.chain != null && this.chain instanceof InvertLink && this.chain.getNext() == null && (compressors == null || compressors.length == 0)) {
                source = this.decodeData();
                skipInvert = true;
            } else {
                source = this.getDecodedData();
            }

            for(int row = 0; row < this.rows; ++row) {
                for(int col = 0; col < this.cols; ++col) {
                    int offset = (row * this.cols + col) * 4;
                    int cyan = source[offset++] & 255;
                    int magenta = source[offset++] & 255;
                    int yellow = source[offset++] & 255;
                    int black = source[offset] & 255;
                    // The inverted value is always computed; in the skip case it is inverted back
                    // below, so rgb then holds min(255, ink + black), as in convertToRgb.
                    int red = 255 - Math.min(255, cyan + black);
                    int green = 255 - Math.min(255, magenta + black);
                    int blue = 255 - Math.min(255, yellow + black);
                    int target = row * this.cols * 3 + col * 3;
                    if (skipInvert) {
                        rgb[target] = (byte)(255 - red);
                        rgb[target + 1] = (byte)(255 - green);
                        rgb[target + 2] = (byte)(255 - blue);
                    } else {
                        rgb[target] = (byte)red;
                        rgb[target + 1] = (byte)green;
                        rgb[target + 2] = (byte)blue;
                    }
                }
            }

            // The mode decides the byte layout given to the factory: BGR passes the buffer through
            // swapRedBlue, ABGR with an alpha mask builds four bytes per pixel, and every other
            // mode uses plain interleaved RGB.
            if (mode == BufferedImage.TYPE_3BYTE_BGR) {
                image = BufferedImageFactory.fromBgrBytes(swapRedBlue(rgb, 3), this.cols, this.rows, 24);
            } else if (mode == BufferedImage.TYPE_4BYTE_ABGR && this.getMask() != null && this.getMask().getMode() == ImageMaskSettings.MODE_ALPHA) {
                // The mask's alpha image is converted to gray and resized to this image's size, so
                // alpha holds one byte per pixel, indexed like the pixels in rgb.
                byte[] alpha = this.getMask().getAlpha().convertToGray().resize(this.getCols(), this.getRows()).decodeData();
                byte[] argb = new byte[rgb.length / 3 << 2];

                // Each output pixel is alpha, blue, green, red, which reverses the RGB triple
                // behind the alpha byte.
                for(int pixel = 0; pixel < rgb.length / 3; ++pixel) {
                    argb[pixel << 2] = alpha[pixel];
                    argb[(pixel << 2) + 1] = rgb[pixel * 3 + 2];
                    argb[(pixel << 2) + 2] = rgb[pixel * 3 + 1];
                    argb[(pixel << 2) + 3] = rgb[pixel * 3];
                }

                image = BufferedImageFactory.fromAbgrBytes(argb, this.cols, this.rows, 32);
            } else {
                image = BufferedImageFactory.fromInterleavedRgbBytes(rgb, this.cols, this.rows, 24);
            }

            // The new image is handed to cacheBufferedImage whether or not a cache lookup ran
            // above.
            this.cacheBufferedImage(cacheKey, image);
        }

        return image;
    }

    @Override
    protected BaseImage createFlipped(int mode) throws IOException {
        // Cloned so that the swaps do not alter the array returned by getDecodedData.
        byte[] source = this.getDecodedData().clone();
        if (mode == FLIP_HORIZONTAL) {
            for(int row = 0; row < this.rows; ++row) {
                // Each row spans cols*4 bytes, and blocks of 4 bytes are whole pixels.
                swapBlocksForward(source, this.cols * row << 2, this.cols * (row + 1) << 2, 4);
            }
        } else {
            // The vertical flip works on row-sized blocks between the first row and the start of
            // the last row.
            swapBlocksBackward(source, 0, this.cols * (this.rows - 1) << 2, this.cols << 2);
        }

        CmykImage result = new CmykImage(this.cols, this.rows, source);
        return result;
    }

    @Override
    protected BaseImage createEmpty() {
        // Built from this image's size and data array only; no other state is passed to the
        // constructor.
        CmykImage result = new CmykImage(this.cols, this.rows, this.data);
        return result;
    }
}
