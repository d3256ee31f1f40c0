package com.selverix.imaging.util.raster;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Ordered-dither cells for 64 gray levels, from an 8x8 Bayer matrix. patterns[level][x] is column x
 * of the cell: bit 7 - (y % 8) set means black at row y. Level 0 is all black, level 63 all white.
 */
public class DitherPatterns {

  private static final int[][] BAYER = {
    { 0, 32,  8, 40,  2, 34, 10, 42},
    {48, 16, 56, 24, 50, 18, 58, 26},
    {12, 44,  4, 36, 14, 46,  6, 38},
    {60, 28, 52, 20, 62, 30, 54, 22},
    { 3, 35, 11, 43,  1, 33,  9, 41},
    {51, 19, 59, 27, 49, 17, 57, 25},
    {15, 47,  7, 39, 13, 45,  5, 37},
    {63, 31, 55, 23, 61, 29, 53, 21}
  };

  public static final byte[][] patterns = new byte[64][8];

  static {
    for (int level = 0; level < 64; level++) {
      for (int x = 0; x < 8; x++) {
        for (int y = 0; y < 8; y++) {
          if (BAYER[y][x] * 63 >= level * 64) {
            patterns[level][x] |= (byte) (1 << (7 - y));
          }
        }
      }
    }
  }

  private static boolean isBlack(int level, int x, int y) {
    return (patterns[level][x] & (1 << (7 - y))) != 0;
  }

  /** An 8x8 two-colour image of the cell, for a TexturePaint. */
  public static BufferedImage createPatternImage(int level) {
    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_BINARY);
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        image.setRGB(x, y, isBlack(level, x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
      }
    }
    return image;
  }

  /** An 8x8 Bitmap of the cell. */
  public static Bitmap createGrayTexture(int level) {
    byte[] rows = new byte[8];
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        if (isBlack(level, x, y)) {
          rows[y] |= (byte) (0x80 >> x);
        }
      }
    }
    return new Bitmap(8, 8, rows, Bitmap.BITS_ROW_ALIGNED, "gray texture " + level, 0);
  }
}
