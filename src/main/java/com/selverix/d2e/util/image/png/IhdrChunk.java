/*
 * Takes width, height, bit depth and colour type from an IHDR chunk's data at fixed offsets 0, 4,
 * 8 and 9.
 */
package com.selverix.d2e.util.image.png;

/**
 * The PNG image header: size, bit depth and colour type.
 */
public class IhdrChunk {
    private int width;
    private int height;
    private int bitDepth;
    private int colorType;

    public void parse(PngChunk chunk) {
        byte[] data = chunk.getData();
        width = chunk.getInt(0);
        height = chunk.getInt(4);
        // The mask gives 0..255 instead of a negative byte value.
        bitDepth = data[8] & 0xFF;
        colorType = data[9] & 0xFF;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getColorType() {
        return colorType;
    }
}
