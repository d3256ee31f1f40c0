package com.selverix.d2e.util.image.png;

import com.selverix.d2e.util.color.ColorPalette;

/**
 * The palette of a PNG: RGB triplets.
 */
public class PlteChunk {
    private ColorPalette palette;

    public void parse(PngChunk chunk) {
        palette = new ColorPalette(chunk.getData());
    }

    public ColorPalette getPalette() {
        return palette;
    }
}
