package com.selverix.d2e.util.image.png;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The image data of a PNG: the concatenated IDAT chunks, one zlib stream.
 */
public class IdatChunk {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void addChunk(PngChunk chunk) {
        data.write(chunk.getData(), 0, chunk.getData().length);
    }

    public byte[] getData() throws IOException {
        if (data.size() == 0) {
            throw new IOException("The PNG holds no image data");
        }
        return data.toByteArray();
    }
}
