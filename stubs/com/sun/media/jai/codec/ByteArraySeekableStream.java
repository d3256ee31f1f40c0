/*
 * Stand-in for the Java Advanced Imaging codec API (com.sun.media.jai.codec), which no registry
 * serves for this JDK: only the members this library calls, working through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** A stream over a byte array. */
public class ByteArraySeekableStream extends SeekableStream {
    private final ByteArrayInputStream in;

    public ByteArraySeekableStream(byte[] data) {
        in = new ByteArrayInputStream(data);
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }
}
