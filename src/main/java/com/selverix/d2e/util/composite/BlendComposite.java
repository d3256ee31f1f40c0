package com.selverix.d2e.util.composite;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * A composite that blends source and destination pixels with a blend mode.
 */
public class BlendComposite implements Composite
{
    // list of supported blend modes.

    public static enum BlendMode {
        NORMAL { public int blend(int a, int b) { return a; } },
        /**
         * Dividing the product by 255 keeps the result in 0..255; for example 255 and 128 give
         * 128, and 128 and 128 give 64.
         */
        MULTIPLY { public int blend(int a, int b) { return a * b / 255; } };

        /**
         * The first argument is the source channel value and the second the destination channel
         * value, both in 0..255.
         */
        public abstract int blend(int a, int b);
    }

    /**
     * Creates the context that blends rasters with this composite's mode.
     */
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints)
    {
        // Each call gets a new context, so contexts from different calls never share pixel
        // buffers.
        return new BlendCompositeContext(srcColorModel, dstColorModel, hints, mode);
    }

    /**
     * The mode for this composite instance
     */
    BlendMode mode = BlendMode.NORMAL;

    /**
     * Creates a composite using the given blend mode.
     */
    public BlendComposite(BlendMode mode)
    {
        this.mode = mode;
    }

    private static class BlendCompositeContext implements CompositeContext
    {
        BlendMode mode;
        ColorModel srcModel;
        ColorModel dstModel;
        RenderingHints hints;

        // ARGB values for the source, destination, and result pixels

        // Saves memory allocation on each subsequent call to compose()
        int[] srcPixel = new int[4];
        /**
         * These buffers are reused by every compose call, so one context must not compose on two
         * threads at once.
         */
        int[] dstPixel = new int[4];
        int[] resultPixel = new int[4];


        BlendCompositeContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints, BlendMode mode)
        {
            this.mode = mode;
            this.srcModel = srcColorModel;
            this.dstModel = dstColorModel;
            this.hints = hints;

            boolean alphaModelSame = srcColorModel.hasAlpha() == dstColorModel.hasAlpha();
            boolean numComponentsSame = srcColorModel.getNumComponents() == dstColorModel.getNumComponents();
        }

        /**
         * Takes raster data and combines with an equal sized block of data according to a
         * mode. Result is stored in a final raster that is passed in.
         */
        public void compose(Raster src, Raster dstIn, WritableRaster dstOut)
        {
            int x, y;

            // Alpha is preset to opaque, so a raster with only three bands, where getPixel leaves
            // index 3 alone, counts as fully opaque.
            srcPixel[3] = 255;
            dstPixel[3] = 255;
            for (y = 0; y < src.getHeight(); y++)
            {
                for (x = 0; x < src.getWidth(); x++)
                {
                    src.getPixel(x, y, srcPixel);
                    dstIn.getPixel(x, y, dstPixel);

                    int sA = srcPixel[3];
                    int dA = dstPixel[3];

                    // Returning early here also keeps the result alpha above zero in blendChannel,
                    // because it can only be zero when the source alpha is.
                    if (sA == 0)
                    {
                        // a fully transparent source leaves the destination pixel as it is
                        dstOut.setPixel(x, y, dstPixel);
                        continue;
                    }

                    // Source-over alpha; for example a source alpha of 128 over a destination
                    // alpha of 128 gives 128 + 128 - 64 = 192.
                    resultPixel[3] = sA + dA - sA * dA / 255;

                    // Only the three colour channels are blended here; alpha was set above.
                    for (int i = 0; i < 3; i++)
                    {
                        int sC = srcPixel[i];
                        int dC = dstPixel[i];
                        resultPixel[i] = blendChannel(sC, dC, sA, dA, resultPixel[3]);
                    }

                    dstOut.setPixel(x, y, resultPixel);
                }
            }
        }

        /**
         * Blends one color channel of source and destination, weighted by their alpha
         * values, and normalises the result by the result alpha.
         */
        private final int blendChannel(int sC, int dC, int sA, int dA, int rA)
        {
            // The destination colour is weighted by the part of rA the source does not cover, and
            // the sum is divided by rA to give a non-premultiplied value. For an opaque source
            // over an opaque destination this reduces to mode.blend(sC, dC).
            return ((rA - sA) * dC + (sA * ((255 - dA) * sC + dA * mode.blend(sC, dC)) / 255)) / rA;
        }

        public void dispose()
        {
        }
    }
}
