/*
 * Stand-in for the Java Advanced Imaging codec API (com.sun.media.jai.codec), which no registry
 * serves for this JDK: only the members this library calls, working through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.InputStream;

/** An input stream a codec reads from. */
public abstract class SeekableStream extends InputStream {
}
