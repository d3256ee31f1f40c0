/*
 * Stand-in for the Java Advanced Imaging codec API (com.sun.media.jai.codec), which no registry
 * serves for this JDK: only the members this library calls, working through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Encodes an image to the stream it was created for. */
public interface ImageEncoder {
    void encode(RenderedImage image) throws IOException;
}
