/*
 * Chain link that rescales each byte sample into a per-component range, with the range ends given
 * as fractions of full scale.
 */
package com.selverix.bmp.util.image;

public class LevelRemap extends ImageChainLink {
    private double[] lows = null;
    private double[] highs = null;

    public LevelRemap(double[] lows, double[] highs) {
        this.lows = lows;
        this.highs = highs;
    }

    public double[] getLows() {
        return this.lows;
    }

    public double[] getHighs() {
        return this.highs;
    }

    /**
     * Applies one range to every sample, because there is only a single component to cycle
     * through.
     */
    public LevelRemap(double low, double high) {
        this(new double[]{low}, new double[]{high});
    }

    // Maps every sample linearly into [low, high] of its component, cycling through the components.
    @Override
    protected void process(byte[] samples) {
        int[] offsets = new int[this.lows.length];
        int[] scales = new int[this.highs.length];
        int component;
        for(component = 0; component < this.lows.length; ++component) {
            // This is fixed-point arithmetic: the offset is low*255 and the scale is
            // (high-low)*256, shifted back by 8. For example, low 0.2 and high 0.8 give offset 51
            // and scale 153, so 255 maps to 51+152=203 and 0 maps to 51.
            offsets[component] = (int)(this.lows[component] * 255.0D);
            scales[component] = (int)((this.highs[component] - this.lows[component]) * 256.0D);
        }

        component = 0;

        for(int index = 0; index < samples.length; ++index) {
            samples[index] = (byte)(offsets[component] + ((samples[index] & 255) * scales[component] >> 8));
            ++component;
            // Sample i uses component i modulo the number of ranges, which matches interleaved
            // pixel data.
            component %= offsets.length;
        }

    }

    @Override
    public int getCode() {
        return CODE_LEVEL_REMAP;
    }

    @Override
    public boolean accepts(int code) {
        return true;
    }
}
