package com.selverix.d2e.util;

import java.awt.image.BufferedImage;

/**
 * Creates the BufferedImages drawn into when the pure-Java AWT (PJA) is enabled; a plain
 * BufferedImage serves, as it works headless.
 */
public class PJABufferedImageUtil {
    public Object getPJABufferedImageObject(int width, int height, int imageType) {
        return new BufferedImage(width, height, imageType);
    }
}
