/*
 * Stand-in for the Java Advanced Imaging codec API (com.sun.media.jai.codec), which no registry
 * serves for this JDK: only the members this library calls, working through javax.imageio.
 */
package com.sun.media.jai.codec;

/** The parameters of JPEG decoding; none are needed. */
public class JPEGDecodeParam implements ImageDecodeParam {
}
