package com.selverix.d2e.util.image.png;

/**
 * The physical pixel size of a PNG, as dots per inch; 96 when the unit is unknown.
 */
public class PhysChunk {
    private static final int DEFAULT_DPI = 96;
    private int resolutionX = DEFAULT_DPI;
    private int resolutionY = DEFAULT_DPI;

    public void parse(PngChunk chunk) {
        if (chunk.getData().length >= 9 && chunk.getData()[8] == 1) {
            // pixels per metre
            resolutionX = (int) Math.round((chunk.getInt(0) & 0xFFFFFFFFL) * 0.0254);
            resolutionY = (int) Math.round((chunk.getInt(4) & 0xFFFFFFFFL) * 0.0254);
        }
    }

    public int getResolutionX() {
        return resolutionX;
    }

    public int getResolutionY() {
        return resolutionY;
    }
}
