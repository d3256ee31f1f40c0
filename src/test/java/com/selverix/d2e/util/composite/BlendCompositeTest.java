/*
 * Paints a 4 by 4 image in a base colour with AlphaComposite.Src, fills a second colour over it
 * through a BlendComposite, and reads one pixel back. This is done for multiply and normal on ARGB
 * and for multiply on a gray byte image.
 */
package com.selverix.d2e.util.composite;

import static org.junit.Assert.assertEquals;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BlendCompositeTest {

    private static BufferedImage blend(int type, Color dst, Color src, BlendComposite.BlendMode mode) {
        BufferedImage image = new BufferedImage(4, 4, type);
        Graphics2D g = image.createGraphics();
        // Src replaces pixels outright, so every pixel is exactly dst before blending.
        g.setComposite(AlphaComposite.Src);
        g.setColor(dst);
        g.fillRect(0, 0, 4, 4);
        g.setComposite(new BlendComposite(mode));
        g.setColor(src);
        g.fillRect(0, 0, 4, 4);
        g.dispose();
        return image;
    }

    @Test
    public void multiplyArgb() {
        BufferedImage image = blend(BufferedImage.TYPE_INT_ARGB, new Color(200, 100, 50), new Color(128, 255, 0),
                BlendComposite.BlendMode.MULTIPLY);
        // Multiply gives dst * src / 255 per channel: 200 * 128 / 255 is about 100, 100 * 255 /
        // 255 is 100, and 50 * 0 is 0.
        assertEquals(new Color(100, 100, 0), new Color(image.getRGB(2, 2)));
    }

    @Test
    public void normalHalfTransparentArgb() {
        BufferedImage image = blend(BufferedImage.TYPE_INT_ARGB, new Color(0, 0, 200), new Color(200, 0, 0, 128),
                BlendComposite.BlendMode.NORMAL);
        Color c = new Color(image.getRGB(1, 1), true);
        // Half alpha over an opaque base keeps alpha at 255 and mixes about half of each: red 200
        // * 128 / 255 ≈ 100, blue 200 * 127 / 255 ≈ 99.6.
        assertEquals(255, c.getAlpha());
        assertEquals(100, c.getRed(), 1);
        assertEquals(99, c.getBlue(), 1);
    }

    @Test
    public void multiplyGray() {
        BufferedImage image = blend(BufferedImage.TYPE_BYTE_GRAY, new Color(200, 200, 200), new Color(128, 128, 128),
                BlendComposite.BlendMode.MULTIPLY);
        assertEquals(100, image.getRaster().getSample(3, 3, 0));
    }
}
