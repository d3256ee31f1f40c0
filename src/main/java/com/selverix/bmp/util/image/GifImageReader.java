/*
 * Parses a GIF stream up to its first image. It checks the signature, reads the logical screen
 * descriptor and the optional global color table, and walks past extension blocks, keeping only
 * the transparency index from a graphic control extension. It then reads the image descriptor and
 * optional local color table and joins the LZW data sub-blocks. The compressed bytes become an
 * IndexedImage with one byte per pixel, the chosen palette and an optional mask, and an
 * LzwCompressor attached to that image does the decoding. Two parallel paths do this, readFrom
 * over a TiffStreamReader and readStream over a plain InputStream; both share transparentIndex,
 * which each run resets before scanning extensions.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.SelverixIOException;
import com.selverix.d2e.util.ArrayCompare;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.compress.LzwCompressor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Only reading is implemented; parsing ends after the data of the first image descriptor, so later
 * frames of a multi-image file are not read.
 */
public class GifImageReader extends ImageHandler {
  /**
   * Six header bytes: the three signature bytes checked against SIGNATURE, then three version
   * characters such as 89a.
   */
  private static final int HEADER_LENGTH = 6;
  private static final int VERSION_LENGTH = 3;
  private static final int SIGNATURE_LENGTH = 3;
  private static final byte[] SIGNATURE = { 'G', 'I', 'F' };
  // palette index made transparent by the graphic control extension, or -1
  private int transparentIndex = -1;

  // Reads the header, the logical screen descriptor, the optional global color table,
  // the first image descriptor with its optional local color table and the LZW image data.
  @Override
  public void readFrom(TiffStreamReader tiffReader) throws SelverixIOException {
    try {
      byte[] header = tiffReader.readExact(HEADER_LENGTH, "file header");
      // Only the first three bytes are compared, so any version string is accepted.
      if (!ArrayCompare.equals(header, 0, SIGNATURE, 0, SIGNATURE_LENGTH)) {
        throw new IOException("Not a GIF file");
      }

      String version = new String(header, SIGNATURE_LENGTH, VERSION_LENGTH);
      ScreenDescriptor screenDescriptor = new ScreenDescriptor();
      screenDescriptor.readScreenDescriptor(tiffReader);
      // Provisional value from the color resolution field; it is replaced with 8 before the image
      // is built.
      bitDepth = screenDescriptor.getColorResolution();
      int canvasWidth = screenDescriptor.getCanvasWidth();
      int canvasHeight = screenDescriptor.getCanvasHeight();

      ColorPalette globalColorTable = null;
      ColorPalette localColorTable = null;
      if (screenDescriptor.hasGlobalColorTable()) {
        // The stored size is an exponent n giving 2^n entries of three bytes; a size field of 7
        // becomes n = 8 in ScreenDescriptor, so 256 entries and 768 bytes are read.
        byte[] gcTable = tiffReader.readExact((1 << screenDescriptor.getGlobalColorTableSize()) * 3, "gcTable");
        globalColorTable = new ColorPalette(gcTable);
      }

      ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

      // Sometimes after the global color table and before the local color table,
      // some bytes are written such as metadata comments etc.
      // Skip over them first.
      transparentIndex = -1;
      // Extensions (introducer 0x21) come before the image descriptor; skipExtension consumes each
      // whole, and if several graphic control extensions appear, the last one decides
      // transparentIndex.
      int b = tiffReader.readExact(1, "label")[0] & 0xff;
      while (b == 0x21) { // extension introducer
        skipExtension(tiffReader);
        b = tiffReader.readExact(1, "Image Separator")[0] & 0xff;
      }
      // A byte that is neither an extension introducer nor the separator 0x2c is discarded one at
      // a time; the separator itself is consumed here, which is why ImageDescriptor fills its
      // first byte by hand.
      while (b != 0x2c) { // skip to the Image Separator
        b = tiffReader.readExact(1, "Image Separator")[0] & 0xff;
      }

      ImageDescriptor imageDescriptor = new ImageDescriptor();
      imageDescriptor.readImageDescriptor(tiffReader);
      // Image dimensions come from the image descriptor, not the logical screen; the canvas size
      // and the left and top offsets play no part in the result.
      width = imageDescriptor.getWidth();
      height = imageDescriptor.getHeight();

      if (imageDescriptor.hasLocalColorTable()) {
        byte[] lcTable = tiffReader.readExact((1 << imageDescriptor.getLocalColorTableSize()) * 3, "lcTable");
        localColorTable = new ColorPalette(lcTable);
      }

      // now pointing at the image data
      // read the minimum LZW code size
      int minCodeSize = tiffReader.readExact(1, "minCodeSize")[0] & 0xff;
      // read the sub-blocks (length byte followed by length bytes of actual data)
      int blockSize;
      int numBlocks = 0;
      // Each sub-block appends its payload to imageStream; the zero-length terminator returns 0
      // and ends the loop, so imageStream holds the LZW code stream with the length bytes
      // stripped.
      while ((blockSize = readDataBlock(tiffReader, imageStream)) > 0) {
        numBlocks++;
      }
      // last sub-block should always have a length of zero,
      bitDepth = 8;
      byte[] outBuf = imageStream.toByteArray();
      // The buffer still holds compressed codes; IndexedImage receives it as is, and the
      // compressor added below turns it into pixel indices.
      imageData = new IndexedImage(width, height, bitDepth, outBuf);

      // A local color table takes precedence over the global one; with neither present the palette
      // is set to null.
      if (localColorTable == null) {
        ((IndexedImage)imageData).setPalette(globalColorTable);
      } else {
        ((IndexedImage)imageData).setPalette(localColorTable);
      }
      // Only a graphic control extension with its transparency flag set leaves a non-negative
      // index here.
      if (transparentIndex >= 0) {
        imageData.setMask(new ImageMaskSettings(transparentIndex));
      }

      boolean lsbFirst = true;
      // GIF packs variable-length codes from the low bit of each byte and widens them without the
      // early change used by TIFF LZW, hence the two settings below; the interlaced flag and
      // dimensions are handed to the compressor too.
      LzwCompressor lzw = new LzwCompressor(minCodeSize, imageDescriptor.interlaced, width, height);

      lzw.setLsbFirst(lsbFirst);
      lzw.setEarlyChange(false);
      lzw.setColumns(width);
      imageData.addCompressor(lzw);

    } catch (IOException e) {
      throw new SelverixIOException(e);
    }
  }

  /**
   * Same parse as readFrom but over a plain InputStream; an IOException from the parse is wrapped
   * in SelverixIOException.
   */
  @Override
  public void readStream(InputStream streamIn) throws SelverixIOException {
    try {
      decodeStream(streamIn);
    } catch (IOException e) {
      throw new SelverixIOException(e);
    }
  }

  private final void decodeStream(InputStream inputStream) throws IOException {
    byte[] header = new byte[HEADER_LENGTH];
    // readNBytes may return fewer bytes at end of stream, leaving the rest of header zero, so a
    // short stream fails the signature check.
    inputStream.readNBytes(header, 0, HEADER_LENGTH);
    if (!ArrayCompare.equals(header, 0, SIGNATURE, 0, SIGNATURE_LENGTH)) {
      throw new IOException("Not a GIF file");
    }

    String version = new String(header, SIGNATURE_LENGTH, VERSION_LENGTH);
    ScreenDescriptor screenDescriptor = new ScreenDescriptor();
    screenDescriptor.readScreenDescriptor(inputStream);
    bitDepth = screenDescriptor.getColorResolution();
    int canvasWidth = screenDescriptor.getCanvasWidth();
    int canvasHeight = screenDescriptor.getCanvasHeight();

    ColorPalette globalColorTable = null;
    ColorPalette localColorTable = null;
    if (screenDescriptor.hasGlobalColorTable()) {
      byte[] gcTable = inputStream.readNBytes((1 << screenDescriptor.getGlobalColorTableSize()) * 3);
      globalColorTable = new ColorPalette(gcTable);
    }

    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

    // Sometimes after the global color table and before the local color table,
    // some bytes are written such as metadata comments etc.
    // Skip over them first.
    transparentIndex = -1;
    // Unlike the later reads, this first read does not throw at end of stream; -1 falls into the
    // separator loop, where readRequiredByte raises the end-of-stream error.
    int b = inputStream.read();
    while (b == 0x21) { // extension introducer
      skipExtensionStream(inputStream);
      b = inputStream.read();
    }
    while (b != 0x2c) { // skip to the Image Separator
      b = readRequiredByte(inputStream, "Image Separator");
    }

    ImageDescriptor imageDescriptor = new ImageDescriptor();
    imageDescriptor.readImageDescriptor(inputStream);
    width = imageDescriptor.getWidth();
    height = imageDescriptor.getHeight();

    if (imageDescriptor.hasLocalColorTable()) {
      byte[] lcTable = inputStream.readNBytes((1 << imageDescriptor.getLocalColorTableSize()) * 3);
      localColorTable = new ColorPalette(lcTable);
    }

    // now pointing at the image data
    // read the minimum LZW code size
    int minCodeSize = inputStream.read();
    // read the sub-blocks (length byte followed by length bytes of actual data)
    int blockSize;
    int numBlocks = 0;
    while ((blockSize = readSubBlock(inputStream, imageStream)) > 0) {
      numBlocks++;
    }
    // last sub-block should always have a length of zero,
    bitDepth = 8;
    byte[] outBuf = imageStream.toByteArray();
    imageData = new IndexedImage(width, height, bitDepth, outBuf);

    if (localColorTable == null) {
      ((IndexedImage)imageData).setPalette(globalColorTable);
    } else {
      ((IndexedImage)imageData).setPalette(localColorTable);
    }
    if (transparentIndex >= 0) {
      imageData.setMask(new ImageMaskSettings(transparentIndex));
    }

    boolean lsbFirst = true;
    LzwCompressor lzw = new LzwCompressor(minCodeSize, imageDescriptor.interlaced, width, height);

    lzw.setLsbFirst(lsbFirst);
    lzw.setEarlyChange(false);
    lzw.setColumns(width);
    imageData.addCompressor(lzw);
  }

  /**
   * Holds the seven-byte logical screen descriptor that follows the header: width, height, a
   * packed flags byte, background index and aspect ratio.
   */
  private class ScreenDescriptor {
    private static final int LENGTH = 7;
    private static final int WIDTH_OFFSET = 0;
    private static final int HEIGHT_OFFSET = 2;
    private static final int FLAGS_OFFSET = 4;
    private static final int BACKGROUND_OFFSET = 5;
    private static final int ASPECT_OFFSET = 6;

    // properties
    private int canvasWidth;
    private int canvasHeight;
    private boolean hasGlobalColorTable;
    private int colorResolution;
    private boolean sorted;
    private int globalColorTableSize;
    private int backgroundColorIndex;
    private int pixelAspectRatio;

    private final void readScreenDescriptor(InputStream inputStream) throws IOException {
      byte[] buf = new byte[LENGTH];

      inputStream.readNBytes(buf, 0, LENGTH);

      // Little-endian fields, so bytes 0x40 0x01 give 0x0140 = 320.
      canvasWidth = readLittleEndianShort(buf, WIDTH_OFFSET);
      canvasHeight = readLittleEndianShort(buf, HEIGHT_OFFSET);

      hasGlobalColorTable = (buf[FLAGS_OFFSET] & 0x80) != 0;
      // Bits 4 to 6 of flags plus one; the mask drops the sign bits left by shifting a byte, so a
      // flags byte of 0xF7 yields 7 + 1 = 8.
      colorResolution = ((buf[FLAGS_OFFSET] >> 4) & 0x7) + 1;
      sorted = (buf[FLAGS_OFFSET] & 0x08) != 0;
      if (hasGlobalColorTable) {
        // Low three bits plus one, kept as an exponent; the caller reads 1 << size entries, so a
        // field of 0 gives 2 entries.
        globalColorTableSize = (buf[FLAGS_OFFSET] & 0x7) + 1;
      }

      backgroundColorIndex = buf[BACKGROUND_OFFSET];
      pixelAspectRatio = buf[ASPECT_OFFSET];
    }

    /**
     * Same decoding as the InputStream version, reading through readExact instead.
     */
    private final void readScreenDescriptor(TiffStreamReader tiffStreamReader) throws IOException, SelverixIOException {
      byte[] buf = tiffStreamReader.readExact(LENGTH, "screen sescriptor");

      canvasWidth = readLittleEndianShort(buf, WIDTH_OFFSET);
      canvasHeight = readLittleEndianShort(buf, HEIGHT_OFFSET);

      hasGlobalColorTable = (buf[FLAGS_OFFSET] & 0x80) != 0;
      colorResolution = ((buf[FLAGS_OFFSET] >> 4) & 0x7) + 1;
      sorted = (buf[FLAGS_OFFSET] & 0x08) != 0;
      if (hasGlobalColorTable) {
        globalColorTableSize = (buf[FLAGS_OFFSET] & 0x7) + 1;
      }

      backgroundColorIndex = buf[BACKGROUND_OFFSET];
      pixelAspectRatio = buf[ASPECT_OFFSET];
    }

    private final int getCanvasWidth() {
      return canvasWidth;
    }

    private final int getCanvasHeight() {
      return canvasHeight;
    }

    private final boolean hasGlobalColorTable() {
      return hasGlobalColorTable;
    }

    private final int getColorResolution() {
      return colorResolution;
    }

    private final int getGlobalColorTableSize() {
      return globalColorTableSize;
    }

    private final boolean isSorted() {
      return sorted;
    }

    private final int getPixelAspectRatio() {
      return pixelAspectRatio;
    }

    private final int getBackgroundColorIndex() {
      return backgroundColorIndex;
    }
  }

  /**
   * Holds the ten-byte image descriptor, whose offsets count the separator byte at index 0.
   */
  private class ImageDescriptor {
    private static final int LENGTH = 10;
    private static final int LEFT_OFFSET = 1;
    private static final int TOP_OFFSET = 3;
    private static final int WIDTH_OFFSET = 5;
    private static final int HEIGHT_OFFSET = 7;
    private static final int FLAGS_OFFSET = 9;

    // properties
    private int left;
    private int top;
    private int width;
    private int height;

    private boolean hasLocalColorTable;
    private boolean interlaced;
    private boolean sorted;
    private int localColorTableSize;

    private final void readImageDescriptor(InputStream inputStream) throws IOException {
      byte[] buf = new byte[LENGTH];

      // first byte is the Image Separator indicating a new image
      buf[0] = 0x2c;
      // The caller has already consumed the separator, so only the nine remaining bytes are read,
      // from index 1 on, keeping the offsets aligned.
      inputStream.readNBytes(buf, 1, LENGTH - 1);

      left = readLittleEndianShort(buf, LEFT_OFFSET);
      top = readLittleEndianShort(buf, TOP_OFFSET);
      width = readLittleEndianShort(buf, WIDTH_OFFSET);
      height = readLittleEndianShort(buf, HEIGHT_OFFSET);

      hasLocalColorTable = (buf[FLAGS_OFFSET] & 0x80) != 0;
      // Flag bit 0x80 marks a local color table, 0x40 interlacing and 0x20 sorted order; the table
      // size uses the same exponent rule as the global table.
      interlaced = (buf[FLAGS_OFFSET] & 0x40) != 0;
      sorted = (buf[FLAGS_OFFSET] & 0x20) != 0;
      if (hasLocalColorTable) {
        localColorTableSize = (buf[FLAGS_OFFSET] & 0x7) + 1;
      }
    }

    private final void readImageDescriptor(TiffStreamReader tiffStreamReader) throws IOException, SelverixIOException {
      byte[] buf = new byte[LENGTH];

      // first byte is the Image Separator indicating a new image
      buf[0] = 0x2c;
      // readExact supplies exactly nine bytes, copied after the separator placeholder.
      System.arraycopy(tiffStreamReader.readExact(LENGTH-1, "imageDescriptor"), 0, buf, 1, LENGTH - 1);

      left = readLittleEndianShort(buf, LEFT_OFFSET);
      top = readLittleEndianShort(buf, TOP_OFFSET);
      width = readLittleEndianShort(buf, WIDTH_OFFSET);
      height = readLittleEndianShort(buf, HEIGHT_OFFSET);

      hasLocalColorTable = (buf[FLAGS_OFFSET] & 0x80) != 0;
      interlaced = (buf[FLAGS_OFFSET] & 0x40) != 0;
      sorted = (buf[FLAGS_OFFSET] & 0x20) != 0;
      if (hasLocalColorTable) {
        localColorTableSize = (buf[FLAGS_OFFSET] & 0x7) + 1;
      }
    }

    private final int getLeft() {
      return left;
    }

    private final int getTop() {
      return top;
    }

    private final int getWidth() {
      return width;
    }

    private final int getHeight() {
      return height;
    }

    private final boolean hasLocalColorTable() {
      return hasLocalColorTable;
    }

    private final int getLocalColorTableSize() {
      return localColorTableSize;
    }

    private final boolean isSorted() {
      return sorted;
    }

    private final boolean isInterlaced() {
      return interlaced;
    }
  }

  @Override
  public void writeStream(OutputStream outputStream) throws SelverixIOException {
  }

  @Override
  protected void parseImage() throws IOException {
  }

  /**
   * Combines two bytes low byte first; masking each with 0xff stops sign extension, so 0xFF 0x00
   * gives 255 rather than a negative value.
   */
  private final int readLittleEndianShort(byte[] buf, int offset) {
    return ((buf[offset + 1] & 0xff) << 8) | (buf[offset] & 0xff);
  }

  /**
   * Mirrors the bit order of a byte, so 0x01 becomes 0x80 and 0x06 becomes 0x60.
   */
  private final byte reverseBits(byte b) {
    byte result = 0;

    if ((b & 0x80) != 0) {
      result |= 0x01;
    }
    if ((b & 0x40) != 0) {
      result |= 0x02;
    }
    if ((b & 0x20) != 0) {
      result |= 0x04;
    }
    if ((b & 0x10) != 0) {
      result |= 0x08;
    }
    if ((b & 0x08) != 0) {
      result |= 0x10;
    }
    if ((b & 0x04) != 0) {
      result |= 0x20;
    }
    if ((b & 0x02) != 0) {
      result |= 0x40;
    }
    if ((b & 0x01) != 0) {
      result |= 0x80;
    }
    return result;
  }

  /**
   * Reads one sub-block: a length byte from 0 to 255, then that many bytes; a zero length marks
   * the terminator and writes nothing.
   */
  private final int readSubBlock(InputStream inputStream, ByteArrayOutputStream imageStream) throws IOException {
    int blockSize;

    blockSize = readRequiredByte(inputStream, "image blockSize");
    if (blockSize == 0) {
      return 0;
    }
    // readNBytes may return fewer bytes at end of stream; whatever was read is appended.
    imageStream.write(inputStream.readNBytes(blockSize));
    return blockSize;
  }

  private final int readDataBlock(TiffStreamReader tiffStreamReader, ByteArrayOutputStream imageStream) throws IOException, SelverixIOException {
    int blockSize;

    blockSize = tiffStreamReader.readExact(1, "image blockSize")[0] & 0xff;
    if (blockSize == 0) {
      return blockSize;
    }
    imageStream.write(tiffStreamReader.readExact(blockSize, "image sub-block"));
    return blockSize;
  }

  /**
   * Called after the 0x21 introducer has been consumed; reads the label and consumes the rest of
   * the extension, so the next byte read follows its terminator.
   */
  private final void skipExtension(TiffStreamReader tiffStreamReader) throws IOException, SelverixIOException {
    int label;
    int size;

    label = tiffStreamReader.readExact(1, "handleExtension 1")[0] & 0xff;

    switch(label) {
      case 0xf9: // Graphic Control Extension
        // The six bytes are the block size, packed flags, two-byte delay, transparent color index
        // and the zero terminator, so this label needs no sub-block loop.
        byte[] theBlock = tiffStreamReader.readExact(6, "handleExtension: fields");
        byte flags = theBlock[1];
        int delayTime = readLittleEndianShort(theBlock, 2);
        // Flag bit 0 turns transparency on; when it is clear, any index set by an earlier
        // extension is cleared.
        transparentIndex = (flags & 1) != 0 ? theBlock[4] & 0xff : -1;
        break;
      default:  // Plain Text, Comment, Application or unknown extension: skip its sub-blocks
        // Other extensions are consumed as length-prefixed sub-blocks until a zero length byte.
        while ((size = tiffStreamReader.readExact(1, "handleExtension 2")[0] & 0xff) != 0) {
          tiffStreamReader.readExact(size, "handleExtension 3");
        }
        break;
    }
  }

  /**
   * Stream counterpart of skipExtension with the same block layout.
   */
  private final void skipExtensionStream(InputStream inputStream) throws IOException {
    int label;
    int size;

    label = inputStream.read();

    switch(label) {
      case 0xf9: // Graphic Control Extension
        byte[] block = new byte[6];
        inputStream.readNBytes(block, 0, block.length);  /* get extension fields */
        byte flags = block[1];
        int delayTime = readLittleEndianShort(block, 2);
        transparentIndex = (flags & 1) != 0 ? block[4] & 0xff : -1;
        break;
      default:  // Plain Text, Comment, Application or unknown extension: skip its sub-blocks
        while ((size = readRequiredByte(inputStream, "handleExtension 2")) != 0) {
          // skipNBytes throws EOFException if the stream ends inside a sub-block.
          inputStream.skipNBytes(size);
        }
        break;
    }
  }

  /**
   * Turns the -1 end-of-stream result of read into an IOException naming what was expected, so
   * callers get a byte from 0 to 255 or an exception.
   */
  private final int readRequiredByte(InputStream inputStream, String what) throws IOException {
    int value = inputStream.read();
    if (value < 0) {
      throw new IOException("Unexpected end of stream reading " + what);
    }
    return value;
  }

  // test entry point: reads a GIF file, prints its size and writes it as BMP
  public static void main(String args[]) {
    // Without a file argument the process exits with status 1.
    if (args.length < 1) {
      System.exit(1);
    }
    GifImageReader gifImageReader = new GifImageReader();
    try {
      gifImageReader.loadFile(args[0]);
      BaseImage baseImp = gifImageReader.getImageData();
      System.out.println("Width = " + baseImp.getCols());
      System.out.println("Height = " + baseImp.getRows());
      // The decoded image is handed to BmpImage and written to a fixed output path.
      try (FileOutputStream os = new FileOutputStream("c:\\test.bmp")) {
        BmpImage bmp = new BmpImage();
        bmp.setImageData(gifImageReader.getImageData());
        bmp.writeStream(os);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
