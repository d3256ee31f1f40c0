package com.selverix.imaging.util.raster;

import com.selverix.d2e.util.compress.ImageCompressor;
import com.selverix.d2e.util.raster2.Raster2;

/**
 * A 1-bit raster: rows of packed bits, most significant bit first, 1 = black, rows padded to
 * whole bytes. Also offers the int-word view that BitRaster draws into: bits[y * wordsPerRow + x / 32],
 * bit 31 - x % 32. Rotations are clockwise.
 */
public class Bitmap extends Raster2 {

  /** The layout of a row of bits. */
  public static class ImageInfo {
    private final AlignType align;
    private final boolean continuous;

    private ImageInfo(AlignType align, boolean continuous) {
      this.align = align;
      this.continuous = continuous;
    }

    /** The row alignment, in bits. */
    public int getAlignBits() {
      return align.getAlignBits();
    }
  }

  /** A clockwise rotation. */
  public static class Rotation {
    private final RotationType type;

    private Rotation(RotationType type) {
      this.type = type;
    }

    public int getAngle() {
      return type.getDegrees();
    }
  }

  /**
   * Continuous means rows follow each other bit by bit with no padding; the constructor pads them
   * to whole bytes.
   */
  public static final ImageInfo BITS_ROW_ALIGNED = new ImageInfo(ALIGN_INTEGER, false);
  public static final ImageInfo BITS_CONTINUOUS = new ImageInfo(ALIGN_INTEGER, true);
  /**
   * All of these name the same row-aligned layout.
   */
  public static final ImageInfo TYPE_MONO = BITS_ROW_ALIGNED;
  public static final ImageInfo BINARY_FORMAT = BITS_ROW_ALIGNED;
  public static final ImageInfo DEFAULT_IMAGE_INFO = BITS_ROW_ALIGNED;
  public static final ImageInfo MODE_DEFAULT = BITS_ROW_ALIGNED;
  public static final ImageInfo DEFAULT_LAYOUT = BITS_ROW_ALIGNED;
  public static final ImageInfo BYTE_ALIGNED = BITS_ROW_ALIGNED;
  public static final ImageInfo FORMAT_PACKED = BITS_ROW_ALIGNED;
  public static final ImageInfo PACKED_BITS = BITS_ROW_ALIGNED;
  public static final ImageInfo DEFAULT_FORMAT = BITS_ROW_ALIGNED;

  public static final Rotation ROTATE_NONE = new Rotation(ROTATION_NONE);
  public static final Rotation ROTATE_90 = new Rotation(ROTATION_RIGHT_90);
  public static final Rotation ROTATE_180 = new Rotation(ROTATION_FLIP_180);
  /**
   * A left turn of 90 degrees is the clockwise turn of 270.
   */
  public static final Rotation ROTATE_270 = new Rotation(ROTATION_LEFT_90);
  public static final Rotation MODE_PLAIN = ROTATE_NONE;

  protected int wordsPerRow;
  /** The int-word view; once it exists it holds the image and the bytes derive from it. */
  protected int[] bits;
  protected byte[] cacheDefault;
  protected int[] cache90;
  protected int[] cache180;
  protected int[] cache270;
  // views that subclasses cache; dropped whenever the bits change
  protected Object cacheInverted;
  protected Object cacheFlipped;
  protected Object cacheMirror;

  private final byte[] original;
  private ImageCompressor compressor;

  public Bitmap(int width, int height, byte[] data, ImageInfo layout, String name, int bands) {
    // Only continuous data is realigned into a new array; row-aligned data is passed on as given.
    super(width, height, layout != null && layout.continuous && data != null ? alignRows(data, width, height) : data,
          ALIGN_INTEGER, name, bands, false);
    // The caller's array is kept apart from the realigned buffer, for getData().
    this.original = data;
    // The width is rounded up to whole ints, e.g. a width of 33 takes 2 words per row.
    this.wordsPerRow = (width + 31) / 32;
  }

  private static byte[] alignRows(byte[] data, int width, int height) {
    // With a width of 10, pixel (3, 1) is continuous bit 13 (byte 1, mask 0x04) and goes to
    // aligned byte 2, mask 0x10.
    int stride = (width + 7) / 8;
    byte[] aligned = new byte[stride * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int s = y * width + x;
        // Pixels past the end of short input stay white.
        if (s / 8 < data.length && (data[s / 8] & (0x80 >> (s % 8))) != 0) {
          aligned[y * stride + x / 8] |= (byte) (0x80 >> (x % 8));
        }
      }
    }
    return aligned;
  }

  /** The array given to the constructor. */
  public byte[] getData() {
    // This does not follow drawing into the int-word view; getData(ImageInfo) returns the current
    // image.
    return original;
  }

  /** Packed, row-aligned bytes of the current image. */
  public byte[] getData(ImageInfo layout) {
    // Until the word view exists, the buffer itself is the image.
    if (bits == null) {
      return buffer;
    }
    // The bytes are built from the words once and reused; a change to the words after this call
    // shows only if the cache is cleared.
    if (cacheDefault == null) {
      cacheDefault = wordsToBytes(bits, width, height);
    }
    return cacheDefault;
  }

  public byte[] getBytes(ImageInfo layout) {
    return getData(layout);
  }

  public byte[] toByteArray(ImageInfo layout) {
    return getData(layout);
  }

  /** Raster2's reads (rotate, extractRegion, describe) take the current image, also once BitRaster drew into the bits. */
  protected byte[] currentBuffer() {
    return getData(DEFAULT_LAYOUT);
  }

  public int getRowStride() {
    return (width + 7) / 8;
  }

  public ImageInfo getImageInfo() {
    return BITS_ROW_ALIGNED;
  }

  /** Row-aligned bytes of the rotated image (width and height swapped for 90 and 270). */
  public byte[] getRotatedData(Rotation rotation) {
    byte[] data = getData(DEFAULT_LAYOUT);
    if (rotation == null || rotation.getAngle() == 0) {
      return data;
    }
    return rotateBits(data, width, height, getRowStride(), ALIGN_INTEGER, rotation.getAngle());
  }

  /** The int-word view: the live one for no rotation, else a cached rotated copy. */
  public int[] getBits(Rotation rotation) {
    if (bits == null) {
      // The word view is built on first use, and from then on it holds the image.
      bits = bytesToWords(buffer, width, height);
    }
    int angle = rotation == null ? 0 : rotation.getAngle();
    if (angle == 0) {
      return bits;
    }
    // 90 and 270 swap width and height; 180 keeps them.
    boolean swap = angle != 180;
    int w = swap ? height : width;
    int h = swap ? width : height;
    if (angle == 90) {
      if (cache90 == null) {
        // Each rotated copy is built once from the current bytes and then reused.
        cache90 = bytesToWords(getRotatedData(rotation), w, h);
      }
      return cache90;
    }
    if (angle == 180) {
      if (cache180 == null) {
        cache180 = bytesToWords(getRotatedData(rotation), w, h);
      }
      return cache180;
    }
    if (cache270 == null) {
      cache270 = bytesToWords(getRotatedData(rotation), w, h);
    }
    return cache270;
  }

  /** -1: copies OR the bits; 0 or 1: the destination takes this value under each source 1-bit. */
  public int getFillValue() {
    return -1;
  }

  /** Per-pixel coverage for blended copies; none by default. */
  public byte[] getAlphaBytes() {
    return null;
  }

  public Bitmap rotate(int degrees) {
    // Any other angle, e.g. 45 or -90, gives an unrotated copy.
    Rotation rotation = degrees == 90 ? ROTATE_90 : degrees == 180 ? ROTATE_180 : degrees == 270 ? ROTATE_270 : ROTATE_NONE;
    boolean swap = degrees == 90 || degrees == 270;
    // The copy keeps the name and bands and always has row-aligned layout.
    return new Bitmap(swap ? height : width, swap ? width : height, getRotatedData(rotation), BITS_ROW_ALIGNED, name, bands);
  }

  public StringBuffer dump() {
    return describe();
  }

  public String toString() {
    return "Bitmap " + width + " x " + height + " " + name;
  }

  /** Remembers the compressor whose encoded form this data came from. */
  public void setCompressor(ImageCompressor compressor) {
    this.compressor = compressor;
  }

  private static int[] bytesToWords(byte[] data, int width, int height) {
    int stride = (width + 7) / 8;
    int words = (width + 31) / 32;
    int[] result = new int[words * height];
    for (int y = 0; y < height; y++) {
      for (int i = 0; i < stride; i++) {
        // Byte i of a row goes to word i / 4, shifted by 24 - 8 * (i % 4), e.g. byte 5 fills bits
        // 16 to 23 of word 1. A width of 40 leaves the low 3 bytes of the second word zero.
        result[y * words + i / 4] |= (data[y * stride + i] & 0xFF) << (24 - 8 * (i % 4));
      }
    }
    return result;
  }

  private static byte[] wordsToBytes(int[] bits, int width, int height) {
    int stride = (width + 7) / 8;
    int words = (width + 31) / 32;
    byte[] result = new byte[stride * height];
    for (int y = 0; y < height; y++) {
      for (int i = 0; i < stride; i++) {
        // The unsigned shift brings the wanted byte to the bottom, and the cast keeps only those 8
        // bits.
        result[y * stride + i] = (byte) (bits[y * words + i / 4] >>> (24 - 8 * (i % 4)));
      }
    }
    return result;
  }
}
