/*
 * Stand-in for the Java Advanced Imaging codec API (com.sun.media.jai.codec), which no registry
 * serves for this JDK: only the members this library calls, working through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.Raster;
import java.io.IOException;

/** Decodes one image. */
public interface ImageDecoder {
    /** The decoded image: gray bytes, or RGB bytes in R, G, B order. */
    Raster decodeAsRaster() throws IOException;
}
