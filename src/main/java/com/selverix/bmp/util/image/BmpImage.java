package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.SelverixIOException;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Reads and writes BMP images.
 * 
 * BMP data may be stored in many bit depths (1, 4, 8, 16, 24 and 32 bit),
 * uncompressed, run-length encoded or with bit field masks. Whatever the
 * source layout, the image is decoded into one of the image types used
 * by the rest of the image classes.
 */
public class BmpImage extends ImageHandler {
	/**
	 * FILE_SIZE_FIELD and PIXEL_OFFSET_FIELD are offsets within the 14-byte file header. The
	 * fields from WIDTH_FIELD on are offsets within the info header, which starts at byte 14.
	 */
	private static final int FILE_HEADER_LENGTH = 14;     // File header size
	private static final int FILE_SIZE_FIELD = 2;         // File size
	private static final int PIXEL_OFFSET_FIELD = 10;     // Bytes from start of file to where pixels occur
	private static final int INFO_HEADER_START = 14;      // Offset of the info header in the file
	private static final int WIDTH_FIELD = 4;             // Width of pictures
	private static final int HEIGHT_FIELD = 8;            // Height of pictures
	private static final int PLANES_FIELD = 12;           // Planes (almost always 1)
	private static final int BITS_PER_PIXEL_FIELD = 14;   // Bits per pixel
	private static final int COMPRESSION_FIELD = 16;      // Compression (0 -> no compression)
	private static final int IMAGE_SIZE_FIELD = 20;       // Compressed image size
	private static final int X_RESOLUTION_FIELD = 24;     // Horizontal resolution
	private static final int Y_RESOLUTION_FIELD = 28;     // Vertical resolution
	private static final int COLORS_USED_FIELD = 32;      // Colors used (0 -> value unknown)
	private static final int IMPORTANT_COLORS_FIELD = 36; // Important colors
	// Compression types
	private static final int COMPRESSION_NONE = 0;
	private static final int COMPRESSION_RLE8 = 1;
	private static final int COMPRESSION_RLE4 = 2;
	private static final int COMPRESSION_BITFIELDS = 3;
	private int fileSize;
	private int fileHeaderSize;
	private int infoHeaderSize;
	private byte[] infoHeader;
	
	
	/**
	 * Creates an empty BmpImage object.
	 */
	public BmpImage() {		
		super.format = ImageHandler.BITMAP_FORMAT;
		
		return;
	}
	
	
	/**
	 * Reads a BMP image from the given stream.
	 * 
	 * @param aImage stream which contains the image being represented
	 */
	@Override
	public void readStream(InputStream aImage) throws SelverixIOException {
		// The info header starts right after the file header, so the file header size equals this
		// offset.
		fileHeaderSize = INFO_HEADER_START;
		byte[] header = new byte[fileHeaderSize];
		
		try {
			aImage.readNBytes(header, 0, header.length);
			fileSize = readInt(header, FILE_SIZE_FIELD);
			byte[] rest = aImage.readAllBytes();
			
			// fileSize includes the 14 header bytes already read, so the remainder must hold at
			// least fileSize - 14 bytes.
			if (fileSize - header.length > rest.length) {
				// Assume the file is corrupt if not all of its data
				// is there.
				throw new IOException("File seems corrupted");
			}
			// Later reads come from this in-memory copy of the rest of the input.
			aImage = new ByteArrayInputStream(rest);
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		// Offset to the pixel data
		int pixelOffset = readInt(header, PIXEL_OFFSET_FIELD);		
		byte[] sizeBytes = new byte[4];
		
		try {
			aImage.readNBytes(sizeBytes, 0, sizeBytes.length);
			infoHeaderSize = readInt(sizeBytes, 0);
			
			// The size must at least cover its own 4 bytes. The 300 MiB ceiling (314,572,800
			// bytes) bounds the allocation below.
			if (infoHeaderSize < sizeBytes.length || infoHeaderSize > 300 * 1048576) {
				throw new IOException("BMP claims its length is " + infoHeaderSize + " which does not appear to be valid.  Probably not a BMP input.");
			}
			
			infoHeader = new byte[infoHeaderSize];
			// The size bytes stay at the start of infoHeader so offsets such as WIDTH_FIELD count
			// from the first byte of the info header.
			System.arraycopy(sizeBytes, 0, infoHeader, 0, sizeBytes.length);
			aImage.readNBytes(infoHeader, sizeBytes.length, infoHeaderSize - sizeBytes.length);
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		super.width = readInt(infoHeader, WIDTH_FIELD);
		super.height = readInt(infoHeader, HEIGHT_FIELD);
		
		// A negative height means the rows are already stored top-down
		boolean isDown = true;
		
		if (super.height < 0) {
			super.height *= -1;
			isDown = false;
		}
		
		int planes = readShort(infoHeader, PLANES_FIELD);
		int bitsPerPixel = readShort(infoHeader, BITS_PER_PIXEL_FIELD);
		int compression = readInt(infoHeader, COMPRESSION_FIELD);
		int compressionSize = readInt(infoHeader, IMAGE_SIZE_FIELD);
		// The header gives pixels per metre, and multiplying by 0.0254 gives dots per inch, so
		// 3780 becomes 96. Zero or negative results fall back to 96 below.
		super.resolutionX = (int)(readInt(infoHeader, X_RESOLUTION_FIELD) * 0.0254);
		super.resolutionY = (int)(readInt(infoHeader, Y_RESOLUTION_FIELD) * 0.0254);
		
		if (super.resolutionX <= 0) {
			super.resolutionX = 96;
		}
		
		if (super.resolutionY <= 0) {
			super.resolutionY = 96;
		}
		
		int colorsUsed = readInt(infoHeader, COLORS_USED_FIELD);
		super.bitDepth = bitsPerPixel;
		
		try {
			// Decode according to the bit depth: 1, 4, 8, 16, 24 or 32 bit.
			// The 1-bit reader already stores its rows top-down.
			switch(bitsPerPixel) {
				case 1:
					super.imageData = read1Bit(aImage, colorsUsed, isDown);
					// read1Bit already returns the top row first, so clearing isDown stops a
					// second flip.
					isDown = false;
					break;
				case 4:
					super.imageData = read4Bit(aImage, colorsUsed, compression);
					break;
				case 8:
					super.imageData = read8Bit(aImage, colorsUsed, compression);
					break;
				case 16:
					super.imageData = read16Bit(aImage, colorsUsed, compression);
					break;
				case 24:
					super.imageData = read24Bit(aImage, colorsUsed, compression);
					break;
				case 32:
					super.imageData = read32Bit(aImage, colorsUsed, compression);
					break;
			}
			
			// Files with a positive height store the bottom row first, and one flip here puts the
			// top row first. A bit depth outside the switch leaves imageData as it was.
			if (super.imageData != null && isDown) {
				super.imageData = super.imageData.getFlipped(BaseImage.FLIP_VERTICAL);
			}
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		return;
	}

	/**
	 * Reads a BMP image from the given reader.
	 */
	@Override
	public void readFrom(TiffStreamReader aReader) throws SelverixIOException {
		
		fileHeaderSize = INFO_HEADER_START;
		byte[] header;
		
		try {
			header = aReader.readExact(fileHeaderSize, "file header");
			
			fileSize = readInt(header, FILE_SIZE_FIELD);
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		// Offset to the pixel data
		int pixelOffset = readInt(header, PIXEL_OFFSET_FIELD);		
		int sizeLength = 4;
		byte[] sizeBytes = null;
		
		try {
			sizeBytes = aReader.readExact(sizeLength, "sizeBytes");
			infoHeaderSize = readInt(sizeBytes, 0);
			
			if (infoHeaderSize < sizeLength || infoHeaderSize > 300 * 1048576) {
				throw new IOException("BMP claims its length is " + infoHeaderSize + " which does not appear to be valid.  Probably not a BMP input.");
			}
			
			infoHeader = new byte[infoHeaderSize];
			System.arraycopy(sizeBytes, 0, infoHeader, 0, sizeBytes.length);
			
			byte[] buff = aReader.readExact(infoHeaderSize - sizeLength, "infoHeader");
			System.arraycopy(buff, 0, infoHeader, sizeLength, buff.length);
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		super.width = readInt(infoHeader, WIDTH_FIELD);
		super.height = readInt(infoHeader, HEIGHT_FIELD);
		
		// A negative height means the rows are already stored top-down
		boolean isDown = true;
		
		if (super.height < 0) {
			super.height *= -1;
			isDown = false;
		}
		
		int planes = readShort(infoHeader, PLANES_FIELD);
		int bitsPerPixel = readShort(infoHeader, BITS_PER_PIXEL_FIELD);
		int compression = readInt(infoHeader, COMPRESSION_FIELD);
		int compressionSize = readInt(infoHeader, IMAGE_SIZE_FIELD);
		super.resolutionX = (int)(readInt(infoHeader, X_RESOLUTION_FIELD) * 0.0254);
		super.resolutionY = (int)(readInt(infoHeader, Y_RESOLUTION_FIELD) * 0.0254);
		
		if (super.resolutionX <= 0) {
			super.resolutionX = 96;
		}
		
		if (super.resolutionY <= 0) {
			super.resolutionY = 96;
		}
		
		int colorsUsed = readInt(infoHeader, COLORS_USED_FIELD);
		super.bitDepth = bitsPerPixel;
		
		try {
			// Decode according to the bit depth: 1, 4, 8, 16, 24 or 32 bit.
			// The 1-bit reader already stores its rows top-down.
			switch(bitsPerPixel) {
				case 1:
					super.imageData = read1Bit(aReader, colorsUsed, isDown);
					isDown = false;
					break;
				case 4:
					super.imageData = read4Bit(aReader, colorsUsed, compression);
					break;
				case 8:
					super.imageData = read8Bit(aReader, colorsUsed, compression);
					break;
				case 16:
					super.imageData = read16Bit(aReader, colorsUsed, compression);
					break;
				case 24:
					super.imageData = read24Bit(aReader, colorsUsed, compression);
					break;
				case 32:
					super.imageData = read32Bit(aReader, colorsUsed, compression);
					break;
			}
			
			if (super.imageData != null && isDown) {
				super.imageData = super.imageData.getFlipped(BaseImage.FLIP_VERTICAL);
			}
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		return;
		
	}	
	
	/**
	 * Decodes a 1-bit image, with rows coming out top first. With no color count it returns an
	 * InvertibleImage built from the two-entry palette. Otherwise it returns an IndexedImage with
	 * a palette of aColorsUsed entries.
	 */
	private final BaseImage read1Bit(InputStream aIn, int aColorsUsed, boolean aIsDown) throws IOException {
		final int BIT_COUNT = 1;

		final int BITPACK = 32;
		
		BaseImage img = null;
		byte[] allRgbs = null;
		
		if (aColorsUsed == 0) {
			// Read all the colors
			allRgbs = new byte[BIT_COUNT << 3];
			aIn.readNBytes(allRgbs, 0, allRgbs.length);
		} else {
			allRgbs = new byte[aColorsUsed << 2];
			aIn.readNBytes(allRgbs, 0, allRgbs.length);
		}
		
		// Rows are padded to 32 bits. Width 10 gives rbytes 4, of which only dbytes 2 carry
		// pixels.
		int rbytes = (((super.width + BITPACK - 1) / BITPACK) << 5) / 8;
		int dbytes = (super.width + 7) / 8;
		byte[] rbuff = new byte[rbytes];
		byte[] dbuff1 = new byte[dbytes * super.height];
		byte[] dbuff2 = new byte[dbytes * super.height];
		int offset1 = dbuff1.length - dbytes;
		// This keeps only the leftmost width % 8 bits of the last byte, so width 10 gives 0xC0.
		// When the width is a multiple of 8 the shift is by 8 and the cast would give 0, hence the
		// override below.
		byte lastMask = (byte)(0xFF << (8 - (super.width % 8)));
		
		if (super.width % 8 == 0) {
			lastMask = (byte)0xFF;
		}
			
		for (int j = 0; j < super.height; j++) {
			aIn.readNBytes(rbuff, 0, rbuff.length);
			// File row j lands at j for bottom-up data or at height-1-j for top-down data. The
			// reverse copy below then always puts the top row first, which is why the caller
			// clears isDown.
			System.arraycopy(rbuff, 0, dbuff1, (aIsDown ? j : super.height - 1 - j) * dbytes, dbytes);
		}
				
		int offset2 = 0;
				
		// Rows are copied from last to first, and the loop ends after offset1 reaches 0.
		while (offset1 >= 0) {
			System.arraycopy(dbuff1, offset1, dbuff2, offset2, dbytes);
			
			// Turn off any bits in the last byte of the row that fall
			// outside of the image.
			dbuff2[offset2 + dbytes - 1] &= lastMask;
			offset1 -= dbytes;
			offset2 += dbytes;
		}
	
		dbuff1 = null;
		
		if (aColorsUsed == 0) {
			InvertibleImage oneBit = new InvertibleImage(super.width, super.height, dbuff2, true);
			// the two palette entries are the colours of the 0 and 1 bits
			oneBit.setZeroColor(new RgbColor(allRgbs[2], allRgbs[1], allRgbs[0]));
			oneBit.setOneColor(new RgbColor(allRgbs[6], allRgbs[5], allRgbs[4]));
			img = oneBit;
		} else {
			img = new IndexedImage(super.width, super.height, BIT_COUNT, dbuff2);
			
			// Create a color palette for the images with indexed color models
			// and will set the palette to be used...
			ColorPalette palette = new ColorPalette(aColorsUsed);
			RgbColor rgb = null;
			
			for (int i = 0; i < aColorsUsed; i++) {
				final int rgbStart = i << 2;
				rgb = new RgbColor(
					allRgbs[rgbStart + 2], 
					allRgbs[rgbStart + 1], 
					allRgbs[rgbStart]
				);
				palette.setColor(i, rgb);
			}
			
			((IndexedImage)(img)).setPalette(palette);
		}
		
		return img;
	}
	
	/**
	 * Decodes a 4-bit image into an IndexedImage, either packed or run-length encoded. Rows stay
	 * in file order, and the caller flips them.
	 */
	private final BaseImage read4Bit(InputStream aIn, int aColorsUsed, int aCompression) throws IOException {
		final int BIT_COUNT = 4; byte[] allRgbs = null;
		
		allRgbs = new byte[aColorsUsed << 2];
		
		if (aColorsUsed == 0) {
			// No color count given: read the full palette for this bit depth.
			aColorsUsed = (1 << BIT_COUNT);
			allRgbs = new byte[aColorsUsed << 2];
			aIn.readNBytes(allRgbs, 0, allRgbs.length);
		} else {
			aIn.readNBytes(allRgbs, 0, allRgbs.length);
		}
		
		ColorPalette palette = new ColorPalette(aColorsUsed);
		RgbColor color = null;
		
		for (int i = 0; i < aColorsUsed; i++) {
			final int rgbStart = i << 2;
			color = new RgbColor(
				allRgbs[rgbStart + 2],
				allRgbs[rgbStart + 1],
				allRgbs[rgbStart]
			);
			
			palette.setColor(i, color);
		}
		
		int rbytes = 0;
		
		// Rows are padded to 4 bytes. A width that is a multiple of 8 already fills whole words.
		// Otherwise width 5 needs 3 bytes and reads 4, and width 9 needs 5 bytes and reads 8.
		if (super.width % 8 == 0) {
			rbytes = super.width / 2;
		} else {
			rbytes = (((super.width + 7) / 8) << 2);
		}
		
		byte[] rbuff = new byte[rbytes];
		IndexedImage indexedImg = null;
		
		// Compression 0 means uncompressed rows; anything else is decoded
		// as run-length encoded data.
		if (aCompression == COMPRESSION_NONE) {
			// Two pixels go in each byte, so width 5 gives 3 bytes per row.
			int dbytes = (super.width + 1) / 2;
			byte[] dbuff = new byte[dbytes * super.height];
			
			// Read each row and pack it without the row padding
			for (int j = 0; j < super.height; j++) {
				aIn.readNBytes(rbuff, 0, rbuff.length);
				System.arraycopy(rbuff, 0, dbuff, j * dbytes, dbytes);
			}
				
			indexedImg = new IndexedImage(super.width, super.height, BIT_COUNT, dbuff);
		} else {
			// Run-length encoded data, decoded into one byte per pixel.
			byte[] dbuff = new byte[fileSize - fileHeaderSize - infoHeaderSize - allRgbs.length];
			aIn.readNBytes(dbuff, 0, dbuff.length);
			byte[] dbuffImg = new byte[super.width * super.height];
			int k = 0, l = 0;

			for (int j = 0; j < dbuff.length; j++) {
				// Consecutive bytes are laid out as length byte, color byte, length byte, color byte, etc.
				// If the length byte is zero, then we have a special escape sequence...
				// The escape sequence is one of the following:
				// 1) 00 00 - signal end of scan line
				// 2) 00 01 - marks end of the input
				// 3) 00 02 xx yy - moves the current position by (x, y)
				// 4) 00 nn - an absolute run of nn pixels follows, two pixels per byte,
				// padded on to word boundaries.
				if (dbuff[j] == 0) {
					// The byte after a zero selects the escape. Any other value, including those
					// that are negative as a signed byte, is taken as an absolute run.
					switch(dbuff[++j]) {
						case 0:
							// 00 00 aka the 'end of line' escape sequence
							l = 0;
							k++;
							break;
						case 1:
							// 00 01 aka the 'end of bitmap' escape sequence
							j = dbuff.length;
							break;
						case 2:
							// 00 02 aka the 'move current position'
							l += dbuff[++j];
							k += dbuff[++j];
							break;
						default:
						{
							// The byte after the 0x00 is the number of pixels that follow
							int count = dbuff[j] & 0xFF;
							int dbuffpos = k * super.width + l;
							
							for (int m = 0; m < count; m++) {	
								// m is incremented twice per pass, so it is even here and m / 2
								// picks the data byte. The high nibble is the earlier pixel.
								byte value = dbuff[j + 1 + (m / 2)];
								dbuffImg[dbuffpos++] = (byte)((value & 0x00F0) >> 4);
								
								if (++m < count) {
									dbuffImg[dbuffpos++] = (byte)(value & 0x000F);
								}
							}
								
							// In addition to updating the position of the cursor, we need to
							// ensure that the padding byte is skipped.
							l += count;
							int nb = (count + 1) / 2;
							// Absolute runs pack two pixels per byte and are padded to an even
							// byte count. For count 5 the data takes nb = 3 bytes plus one pad
							// byte, so j moves 4 and the loop's own increment lands on the next
							// command.
							j += nb + (nb & 1);
							
							break;
						} 
					}
				} else {
					// Encoded run
					int count = dbuff[j] & 0xFF;
					int dbuffpos = k * super.width + l;
					
					// The bounds check drops pixels that would land past the end of the image
					// instead of raising an error.
					for (int m = 0; m < count && dbuffpos < dbuffImg.length; m++) {
						dbuffImg[dbuffpos++] = (byte)((dbuff[j + 1] & 0x00F0) >> 4);
						
						if (++m < count && dbuffpos < dbuffImg.length) {
							dbuffImg[dbuffpos++] = (byte)(dbuff[j + 1] & 0x000F);
						}
					}
					
					// Move cursor position to be accurate...
					l += count;
					j++;
				}
			}
				
			// Create the indexed image after looping/copying the data back
			indexedImg = new IndexedImage(super.width, super.height, 8, dbuffImg);
		}
		
		indexedImg.setPalette(palette);
		
		return indexedImg;
	}
	
	/**
	 * Decodes an 8-bit image into an IndexedImage with one byte per pixel. A missing color count
	 * means a full 256-entry palette.
	 */
	private final BaseImage read8Bit(InputStream aIn, int aColorsUsed, int aCompression) throws IOException {
		final int BIT_COUNT = 8; byte[] allRgbs = null;
		
		allRgbs = new byte[aColorsUsed << 2];
		
		if (aColorsUsed == 0) {
			// No color count given: read the full palette for this bit depth.
			aColorsUsed = (1 << BIT_COUNT);
			allRgbs = new byte[aColorsUsed << 2];
			aIn.readNBytes(allRgbs, 0, allRgbs.length);
		} else {
			aIn.readNBytes(allRgbs, 0, allRgbs.length);
		}
		
		ColorPalette palette = new ColorPalette(aColorsUsed);
		RgbColor color = null;
		
		for (int i = 0; i < aColorsUsed; i++) {
			final int rgbStart = i << 2;
			color = new RgbColor(
				allRgbs[rgbStart + 2],
				allRgbs[rgbStart + 1],
				allRgbs[rgbStart]
			);
			
			palette.setColor(i, color);
		}
		
		int rbytes = 0;
		
		// Width 5 gives rows of 8 bytes, of which only the first 5 are kept.
		if (super.width % 4 == 0) {
			rbytes = super.width;
		} else {
			rbytes = (((super.width + 3) / 4) << 2);
		}
		
		byte[] rbuff = new byte[rbytes];
		byte[] dbuff = new byte[super.width * super.height];
		
		// Compression 0 means uncompressed rows; anything else is decoded
		// as run-length encoded data.
		if (aCompression == COMPRESSION_NONE) {
			for (int j = 0; j < super.height; j++) {
				aIn.readNBytes(rbuff, 0, rbuff.length);
				System.arraycopy(rbuff, 0, dbuff, j * super.width, super.width);
			}
		} else {
			int k = 0;
			int l = 0;
			
			byte[] dbuffRLE = new byte[fileSize - fileHeaderSize - infoHeaderSize - allRgbs.length];
			aIn.readNBytes(dbuffRLE, 0, dbuffRLE.length);
			
			for (int j = 0; j < dbuffRLE.length; j++) {
				// Consecutive bytes are laid out as length byte, color byte, length byte, color byte, etc.
				// If the length byte is zero, then we have a special escape sequence...
				// The escape sequence is one of the following:
				// 1) 00 00 - signal end of scan line
				// 2) 00 01 - marks end of the input
				// 3) 00 02 xx yy - moves the current position by (x, y)
				// 4) 00 nn - an absolute run of nn pixels follows, padded on to
				// word boundaries.
				if (dbuffRLE[j] == 0) {
					switch(dbuffRLE[++j]) {
						case 0:
							// 00 00 aka the 'end of line' escape sequence
							l = 0;
							k++;
							break;
						case 1:
							// 00 01 aka the 'end of bitmap' escape sequence
							j = dbuffRLE.length;
							break;
						case 2:
							// 00 02 aka the 'move current position'
							l += dbuffRLE[++j];
							k += dbuffRLE[++j];
							break;
						default:
							// The byte after the 0x00 is the number of pixels that follow
							int absRunLen = dbuffRLE[j] & 0xFF;
														
							// Raw indices are copied straight from the stream to the cursor
							// position k * width + l.
							System.arraycopy(dbuffRLE, j + 1, dbuff, k * super.width + l, absRunLen);
							
							// In addition to updating the position of the cursor, we need to
							// ensure that the padding byte is skipped.
							l += absRunLen;
							j += absRunLen;
							
							// Absolute runs are padded to an even length. For absRunLen 3 the data
							// sits at j+1..j+3, the pad at j+4, and the next command at j+5 after
							// the loop's increment.
							if (absRunLen % 2 != 0) {
								j++;
							}
							
							break;
					}
				} else {
					// Encoded run
					int relRunLen = dbuffRLE[j] & 0xFF;
										
					// Repeat the following byte relRunLen times
					int index = k * super.width + l;
					
					// The single color byte after the count is repeated, and j++ below skips that
					// byte.
					for (int m = 0; m < relRunLen; m++) {
						dbuff[index++] = dbuffRLE[j + 1];
					}
					
					// Move cursor position to be accurate...
					l += relRunLen;
					j++;
				}
			}
		}
			
		IndexedImage img = new IndexedImage(super.width, super.height, 8, dbuff);
		img.setPalette(palette);
		
		return img;
	}

	/**
	 * Decodes 16-bit pixels into red, green, blue bytes using the 555 masks or the bit field
	 * masks.
	 */
	private final BaseImage read16Bit(InputStream aIn, int aColorsUsed, int aCompression) throws IOException {
		
		// A palette may still be present here, and it is read only to step past it.
		if (aColorsUsed != 0) {
			byte[] allRGBs = new byte[aColorsUsed << 2];
			aIn.readNBytes(allRGBs, 0, allRGBs.length);
		}
		
		// With bit field compression the RGB pixel masks are in the info
		// header (V4, V5) or follow it. Otherwise assume 555.
		int redMask = 0x7C00;
		int greenMask = 0x03E0;
		int blueMask = 0x001F;
		
		if (aCompression == COMPRESSION_BITFIELDS) {
			// Info headers longer than 40 bytes carry the three masks at offsets 40 to 51. With a
			// 40-byte header the masks are the next 12 bytes of input, read before any pixel row.
			byte[] rgbMaskValues = infoHeaderSize > 40 ? Arrays.copyOfRange(infoHeader, 40, 52) : aIn.readNBytes(12);
			
			redMask = readInt(rgbMaskValues, 0);
			greenMask = readInt(rgbMaskValues, 4);
			blueMask = readInt(rgbMaskValues, 8);
		}
		
		byte[] dbuff = new byte[super.width * super.height * 3];
		// Each pixel takes two bytes and rows are padded to 4, so width 3 gives 6 bytes and reads
		// 8.
		byte[] rbuff = new byte[(((super.width << 1) + 3) / 4) << 2];
		
		for (int i = 0; i < super.height; i++) {
			aIn.readNBytes(rbuff, 0, rbuff.length);
			
			// Pull out the 16 bits of each pixel and split them into
			// the color channels.
			int rgbValuePair = 0;
			int k = 0;
			
			for (int j = 0; j < super.width; j++) {
				// k starts at the blue byte and steps back, so each pixel ends up stored as red,
				// green, blue.
				k = ((i * super.width + j) * 3) + 2;
				rgbValuePair = readShort(rbuff, j << 1);
				
				// Mask out each channel, shift it to 8 bits and store it
				// in the destination buffer.
				dbuff[k--] = (byte)channel(rgbValuePair, blueMask);
				dbuff[k--] = (byte)channel(rgbValuePair, greenMask);
				dbuff[k] = (byte)channel(rgbValuePair, redMask);
			}
		}
		
		RgbImage2 img = new RgbImage2(super.width, super.height, dbuff);
		
		return img;
	}

	private final BaseImage read24Bit(InputStream aIn, int aColorsUsed, int aCompression) throws IOException {
		byte[] dbuff = new byte[super.width * super.height * 3];
		// Width 5 gives 15 bytes of pixels per row and reads 16. Only the first 15 are copied.
		byte[] rbuff = new byte[(((super.width * 3) + 3) / 4) << 2];
		
		for (int i = 0; i < super.height; i++) {
			aIn.readNBytes(rbuff, 0, rbuff.length);
			
			for (int j = 0; j < super.width; j++) {
				// Swap the blue and red bytes
				byte temp = rbuff[(j * 3)];
				rbuff[(j * 3)] = rbuff[(j * 3) + 2];
				rbuff[(j * 3) + 2] = temp;
			}
			
			System.arraycopy(rbuff, 0, dbuff, i * (super.width * 3), super.width * 3);
		}
		
		RgbImage2 img = new RgbImage2(super.width, super.height, dbuff);
		
		return img;
	}

	/**
	 * Decodes 32-bit pixels into red, green, blue bytes, dropping whatever the masks leave out.
	 */
	private final BaseImage read32Bit(InputStream aIn, int aColorsUsed, int aCompression) throws IOException {
		
		// With bit field compression the RGB pixel masks are in the info
		// header (V4, V5) or follow it.
		int redMask = 0xFF0000;
		int greenMask = 0xFF00;
		int blueMask = 0xFF;
		
		if (aCompression == COMPRESSION_BITFIELDS) {
			byte[] rgbMaskValues = infoHeaderSize > 40 ? Arrays.copyOfRange(infoHeader, 40, 52) : aIn.readNBytes(12);
			
			redMask = readInt(rgbMaskValues, 0);
			greenMask = readInt(rgbMaskValues, 4);
			blueMask = readInt(rgbMaskValues, 8);
		}
		
		byte[] dbuff = new byte[super.width * super.height * 3];
		// Four bytes per pixel already align to 4, so these rows carry no padding.
		byte[] rbuff = new byte[(super.width * 4)];
		int index2 = 0;
		
		for (int i = 0; i < super.height; i++) {
			aIn.readNBytes(rbuff, 0, rbuff.length);
			
			// Each pixel takes four bytes; keep red, green and blue,
			// found by their masks, in that order.
			for (int j = 0; j < super.width; j++) {
				index2 = ((i * super.width + j) * 3);
				int pixel = readInt(rbuff, j << 2);
				dbuff[index2++] = (byte)channel(pixel, redMask);
				dbuff[index2++] = (byte)channel(pixel, greenMask);
				dbuff[index2++] = (byte)channel(pixel, blueMask);
			}
		}
		
		RgbImage2 img = new RgbImage2(super.width, super.height, dbuff);
		
		return img;
	}

	private final BaseImage read1Bit(TiffStreamReader aIn, int aColorsUsed, boolean aIsDown) throws IOException, SelverixIOException {
		final int BIT_COUNT = 1;

		final int BITPACK = 32;
		
		BaseImage img = null;
		byte[] allRgbs = null;
		
		if (aColorsUsed == 0) {
			// Read all the colors
			allRgbs =  aIn.readExact(BIT_COUNT << 3, "rgbs");
		} else {
			allRgbs = aIn.readExact(aColorsUsed << 2, "rgbs");
		}
		
		int rbytes = (((super.width + BITPACK - 1) / BITPACK) << 5) / 8;
		int dbytes = (super.width + 7) / 8;
		byte[] dbuff1 = new byte[dbytes * super.height];
		byte[] dbuff2 = new byte[dbytes * super.height];
		int offset1 = dbuff1.length - dbytes;
		byte lastMask = (byte)(0xFF << (8 - (super.width % 8)));
		
		if (super.width % 8 == 0) {
			lastMask = (byte)0xFF;
		}
		
		for (int j = 0; j < super.height; j++) {
			// Each padded row of rbytes is read, and only its first dbytes are kept.
			System.arraycopy(aIn.readExact(rbytes, "buffer"), 0, dbuff1, (aIsDown ? j : super.height - 1 - j) * dbytes, dbytes);
		}
		
		int offset2 = 0;
			
		while (offset1 >= 0) {
			System.arraycopy(dbuff1, offset1, dbuff2, offset2, dbytes);
			
			// Turn off any bits in the last byte of the row that fall
			// outside of the image.
			dbuff2[offset2 + dbytes - 1] &= lastMask;
			offset1 -= dbytes;
			offset2 += dbytes;
		}
	
		dbuff1 = null;
		
		if (aColorsUsed == 0) {
			InvertibleImage oneBit = new InvertibleImage(super.width, super.height, dbuff2, true);
			// the two palette entries are the colours of the 0 and 1 bits
			oneBit.setZeroColor(new RgbColor(allRgbs[2], allRgbs[1], allRgbs[0]));
			oneBit.setOneColor(new RgbColor(allRgbs[6], allRgbs[5], allRgbs[4]));
			img = oneBit;
		} else {
			img = new IndexedImage(super.width, super.height, BIT_COUNT, dbuff2);
			
			// Create a color palette for the images with indexed color models
			// and will set the palette to be used...
			ColorPalette palette = new ColorPalette(aColorsUsed);
			RgbColor rgb = null;
			
			for (int i = 0; i < aColorsUsed; i++) {
				final int rgbStart = i << 2;
				rgb = new RgbColor(
					allRgbs[rgbStart + 2], 
					allRgbs[rgbStart + 1], 
					allRgbs[rgbStart]
				);
				palette.setColor(i, rgb);
			}
			
			((IndexedImage)(img)).setPalette(palette);
		}
		
		return img;
	}
	
	private final BaseImage read4Bit(TiffStreamReader aIn, int aColorsUsed, int aCompression) throws IOException, SelverixIOException {
		final int BIT_COUNT = 4; 
		
		byte[] allRgbs = null;
		
		int rgbSize = aColorsUsed << 2;
		
		if (aColorsUsed == 0) {
			aColorsUsed = (1 << BIT_COUNT);
			rgbSize = aColorsUsed << 2;
		}
		
		// A single read covers the palette, whether its count was given or defaulted to 16
		// entries.
		allRgbs = aIn.readExact(rgbSize, "rgbs");
		
		ColorPalette palette = new ColorPalette(aColorsUsed);
		RgbColor color = null;
		
		for (int i = 0; i < aColorsUsed; i++) {
			final int rgbStart = i << 2;
			color = new RgbColor(
				allRgbs[rgbStart + 2],
				allRgbs[rgbStart + 1],
				allRgbs[rgbStart]
			);
			
			palette.setColor(i, color);
		}
		
		int rbytes = 0;
		
		if (super.width % 8 == 0) {
			rbytes = super.width / 2;
		} else {
			rbytes = (((super.width + 7) / 8) << 2);
		}
		
		IndexedImage indexedImg = null;
		
		// Compression 0 means uncompressed rows; anything else is decoded
		// as run-length encoded data.
		if (aCompression == COMPRESSION_NONE) {
			int dbytes = (super.width + 1) / 2;
			byte[] dbuff = new byte[dbytes * super.height];
			
			// Read each row and pack it without the row padding
			for (int j = 0; j < super.height; j++) {
				System.arraycopy(aIn.readExact(rbytes, "buffer"), 0, dbuff, j * dbytes, dbytes);
			}
			
			indexedImg = new IndexedImage(super.width, super.height, BIT_COUNT, dbuff);
		} else {
			// Run-length encoded data, decoded into one byte per pixel.
			int dbytesToRead = fileSize - fileHeaderSize - infoHeaderSize - allRgbs.length;
			byte[] dbuff =  aIn.readExact(dbytesToRead, "buffer");
			byte[] dbuffImg = new byte[super.width * super.height];
			int k = 0, l = 0;

	
			for (int j = 0; j < dbuff.length; j++) {
				// Consecutive bytes are laid out as length byte, color byte, length byte, color byte, etc.
				// If the length byte is zero, then we have a special escape sequence...
				// The escape sequence is one of the following:
				// 1) 00 00 - signal end of scan line
				// 2) 00 01 - marks end of the input
				// 3) 00 02 xx yy - moves the current position by (x, y)
				// 4) 00 nn - an absolute run of nn pixels follows, two pixels per byte,
				// padded on to word boundaries.
				if (dbuff[j] == 0) {
					switch(dbuff[++j]) {
						case 0:
							// 00 00 aka the 'end of line' escape sequence
							l = 0;
							k++;
							break;
						case 1:
							// 00 01 aka the 'end of bitmap' escape sequence
							j = dbuff.length;
							break;
						case 2:
							// 00 02 aka the 'move current position'
							l += dbuff[++j];
							k += dbuff[++j];
							break;
						default:
						{											
							// The byte after the 0x00 is the number of pixels that follow
							int count = dbuff[j] & 0xFF;
							int dbuffpos = k * super.width + l;
							
							for (int m = 0; m < count; m++) {	
								byte value = dbuff[j + 1 + (m / 2)];
								dbuffImg[dbuffpos++] = (byte)((value & 0x00F0) >> 4);
								
								if (++m < count) {
									dbuffImg[dbuffpos++] = (byte)(value & 0x000F);
								}
							}
								
							// In addition to updating the position of the cursor, we need to
							// ensure that the padding byte is skipped.
							l += count;
							int nb = (count + 1) / 2;
							j += nb + (nb & 1);
							
							break;
						} 
					}
				} else {
					// Encoded run
					int count = dbuff[j] & 0xFF;
					int dbuffpos = k * super.width + l;
					
					for (int m = 0; m < count && dbuffpos < dbuffImg.length; m++) {
						dbuffImg[dbuffpos++] = (byte)((dbuff[j + 1] & 0x00F0) >> 4);
						
						if (++m < count && dbuffpos < dbuffImg.length) {
							dbuffImg[dbuffpos++] = (byte)(dbuff[j + 1] & 0x000F);
						}
					}
					
					// Move cursor position to be accurate...
					l += count;
					j++;
				}
			}
				
			// Create the indexed image after looping/copying the data back
			indexedImg = new IndexedImage(super.width, super.height, 8, dbuffImg);
		}
		
		indexedImg.setPalette(palette);
		
		return indexedImg;
	}
	
	private final BaseImage read8Bit(TiffStreamReader aIn, int aColorsUsed, int aCompression) throws IOException, SelverixIOException {
		final int BIT_COUNT = 8; byte[] allRgbs = null;
		
		int rgbSize = aColorsUsed << 2;
		
		if (aColorsUsed == 0) {
		
			aColorsUsed = (1 << BIT_COUNT);
			rgbSize = aColorsUsed << 2;
		}
			
		allRgbs =  aIn.readExact(rgbSize, "rgbs");
		
		ColorPalette palette = new ColorPalette(aColorsUsed);
		RgbColor color = null;
		
		for (int i = 0; i < aColorsUsed; i++) {
			final int rgbStart = i << 2;
			color = new RgbColor(
				allRgbs[rgbStart + 2],
				allRgbs[rgbStart + 1],
				allRgbs[rgbStart]
			);
			
			palette.setColor(i, color);
		}
		
		int rbytes = 0;
		
		if (super.width % 4 == 0) {
			rbytes = super.width;
		} else {
			rbytes = (((super.width + 3) / 4) << 2);
		}
		
		byte[] dbuff = new byte[super.width * super.height];
		
		// Compression 0 means uncompressed rows; anything else is decoded
		// as run-length encoded data.
		if (aCompression == COMPRESSION_NONE) {
						
			for (int j = 0; j < super.height; j++) {
				System.arraycopy(aIn.readExact(rbytes, "buffer"), 0, dbuff, j * super.width, super.width);
			}
		} else {
			int k = 0;
			int l = 0;
			
			byte[] dbuffRLE = aIn.readExact(fileSize - fileHeaderSize - infoHeaderSize - allRgbs.length, "buffer");
					
			for (int j = 0; j < dbuffRLE.length; j++) {
				// Consecutive bytes are laid out as length byte, color byte, length byte, color byte, etc.
				// If the length byte is zero, then we have a special escape sequence...
				// The escape sequence is one of the following:
				// 1) 00 00 - signal end of scan line
				// 2) 00 01 - marks end of the input
				// 3) 00 02 xx yy - moves the current position by (x, y)
				// 4) 00 nn - an absolute run of nn pixels follows, padded on to
				// word boundaries.
				if (dbuffRLE[j] == 0) {
					switch(dbuffRLE[++j]) {
						case 0:
							// 00 00 aka the 'end of line' escape sequence
							l = 0;
							k++;
							break;
						case 1:
							// 00 01 aka the 'end of bitmap' escape sequence
							j = dbuffRLE.length;
							break;
						case 2:
							// 00 02 aka the 'move current position'
							l += dbuffRLE[++j];
							k += dbuffRLE[++j];
							break;
						default:
							// The byte after the 0x00 is the number of pixels that follow
							int absRunLen = dbuffRLE[j] & 0xFF;
														
							System.arraycopy(dbuffRLE, j + 1, dbuff, k * super.width + l, absRunLen);
							
							// In addition to updating the position of the cursor, we need to
							// ensure that the padding byte is skipped.
							l += absRunLen;
							j += absRunLen;
							
							if (absRunLen % 2 != 0) {
								j++;
							}
							
							break;
					}
				} else {
					// Encoded run
					int relRunLen = dbuffRLE[j] & 0xFF;
										
					// Repeat the following byte relRunLen times
					int index = k * super.width + l;
					
					for (int m = 0; m < relRunLen; m++) {
						dbuff[index++] = dbuffRLE[j + 1];
					}
					
					// Move cursor position to be accurate...
					l += relRunLen;
					j++;
				}
			}
		}
		
		IndexedImage img = new IndexedImage(super.width, super.height, 8, dbuff);
		img.setPalette(palette);
		
		return img;
	}

	private final BaseImage read16Bit(TiffStreamReader aIn, int aColorsUsed, int aCompression) throws IOException, SelverixIOException {
		
		if (aColorsUsed != 0) {
			aIn.readExact(aColorsUsed << 2, "rgbs");
		}
		
		// With bit field compression the RGB pixel masks are in the info
		// header (V4, V5) or follow it. Otherwise assume 555.
		int redMask = 0x7C00;
		int greenMask = 0x03E0;
		int blueMask = 0x001F;
		
		if (aCompression == COMPRESSION_BITFIELDS) {
			// The masks come from the same places as in the stream version.
			byte[] rgbMaskValues = infoHeaderSize > 40 ? Arrays.copyOfRange(infoHeader, 40, 52) : aIn.readExact(12, "masks");
			
			redMask = readInt(rgbMaskValues, 0);
			greenMask = readInt(rgbMaskValues, 4);
			blueMask = readInt(rgbMaskValues, 8);
		}
		
		byte[] dbuff = new byte[super.width * super.height * 3];
		final int bytesToRead = (((super.width << 1) + 3) / 4) << 2;
		
		for (int i = 0; i < super.height; i++) {			
			final byte[] rbuff =  aIn.readExact(bytesToRead, "buffer");
						
			// Pull out the 16 bits of each pixel and split them into
			// the color channels.
			int rgbValuePair = 0;
			int k = 0;
			
			for (int j = 0; j < super.width; j++) {
				k = ((i * super.width + j) * 3) + 2;
				rgbValuePair = readShort(rbuff, j << 1);
				
				// Mask out each channel, shift it to 8 bits and store it
				// in the destination buffer.
				dbuff[k--] = (byte)channel(rgbValuePair, blueMask);
				dbuff[k--] = (byte)channel(rgbValuePair, greenMask);
				dbuff[k] = (byte)channel(rgbValuePair, redMask);
			}
		}
		
		RgbImage2 img = new RgbImage2(super.width, super.height, dbuff);
		
		return img;
	}

	private final BaseImage read24Bit(TiffStreamReader aIn, int aColorsUsed, int aCompression) throws IOException, SelverixIOException {
		
		byte[] dbuff = new byte[super.width * super.height * 3];
		final int bytesToRead = (((super.width * 3) + 3) / 4) << 2;
		final int bytesToWrite =   super.width * 3;
		for (int i = 0; i < super.height; i++) {
			
			final byte[] rbuff =  aIn.readExact(bytesToRead, "buffer");
			
			for (int j = 0; j < super.width; j++) {
				// Swap the blue and red bytes
				byte temp = rbuff[(j * 3)];
				rbuff[(j * 3)] = rbuff[(j * 3) + 2];
				rbuff[(j * 3) + 2] = temp;
			}
			
			System.arraycopy(rbuff, 0, dbuff, i * (bytesToWrite), bytesToWrite);
		}
		
		RgbImage2 img = new RgbImage2(super.width, super.height, dbuff);
		
		return img;
	}

	private final BaseImage read32Bit(TiffStreamReader aIn, int aColorsUsed, int aCompression) throws IOException, SelverixIOException {
		
		// With bit field compression the RGB pixel masks are in the info
		// header (V4, V5) or follow it.
		int redMask = 0xFF0000;
		int greenMask = 0xFF00;
		int blueMask = 0xFF;
		
		if (aCompression == COMPRESSION_BITFIELDS) {
			byte[] rgbMaskValues = infoHeaderSize > 40 ? Arrays.copyOfRange(infoHeader, 40, 52) : aIn.readExact(12, "masks");
			
			redMask = readInt(rgbMaskValues, 0);
			greenMask = readInt(rgbMaskValues, 4);
			blueMask = readInt(rgbMaskValues, 8);
		}
		
		byte[] dbuff = new byte[super.width * super.height * 3];
		final int bytesToRead = super.width << 2;
		int index2 = 0;
		
		for (int i = 0; i < super.height; i++) {
			final byte[] rbuff =  aIn.readExact(bytesToRead, "buffer");
			// Each pixel takes four bytes; keep red, green and blue,
			// found by their masks, in that order.
			for (int j = 0; j < super.width; j++) {
				index2 = ((i * super.width + j) * 3);
				int pixel = readInt(rbuff, j << 2);
				dbuff[index2++] = (byte)channel(pixel, redMask);
				dbuff[index2++] = (byte)channel(pixel, greenMask);
				dbuff[index2++] = (byte)channel(pixel, blueMask);
			}
		}
		
		RgbImage2 img = new RgbImage2(super.width, super.height, dbuff);
		
		return img;
	}
	
	
	/**
	 * Converts the image data to image type 2 if it is of another type.
	 */
	@Override
	protected void parseImage() throws IOException {
		// writeStream reads the data as three bytes per pixel, so any other type is converted
		// first.
		if (super.imageData.getImageType() != BaseImage.TYPE_RGB) {
			super.imageData = super.imageData.getImageOfType(BaseImage.TYPE_RGB);
		}
		
		return;
	}
	
	
	/**
	 * Writes the image to the stream as an uncompressed 24-bit BMP.
	 */
	@Override
	public void writeStream(OutputStream aOut) throws SelverixIOException {
		// Lets create the header...
		byte[] fileHeaderBytes = new byte[FILE_HEADER_LENGTH];
		// Magic values start the header ('B' and 'M')
		fileHeaderBytes[0] = (byte)'B';
		fileHeaderBytes[1] = (byte)'M';
		// The file size is row stride times height plus 54, the 14-byte file header and the
		// 40-byte info header. Width 5 and height 2 give 16 * 2 + 54 = 86.
		writeLong(fileHeaderBytes, FILE_SIZE_FIELD, (((super.width * 3 + 3) / 4) << 2) * super.height + 54);
		writeLong(fileHeaderBytes, PIXEL_OFFSET_FIELD, 54);
		
		try {
			aOut.write(fileHeaderBytes);
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		// Lets create the info header... assume it is 40 bytes
		byte[] infoHeaderBytes = new byte[40];
		writeLong(infoHeaderBytes, 0, 40);                              // Size of info header 
		writeLong(infoHeaderBytes, WIDTH_FIELD, super.width);            // Width of image
		// A positive height tells readers that rows run bottom-up, which matches the loop below.
		writeLong(infoHeaderBytes, HEIGHT_FIELD, super.height);          // Height of image
		writeShort(infoHeaderBytes, PLANES_FIELD, (short)1);             // Planes = 1
		writeShort(infoHeaderBytes, BITS_PER_PIXEL_FIELD, (short)24);    // Bits per pixel 
		
		try {
			aOut.write(infoHeaderBytes);
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		// Now write the pixel rows, bottom row first, each padded to 4 bytes
		try {
			byte[] newData = super.imageData.getDecodedData();
			// The outer % 4 turns a remainder of 0 into no padding. Width 5 gives 15 bytes per row
			// and 1 pad byte, while width 4 gives none.
			int padLen = (4 - (super.width * 3) % 4) % 4;
			byte[] padding = new byte[padLen];
			
			for (int i = super.height - 1; i >= 0; i--) {
				for (int j = 0; j < super.width; j++) {
					// imageData must supply three bytes per pixel as red, green, blue, top row
					// first, and each pixel is written as blue, green, red.
					int position = ((i * super.width + j) * 3);
					aOut.write(newData[position + 2]);  // Blue component
					aOut.write(newData[position + 1]);  // Green component
					aOut.write(newData[position]);      // Red component
				}
				
				aOut.write(padding);
			}
							
			// The stream is flushed but left open for the caller.
			aOut.flush();
		} catch (IOException e) {
			throw new SelverixIOException(e);
		}
		
		return;
	}
	
	
	/**
	 * Writes a little-endian short into the buffer.
	 */
	private final void writeShort(byte[] aBuffer, int aOffset, short aValue) {
		aBuffer[aOffset++] = (byte)(aValue & 0xFF);
		aBuffer[aOffset++] = (byte)((aValue >> 8) & 0xFF);
		
		return;
	}
	
	/**
	 * Writes the low four bytes of the value, little-endian, into the buffer.
	 */
	private final void writeLong(byte[] aBuffer, int aOffset, long aValue) {
		// Only the low 32 bits of the value are written.
		aBuffer[aOffset++] = (byte)(aValue & 0xFF);
		aBuffer[aOffset++] = (byte)((aValue >> 8) & 0xFF);
		aBuffer[aOffset++] = (byte)((aValue >> 16) & 0xFF);
		aBuffer[aOffset++] = (byte)((aValue >> 24) & 0xFF);
		
		return;
	}

	/**
	 * The result is 0..65535, with no sign extension.
	 */
	private final int readShort(byte[] aInput, int aOffset) {
		// Bytes are in little-endian, so swap them here
		return (((aInput[aOffset + 1] & 0xFF) << 8) | (aInput[aOffset] & 0xFF));
	}
	
	/**
	 * The result is a full signed 32-bit value, so a top-down height comes back negative.
	 */
	private final int readInt(byte[] aInput, int aOffset) {
		return (((aInput[aOffset + 3] & 0xFF) << 24) | ((aInput[aOffset + 2] & 0xFF) << 16) | 
				((aInput[aOffset + 1] & 0xFF) << 8) | (aInput[aOffset] & 0xFF));
	}

	
	/**
	 * Counts the set bits in the given value using the SWAR population
	 * count algorithm.
	 */
	private final int bitCount(int aFlags) {
		// This adds bits in pairs, then in nibbles, then in bytes. Multiplying by 0x01010101 sums
		// the four byte counts into the top byte, and the final shift brings that byte down. The
		// count is at most 32, so the sign bit is never set. For 0x7C00 the result is 5.
		int retFlags = (aFlags - ((aFlags >> 1) & 0x55555555));
		retFlags = (((retFlags >> 0) & 0) << 32) + (((retFlags >> 0) &  0x33333333) + ((retFlags >> 2) &  0x33333333));
		int n = (((retFlags + (retFlags >> 4)) & 0x0F0F0F0F) * 0x01010101) >> 24;
		return n;
	}
	
	/**
	 * Takes the channel under the mask out of the pixel, shifted to 8 bits.
	 */
	private final int channel(int aPixel, int aMask) {
		// Shifts run left to right. The masked field is moved down to bit 0, moved up by 8, then
		// moved down by its own bit count, which scales a field of any width to 0..255. For the
		// 555 red mask 0x7C00 the field is 5 bits wide, so a full value of 31 becomes 31 << 8 >>>
		// 5 = 248. An 8-bit mask such as 0xFF00 gives its byte back unchanged. The unsigned shifts
		// keep a mask that uses bit 31 from producing a negative result, and a zero mask yields 0.
		return (aPixel & aMask) >>> Integer.numberOfTrailingZeros(aMask) << 8 >>> bitCount(aMask);
	}
}
