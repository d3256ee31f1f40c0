/*
 * Stand-in for the Java Advanced Imaging codec API (com.sun.media.jai.codec), which no registry
 * serves for this JDK: only the members this library calls, working through javax.imageio.
 */
package com.sun.media.jai.codec;

/** The parameters of JPEG encoding. */
public class JPEGEncodeParam implements ImageEncodeParam {
    private float quality = 0.75f;

    /** The quality, 0 (smallest) to 1 (best). */
    public void setQuality(float quality) {
        this.quality = quality;
    }

    public float getQuality() {
        return quality;
    }
}
