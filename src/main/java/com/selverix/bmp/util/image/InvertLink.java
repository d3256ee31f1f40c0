package com.selverix.bmp.util.image;

/**
 * A chain link that inverts every sample (255 - v).
 */
public class InvertLink extends ImageChainLink {

    // Inverts every sample in place.
    @Override
    protected void process(byte[] samples) {
        for (int index = 0; index < samples.length; ++index) {
            // For an unsigned byte ~v equals 255 - v, e.g. 0x30 becomes 0xCF; running it twice
            // restores the samples.
            samples[index] = (byte) ~samples[index];
        }
    }

    @Override
    public int getCode() {
        return CODE_INVERT;
    }

    @Override
    public boolean accepts(int code) {
        // This link takes input of any code.
        return true;
    }
}
