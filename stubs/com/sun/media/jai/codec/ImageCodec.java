/*
 * Stand-in for the Java Advanced Imaging codec API (com.sun.media.jai.codec), which no registry
 * serves for this JDK: only the members this library calls, working through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Creates the decoders and encoders of a format, through javax.imageio. */
public class ImageCodec {

    /**
     * The name and param are ignored, and ImageIO picks the reader from the stream's own bytes.
     * The real JAI instead chooses the decoder by its format name.
     */
    public static ImageDecoder createImageDecoder(String name, final SeekableStream src, ImageDecodeParam param) {
        return new ImageDecoder() {
            public Raster decodeAsRaster() throws IOException {
                BufferedImage image = ImageIO.read(src);
                if (image == null) {
                    throw new IOException("No decoder could read the image");
                }
                if (image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
                    return image.getRaster();
                }
                // Any image other than 8-bit gray is copied into a 3-band RGB byte raster, and
                // alpha is dropped. The real JAI returns the raster in the image's own layout.
                int w = image.getWidth();
                int h = image.getHeight();
                WritableRaster rgb = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, h, 3, null);
                int[] pixel = new int[3];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int argb = image.getRGB(x, y);
                        pixel[0] = (argb >> 16) & 0xFF;
                        pixel[1] = (argb >> 8) & 0xFF;
                        pixel[2] = argb & 0xFF;
                        rgb.setPixel(x, y, pixel);
                    }
                }
                return rgb;
            }
        };
    }

    public static ImageEncoder createImageEncoder(final String name, final OutputStream out, final ImageEncodeParam param) {
        return new ImageEncoder() {
            public void encode(RenderedImage image) throws IOException {
                Iterator writers = ImageIO.getImageWritersByFormatName(name);
                if (!writers.hasNext()) {
                    throw new IOException("No encoder for " + name);
                }
                ImageWriter writer = (ImageWriter) writers.next();
                ImageWriteParam writeParam = writer.getDefaultWriteParam();
                if (param instanceof JPEGEncodeParam) {
                    writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    writeParam.setCompressionQuality(((JPEGEncodeParam) param).getQuality());
                }
                ImageOutputStream ios = ImageIO.createImageOutputStream(out);
                writer.setOutput(ios);
                writer.write(null, new IIOImage(image, null, null), writeParam);
                ios.close();
                writer.dispose();
            }
        };
    }
}
