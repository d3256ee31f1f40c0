/*
 * Enlarges 1-bit bitmaps by 300/240, resizes 1-bit bitmaps to any size by nearest-neighbour
 * sampling, and renders byte images to scaled RGB bytes through Java2D. Both 300/240 methods read
 * the same static lookup tables and bit masks, give the same output size, and turn every 4 source
 * rows into 5 output rows and every source byte into 10 output columns. scale240to300Lookup writes
 * bits through BitSlot row and column slots, while scale240to300Streamed packs bits through one
 * RowEncoder per output row. scaleBy and scaleByRatio work out a target size and pass it to
 * scaleToRect, which builds step maps for copyRowScaled. The two render methods load the pixels
 * into a BufferedImage, draw it into a scaled TYPE_INT_RGB image, and unpack the result to three
 * bytes per pixel.
 */
package com.selverix.imaging.util.raster;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.bmp.util.image.BaseImage;
import com.selverix.bmp.util.image.IndexedImage;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

public class RasterScaler {
	/**
	 * Indexed by one 4-bit nibble of a source byte. Only the top five bits of the entry are used,
	 * by setBits and by RowEncoder, so each source nibble gives five output columns.
	 */
	private static final byte nibbleExpand[] = new byte[] { (byte) 0, (byte) 8,
			(byte) 48, (byte) 56, (byte) 96, (byte) 104, (byte) 112,
			(byte) 120, (byte) 128, (byte) 136, (byte) 176, (byte) 184,
			(byte) 224, (byte) 232, (byte) 240, (byte) 248 };

	/**
	 * 256 entries indexed by (upper row nibble << 4) | lower row nibble, which mixes two
	 * vertically adjacent source rows. It is used for output rows 1 and 3 of each group, and row 3
	 * passes its operands in the other order.
	 */
	private static final byte ditherPatternA[] = new byte[] {
			0, 8, 16, 24, 64, 72, 112, 120, -128, -120, -112, -104, -64, -56, -16, -8,
			0, 8, 16, 24, 64, 72, 112, 120, -128, -120, -112, -104, -64, -56, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 16, 24, 64, 72, 112, 120, -128, -120, -112, -104, -64, -56, -16, -8,
			0, 8, 16, 24, 64, 72, 112, 120, -128, -120, -112, -104, -64, -56, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8,
			0, 8, 48, 56, 96, 104, 112, 120, -128, -120, -80, -72, -32, -24, -16, -8 };

	/**
	 * Same indexing as ditherPatternA, used for the middle output row 2, which mixes source rows 1
	 * and 2.
	 */
	private static final byte ditherPatternB[] = new byte[] {
			0, 8, 0, 24, 0, 8, 32, 56, -128, -120, -128, -104, -64, -56, -32, -8,
			8, 8, 24, 24, 8, 8, 56, 56, -120, -120, -104, -104, -56, -56, -8, -8,
			0, 24, 48, 56, 32, 56, 48, 56, -128, -104, -80, -72, -32, -8, -16, -8,
			24, 24, 56, 56, 56, 56, 56, 56, -104, -104, -72, -72, -8, -8, -8, -8,
			0, 8, 32, 56, 96, 104, 96, 120, -64, -56, -32, -8, -32, -24, -32, -8,
			8, 8, 56, 56, 104, 104, 120, 120, -56, -56, -8, -8, -24, -24, -8, -8,
			32, 56, 48, 56, 96, 120, 112, 120, -32, -8, -16, -8, -32, -8, -16, -8,
			56, 56, 56, 56, 120, 120, 120, 120, -8, -8, -8, -8, -8, -8, -8, -8,
			-128, -120, -128, -104, -64, -56, -32, -8, -128, -120, -128, -104, -64, -56, -32, -8,
			-120, -120, -104, -104, -56, -56, -8, -8, -120, -120, -104, -104, -56, -56, -8, -8,
			-128, -104, -80, -72, -32, -8, -16, -8, -128, -104, -80, -72, -32, -8, -16, -8,
			-104, -104, -72, -72, -8, -8, -8, -8, -104, -104, -72, -72, -8, -8, -8, -8,
			-64, -56, -32, -8, -32, -24, -32, -8, -64, -56, -32, -8, -32, -24, -32, -8,
			-56, -56, -8, -8, -24, -24, -8, -8, -56, -56, -8, -8, -24, -24, -8, -8,
			-32, -8, -16, -8, -32, -8, -16, -8, -32, -8, -16, -8, -32, -8, -16, -8,
			-8, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8, -8 };

	/**
	 * Bit masks for positions 0 to 7 within a byte, highest bit first, so pixel 0 of a byte is bit
	 * 7. copyRowScaled reads only indices 0 to 7 because it masks the position with 7.
	 */
	private static final byte bitMasks[] = new byte[] { (byte) 128, (byte) 64,
			(byte) 32, (byte) 16, (byte) 8, (byte) 4, (byte) 2, (byte) 1,
			(byte) 0 };

	private static final DebugContext classDebug = Debug.getDC("com.selverix.d2e.util.raster.k");
	/**
	 * Used by both 240 to 300 methods: level 9 logs the source description and level 20 dumps the
	 * source and result bitmaps.
	 */
	private static final DebugContext scaleDebug = Debug
			.getDC("com.selverix.d2e.util.raster.ScaleRaster.scale240to300");
	public RasterScaler() {
		classDebug.entry();
		classDebug.exit();
	}


	/**
	 * Scales a 1-bit bitmap by 300/240 using lookup tables: every 4 source
	 * rows give 5 output rows, the in-between rows being blends of two
	 * neighbouring source rows.
	 */
	public Bitmap scale240to300Lookup(Bitmap bm, String newDesc, Bitmap.ImageInfo ii) {

		// Backing array for the padding column slots. Those slots keep index 0 and mask 0, and
		// setBits only ORs a column's mask into the row's own buffer.
		byte zeroBuffer[] = new byte[5];
		zeroBuffer[0] = (byte) 0;
		zeroBuffer[1] = (byte) 0;
		zeroBuffer[2] = (byte) 0;
		zeroBuffer[3] = (byte) 0;
		zeroBuffer[4] = (byte) 0;

		byte nibData[] = nibbleExpand;
		byte patA[] = ditherPatternA;
		byte patB[] = ditherPatternB;

		scaleDebug.entry();

		if (scaleDebug.isEnabled(9)) {
			scaleDebug.log(9, "240to300 scale of " + bm.toString());
			if (scaleDebug.isEnabled(20))
				scaleDebug.log(20, bm.dump().toString());
		}

		// The source row stride in bytes can be larger than rowWidth, the number of bytes that
		// hold pixels. Rows are therefore reached through the stride, while loops run over
		// rowWidth.
		int srcRowOffset = bm.getRowStride();
		int bmHeight = bm.getHeight();
		int bmWidth = bm.getWidth();
		int rowWidth = (bm.getWidth() + 7) / 8;
		byte srcBuffer[] = bm.getData(Bitmap.DEFAULT_LAYOUT);

		// Rounds the scaled size to the nearest whole pixel: height 240 gives 72120/240 = 300,
		// height 4 gives 5, and height 1 gives 420/240 = 1.
		int newHeight = (bmHeight * 300 + 120) / 240;
		int newWidth = (bmWidth * 300 + 120) / 240;
		int destRowStride = (newWidth + 7) >> 3;

		// Java zero-fills the new array, and this method needs that because setBits only sets bits
		// and never clears them.
		byte dstBuffer[] = new byte[destRowStride * newHeight];
		// A row slot points at the start of its output row in dstBuffer. A column slot holds the
		// byte index and bit mask of one output column within any row.
		BitSlot rows[] = new BitSlot[newHeight];
		// Each source byte gives 10 columns, so the last byte can run up to 9 columns past
		// newWidth. For example, width 9 gives newWidth 11, but its 2 source bytes give 20
		// columns.
		BitSlot cols[] = new BitSlot[newWidth + 10];

		// all-zero stand-in for source rows past the bottom edge
		byte blankRow[] = new byte[destRowStride];

		for (int i = 0; i < newHeight; i++) {
			rows[i] = new BitSlot(dstBuffer, destRowStride * i);
		}

		for (int i = 0; i < newWidth; i++) {
			cols[i] = new BitSlot(i / 8, bitMasks[i % 8]);
		}
		// padding columns with an empty mask, so they write nothing
		for (int i = newWidth; i < (newWidth + 10); i++) {
			cols[i] = new BitSlot(zeroBuffer);
		}

		int srcEnd = srcRowOffset * bmHeight;
		int heightCount = 0;
		int destOffset;
		int mid;
		int upperPos;
		int lowerPos;
		int rowEnd;
		byte upper[];
		byte lower[];

		// Each pass reads 4 source rows and writes up to 5 output rows. The heightCount check
		// after each row stops at newHeight, so a short last group writes only the rows that fit.
		for (int rowSrcOffset = 0; rowSrcOffset < srcEnd; rowSrcOffset += srcRowOffset << 2) {
			// output row 0: source row 0 as it is
			destOffset = 0;
			for (upperPos = rowSrcOffset, rowEnd = upperPos + rowWidth; upperPos < rowEnd; upperPos++) {
				// The high nibble and then the low nibble each become 5 columns. setBits returns
				// the next free column, which lets destOffset walk across the output row.
				mid = rows[heightCount].setBits(nibData[(srcBuffer[upperPos] & 0xf0) >> 4], cols, destOffset);
				destOffset = rows[heightCount].setBits(nibData[srcBuffer[upperPos] & 0xf], cols, mid);
			}
			if (++heightCount >= newHeight) {
				break;
			}

			// output row 1: source rows 0 and 1 through patA
			destOffset = 0;
			upperPos = rowSrcOffset;
			lowerPos = rowSrcOffset + srcRowOffset;
			upper = srcBuffer;
			lower = srcBuffer;
			// A row past the last source row is read from blankRow starting at 0, so the blend
			// treats the missing row as all zero bits.
			if (lowerPos >= srcEnd) {
				lower = blankRow;
				lowerPos = 0;
			}
			for (rowEnd = upperPos + rowWidth; upperPos < rowEnd; upperPos++, lowerPos++) {
				// Upper high nibble in bits 7 to 4 and lower high nibble in bits 3 to 0. With
				// upper 0xA5 and lower 0x3C, the two indices are 0xA3 and then 0x5C.
				mid = rows[heightCount].setBits(
						patA[upper[upperPos] & 0xf0 | (lower[lowerPos] & 0xf0) >> 4], cols, destOffset);
				destOffset = rows[heightCount].setBits(
						patA[(upper[upperPos] & 0xf) << 4 | lower[lowerPos] & 0xf], cols, mid);
			}
			if (++heightCount >= newHeight) {
				break;
			}

			// output row 2: source rows 1 and 2 through patB
			destOffset = 0;
			upperPos = rowSrcOffset + srcRowOffset;
			lowerPos = upperPos + srcRowOffset;
			upper = srcBuffer;
			lower = srcBuffer;
			// Either row of this pair can lie past the end when the last group is short, so each
			// row is checked on its own.
			if (upperPos >= srcEnd) {
				upper = blankRow;
				upperPos = 0;
			}
			if (lowerPos >= srcEnd) {
				lower = blankRow;
				lowerPos = 0;
			}
			for (rowEnd = upperPos + rowWidth; upperPos < rowEnd; upperPos++, lowerPos++) {
				mid = rows[heightCount].setBits(
						patB[upper[upperPos] & 0xf0 | (lower[lowerPos] & 0xf0) >> 4], cols, destOffset);
				destOffset = rows[heightCount].setBits(
						patB[(upper[upperPos] & 0xf) << 4 | lower[lowerPos] & 0xf], cols, mid);
			}
			if (++heightCount >= newHeight) {
				break;
			}

			// output row 3: source rows 2 and 3 through patA, row 3 in the high nibble
			destOffset = 0;
			upperPos = rowSrcOffset + (srcRowOffset << 1);
			lowerPos = upperPos + srcRowOffset;
			upper = srcBuffer;
			lower = srcBuffer;
			if (upperPos >= srcEnd) {
				upper = blankRow;
				upperPos = 0;
			}
			if (lowerPos >= srcEnd) {
				lower = blankRow;
				lowerPos = 0;
			}
			for (rowEnd = upperPos + rowWidth; upperPos < rowEnd; upperPos++, lowerPos++) {
				mid = rows[heightCount].setBits(
						patA[(upper[upperPos] & 0xf0) >> 4 | lower[lowerPos] & 0xf0], cols, destOffset);
				destOffset = rows[heightCount].setBits(
						patA[upper[upperPos] & 0xf | (lower[lowerPos] & 0xf) << 4], cols, mid);
			}
			if (++heightCount >= newHeight) {
				break;
			}

			// output row 4: source row 3 as it is
			destOffset = 0;
			upperPos = rowSrcOffset + srcRowOffset * 3;
			upper = srcBuffer;
			// Row 3 of the group is missing when the source height is not a multiple of 4, and
			// then it is taken from blankRow.
			if (upperPos >= srcEnd) {
				upper = blankRow;
				upperPos = 0;
			}
			for (rowEnd = upperPos + rowWidth; upperPos < rowEnd; upperPos++) {
				mid = rows[heightCount].setBits(nibData[(upper[upperPos] & 0xf0) >> 4], cols, destOffset);
				destOffset = rows[heightCount].setBits(nibData[upper[upperPos] & 0xf], cols, mid);
			}
			if (++heightCount >= newHeight) {
				break;
			}
		}

		// The result takes the caller's ImageInfo and description, and its rows are packed at
		// destRowStride bytes.
		Bitmap bm2 = new Bitmap(newWidth, newHeight, dstBuffer, ii, newDesc, 0);

		scaleDebug.exit();

		if (scaleDebug.isEnabled(20))
			scaleDebug.log(20, bm2.dump().toString());

		return bm2;
	}

	/**
	 * Streaming variant of the 240 to 300 scale: reads the source in groups
	 * of 4 rows and writes 5 output rows per group through five RowEncoders.
	 */
	public Bitmap scale240to300Streamed(Bitmap bm, String newDesc, Bitmap.ImageInfo ii) {
		int dstPos = 0;
		byte nibData[] = nibbleExpand;
		byte patA[] = ditherPatternA;
		byte patB[] = ditherPatternB;

		scaleDebug.entry();

		if (scaleDebug.isEnabled(9)) {
			scaleDebug.log(9, "240to300 scale of " + bm.toString());
			if (scaleDebug.isEnabled(20))
				scaleDebug.log(20, bm.dump().toString());
		}

		int srcRowOffset = bm.getRowStride();
		int bmHeight = bm.getHeight();
		int bmWidth = bm.getWidth();
		int rowWidth = (bmWidth + 7) / 8;
		byte srcBuffer[] = bm.getData(Bitmap.DEFAULT_LAYOUT);

		int newHeight = (bmHeight * 300 + 120) / 240;
		int newWidth = (bmWidth * 300 + 120) / 240;
		// Gives the same sizes as scale240to300Lookup, so both methods return bitmaps with the
		// same dimensions.
		int destRowStride = (newWidth + 7) / 8;
		byte dstBuffer[] = new byte[destRowStride * newHeight];

		// Five encoders, one for each output row of a group, are used again for every group, and
		// begin points each one at its new row.
		RowEncoder enc0 = new RowEncoder(destRowStride);
		RowEncoder enc1 = new RowEncoder(destRowStride);
		RowEncoder enc2 = new RowEncoder(destRowStride);
		RowEncoder enc3 = new RowEncoder(destRowStride);
		RowEncoder enc4 = new RowEncoder(destRowStride);

		// Byte offsets of the four source rows of the current group, moved on by blockStride (4
		// rows) after each group.
		int row0Pos = 0;
		int row1Pos = srcRowOffset;
		int row2Pos = srcRowOffset << 1;
		int row3Pos = srcRowOffset * 3;
		int blockStride = srcRowOffset << 2;

		// rowsInBlock is 4 for every group except possibly the last: height 6 gives one group of 4
		// and then one of 2.
		for (int remaining = bmHeight; remaining > 0; remaining -= 4) {
			int rowsInBlock = (remaining < 4) ? remaining : 4;

			// dstPos moves on five rows even for a short last group. begin itself writes nothing,
			// and encoders for rows that are not produced are never written or flushed.
			enc0.begin(dstBuffer, dstPos);
			dstPos += destRowStride;
			enc1.begin(dstBuffer, dstPos);
			dstPos += destRowStride;
			enc2.begin(dstBuffer, dstPos);
			dstPos += destRowStride;
			enc3.begin(dstBuffer, dstPos);
			dstPos += destRowStride;
			enc4.begin(dstBuffer, dstPos);
			dstPos += destRowStride;

			// Reset for each group so that rows missing from a short group blend as zero. With 3
			// rows, for example, enc3 mixes row 2 with a zero row 3.
			byte row1Byte = 0;
			byte row2Byte = 0;
			byte row3Byte = 0;

			for (int x = 0; x < rowWidth; x++) {
				// fall through: fetch every source row present in this group
				switch (rowsInBlock) {
				case 4:
					row3Byte = srcBuffer[row3Pos + x];
				case 3:
					row2Byte = srcBuffer[row2Pos + x];
				case 2:
					row1Byte = srcBuffer[row1Pos + x];
					break;
				default:
					break;
				}
				byte row0Byte = srcBuffer[row0Pos + x];
				// Falls through from the highest row present. A group of 4, 3, 2 or 1 source rows
				// writes 5, 4, 3 or 1 output rows, which matches newHeight: height 5 gives 5 + 1 =
				// 6.
				switch (rowsInBlock) {
				case 4:
					enc4.write(nibData[(row3Byte & 0xf0) >> 4]);
					enc4.write(nibData[row3Byte & 0xf]);
				case 3:
					enc3.write(patA[row3Byte & 0xf0 | (row2Byte & 0xf0) >> 4]);
					enc3.write(patA[(row3Byte & 0xf) << 4 | row2Byte & 0xf]);
				case 2:
					enc2.write(patB[row1Byte & 0xf0 | (row2Byte & 0xf0) >> 4]);
					enc2.write(patB[(row1Byte & 0xf) << 4 | row2Byte & 0xf]);
					enc1.write(patA[row0Byte & 0xf0 | (row1Byte & 0xf0) >> 4]);
					enc1.write(patA[(row0Byte & 0xf) << 4 | row1Byte & 0xf]);
					break;
				default:
					break;
				}
				enc0.write(nibData[(row0Byte & 0xf0) >> 4]);
				enc0.write(nibData[row0Byte & 0xf]);
			}

			row0Pos += blockStride;
			row1Pos += blockStride;
			row2Pos += blockStride;
			row3Pos += blockStride;

			// Flushes only the encoders written in this group, in the same fall-through order.
			// Flushing writes out the partial bit group left when rowWidth is not a multiple of 4.
			switch (rowsInBlock) {
			case 4:
				enc4.flush();
			case 3:
				enc3.flush();
			case 2:
				enc2.flush();
				enc1.flush();
				break;
			default:
				break;
			}
			enc0.flush();
		}

		Bitmap dstBitmap = new Bitmap(newWidth, newHeight, dstBuffer, ii, newDesc, 0);

		scaleDebug.exit();

		if (scaleDebug.isEnabled(20))
			scaleDebug.log(20, dstBitmap.dump().toString());

		return dstBitmap;
	}

	/**
	 * Writes n output pixels, highest bit first, starting at dp[p]. The source bit position starts
	 * at byte so and moves by scalemap[i] after output pixel i, so a step of 0 repeats a source
	 * pixel and a step above 1 skips pixels.
	 */
	private final int copyRowScaled(byte[] sp, int so, byte[] dp, int p, int n, int[] scalemap) {
		int stepPos = 0;
		int sc = 0;
		int bitIndex;
		byte b = 0;
		int byteIndex;
		int b1;

		try {
			while (n >= 8) {
				b = 0;
				for (b1 = 128; b1 > 0; b1 >>= 1) {
					byteIndex = (stepPos >> 3);
					bitIndex = (stepPos & 7);

					if ((sp[so + byteIndex] & bitMasks[bitIndex]) != (byte) 0) {
						b |= (b1 & 0xff);
					}
					stepPos += scalemap[sc++];
				}
				dp[p++] = b;
				n -= 8;
			}
			// Leftover pixels are left-aligned in one last byte with the low bits zero, so n = 3
			// fills bits 7, 6 and 5. p is not advanced past this byte, so the returned p points at
			// it.
			if (n != 0) {
				b = 0;
				for (b1 = 128; n > 0; n--) {
					byteIndex = (stepPos >> 3);
					bitIndex = (stepPos & 7);

					if ((sp[so + byteIndex] & bitMasks[bitIndex]) != (byte) 0) {
						b |= (b1 & 0xff);
					}
					stepPos += scalemap[sc++];
					b1 >>= 1;
				}
				dp[p] = b;
			}
		} catch (Exception e) {
			// Any failure, such as a read past the end of sp, is rethrown wrapped in a
			// SelverixRuntimeException with a DownsampleErrorMessage.
			throw new SelverixRuntimeException(e, new DownsampleErrorMessage(1, 1, ExceptionUtil.getRootCauseDescription(e)));
		}
		return p;
	}

	/**
	 * Applies one factor to both axes.
	 */
	public Bitmap scaleBy(Bitmap bm, int scale, int ratio, String name,
			int depth) {
		return scaleByRatio(bm, scale, scale, ratio, name, depth);
	}

	public Bitmap scaleByRatio(Bitmap bm, int xscale, int yscale, int ratio,
			String name, int depth) {
		// Target size is ceil(size * ratio / scale): width 100 with ratio 300 and xscale 240 gives
		// 125, and width 101 gives 126.25, rounded up to 127.
		double wid = (double) (bm.getWidth() * ratio) / xscale;
		double hgt = (double) (bm.getHeight() * ratio) / yscale;
		Rectangle dstRect = new Rectangle((int) Math.ceil(wid), (int) Math
				.ceil(hgt));
		return scaleToRect(bm, dstRect, name, depth);
	}

	public Bitmap scaleToRect(Bitmap bm, Rectangle dstRect, String name,
			int depth) {
		// scale to the requested rect size
		int height_act = bm.getHeight();
		int width_act = bm.getWidth();
		// An empty source is returned as the same object, not as a copy.
		if (width_act == 0 || height_act == 0) {
			return bm;
		}
		byte sp[] = bm.getData(Bitmap.DEFAULT_LAYOUT);
		int wid = dstRect.width;
		int hgt = dstRect.height;
		// A zero target dimension is raised to 1, which also keeps the step-map divisions below
		// from dividing by zero.
		if (wid == 0) {
			wid = 1;
		}
		if (hgt == 0) {
			hgt = 1;
		}
		int hgt_orig = hgt;

		int dp = 0;
		int yc = 0;
		int so = 0;
		int stride = bm.getRowStride();
		int alignBits = bm.getImageInfo().getAlignBits();
		// Output row stride: bytes for wid pixels plus (alignBits / 8) - 1 extra bytes. wid 10,
		// depth 1 and alignBits 32 give 2 + 3 = 5.
		int ws = ((wid * depth + 7) / 8) + ((alignBits >> 3) - 1);
		byte bts[] = new byte[ws * hgt];
		int[] xScaleMap = new int[wid + 1];
		int[] yScaleMap = new int[hgt + 1];
		// Fills in floor(i * source / target) for each i. Source width 10 and target 4 give 0, 2,
		// 5, 7, 10, and the loop below turns these into steps 2, 3, 2, 3.
		for (int i = 0; i <= wid; i++) {
			xScaleMap[i] = (i * width_act) / wid;
		}
		for (int i = 0; i <= hgt; i++) {
			yScaleMap[i] = (i * height_act) / hgt;
		}
		// Replaces each entry with the step to the next one. This is done in place and works
		// because entry i + 1 is read before it is overwritten.
		for (int i = 0; i < wid; i++) {
			xScaleMap[i] = xScaleMap[i + 1] - xScaleMap[i];
		}
		for (int i = 0; i < hgt; i++) {
			yScaleMap[i] = yScaleMap[i + 1] - yScaleMap[i];
		}
		// Only depth 1 copies rows, so any other depth returns a bitmap whose data is all zero.
		switch (depth) {
		case 1:
			while (hgt_orig-- > 0) {
				copyRowScaled(sp, so, bts, dp, wid, xScaleMap);
				dp += ws;
				// Moves the source offset by whole rows: height 10 scaled to 4 moves 2, 3, 2 and 3
				// rows.
				so += (stride * yScaleMap[yc++]);
			}
			break;
		default:
			break;
		}

		Bitmap newBm = new Bitmap(wid, hgt, bts, bm.getImageInfo(), name, 0);

		return newBm;
	}

	public byte[] scaleRgbBytes(byte in[], int width, int height, int num, int den) {

		// width * den is multiplied as an int before the division. For example, 240 pixels with
		// num 240 and den 300 give 300.
		int scaledWidth = (int) Math.ceil(width * den / (double) num);
		int scaledHeight = (int) Math.ceil(height * den / (double) num);

		// Reads the input as 3 interleaved byte bands with a scanline of width * 3 bytes, so in
		// must hold at least width * height * 3 bytes.
		Raster rRaster = Raster.createRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 3, width * 3, new int[] { 0, 1, 2 }), new DataBufferByte(in, in.length), null);

		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// setData converts the byte samples into the int RGB pixels of the image.
		bufferedImage.setData(rRaster);

		BufferedImage bufferedImage2 = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = bufferedImage2.createGraphics();

		// Scales the graphics transform by den/num, 1.25 for 240 and 300, so drawing at the origin
		// fills the scaled image.
		double dscale = den / (double) num;
		g2d.scale(dscale, dscale);

		g2d.drawImage(bufferedImage, 0, 0, null);
		WritableRaster r = bufferedImage2.getRaster();
		// A TYPE_INT_RGB image keeps one 0xRRGGBB int per pixel in a DataBufferInt, which is what
		// makes this cast hold.
		DataBufferInt rdb = (DataBufferInt) r.getDataBuffer();
		int[] pixels = rdb.getData();
		byte out[] = new byte[pixels.length * 3];
		int o = 0;
		// Unpacks the pixels into red, green, blue bytes in the same interleaved order as the
		// input. out is scaledWidth * scaledHeight * 3 bytes long.
		for (int i = 0; i < pixels.length; i++) {
			out[o] = (byte) (pixels[i] >>> 16); // red
			out[o + 1] = (byte) (pixels[i] >>> 8); // green
			out[o + 2] = (byte) (pixels[i]); // blue
			o += 3;
		}

		g2d.dispose();
		return out;

	}

	public byte[] renderImage(BaseImage bi, int scale, int res, int rot) throws java.io.IOException {
		// scale and res become num and den, and both flips are off.
		return renderImageFlipped(bi, scale, res, rot, false, false);
	}

	public byte[] renderImageFlipped(BaseImage bi, int num, int den, int rotate, boolean flipx, boolean flipy) throws java.io.IOException {

		int wid = bi.getCols();
		int hgt = bi.getRows();

		int scaledWidth = (int) Math.ceil(wid * den / (double) num);
		int scaledHeight = (int) Math.ceil(hgt * den / (double) num);

		BufferedImage bufferedImage;
		SampleModel sm;

		// Indexed images give one palette index byte per pixel, while other images give 3
		// interleaved RGB bytes per pixel.
		byte data[] = bi.getDecodedData();
		DataBufferByte db = new DataBufferByte(data, data.length);
		if (bi instanceof IndexedImage) {
			// A single band with mask 255 reads each byte as one pixel's palette index.
			sm = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE,
				wid, hgt, new int[] {255,} );

			ColorPalette cp = ((IndexedImage) bi).getPalette();
			int size = cp.size();
			// The palette bytes come as r, g, b triplets and are split into the three arrays
			// IndexColorModel needs, with 8-bit indices and size entries.
			byte p[] = cp.getBytes();
			byte r[] = new byte[size];
			byte g[] = new byte[size];
			byte b[] = new byte[size];
			for (int j = 0; j < size; j++) {
				r[j] = p[j * 3];
				g[j] = p[j * 3 + 1];
				b[j] = p[j * 3 + 2];
			}

			IndexColorModel cm1 = new IndexColorModel(8, size, r, g, b);

			bufferedImage = new BufferedImage(wid, hgt, BufferedImage.TYPE_BYTE_INDEXED, cm1);
		} else {
			sm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, wid, hgt, 3, wid * 3, new int[] {0, 1, 2});
			bufferedImage = new BufferedImage(wid, hgt, BufferedImage.TYPE_INT_RGB);
		}
		bufferedImage.setData(Raster.createRaster(sm, db, null));

		BufferedImage bufferedImage2 = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = bufferedImage2.createGraphics();

		// Rotates by the given degrees about the centre of the output before drawing; zero and
		// negative values leave the image unrotated.
		if (rotate > 0) {
			g2d.rotate(Math.toRadians(rotate), scaledWidth / 2.0, scaledHeight / 2.0);
		}

		int dx1 = 0;
		int dy1 = 0;
		int dx2 = bufferedImage2.getWidth();
		int dy2 = bufferedImage2.getHeight();
		int sx1 = 0;
		int sy1 = 0;
		int sx2 = bufferedImage.getWidth();
		int sy2 = bufferedImage.getHeight();

		// Handle flip of each axis
		if (flipx && !flipy) {
			dx1 = bufferedImage2.getWidth();
			dy1 = 0;
			dx2 = 0;
			dy2 = bufferedImage2.getHeight();
		} else if (!flipx && flipy) {
			dx1 = 0;
			dy1 = bufferedImage2.getHeight();
			dx2 = bufferedImage2.getWidth();
			dy2 = 0;
		} else if (flipx && flipy) {
			dx1 = bufferedImage2.getWidth();
			dy1 = bufferedImage2.getHeight();
			dx2 = 0;
			dy2 = 0;
		}

		// Stretches the whole source onto the whole output, which gives the scaling without a
		// graphics scale transform.
		g2d.drawImage(bufferedImage, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
		WritableRaster r = bufferedImage2.getRaster();
		DataBufferInt rdb = (DataBufferInt) r.getDataBuffer();
		int[] pixels = rdb.getData();
		byte out[] = new byte[pixels.length * 3];
		int o = 0;
		for (int i = 0; i < pixels.length; i++) {
			out[o] = (byte) (pixels[i] >>> 16); // red
			out[o + 1] = (byte) (pixels[i] >>> 8); // green
			out[o + 2] = (byte) (pixels[i]); // blue
			o += 3;
		}

		g2d.dispose();
		return out;
	}

	/**
	 * Row encoder that keeps the top 5 bits of each written byte and packs
	 * every 8 of them into 5 output bytes.
	 *
	 * Usage:
	 *   begin(buffer, rowStart)  - set output destination
	 *   write(srcByte)           - encode one source byte
	 *   flush()                  - output remaining buffered bits
	 */
	private class RowEncoder {
		byte obuf[];
		int rowLength;
		/**
		 * Index in obuf of the next byte to write.
		 */
		int ipos;
		int rowEnd;  // end position of the current row
		/**
		 * Number of writes in the current group of 8. It goes back to 0 when the eighth write
		 * completes the group.
		 */
		int count = 0;
		/**
		 * Holds the first 32 bits of a group: write k puts its 5 kept bits at bit 31 - 5(k - 1),
		 * down to bits 1 and 0 for write 7.
		 */
		int bits = 0;
		/**
		 * Last 8 bits of a group: the low 3 kept bits of write 7 followed by the 5 bits of write
		 * 8.
		 */
		int fifthByte = 0;

		private RowEncoder(int rowLength) {
			this.rowLength = rowLength;
		}

		/**
		 * Resets count but not bits, which is fine because the first write of a group overwrites
		 * bits.
		 */
		private final void begin(byte output[], int base) {
			obuf = output;
			this.ipos = base;
			rowEnd = ipos + rowLength;
			count = 0;
		}

		private final void write(byte data) {
			// Keeps the top 5 bits, so 8 writes give 40 bits, which is exactly 5 output bytes.
			int keep = data & 0xf8;
			count++;

			switch (count) {
			case 1:
				bits = keep << 24;
				break;
			case 2:
				bits = bits | (keep << 19);
				break;
			case 3:
				bits = bits | (keep << 14);
				break;
			case 4:
				bits = bits | (keep << 9);
				break;
			case 5:
				bits = bits | (keep << 4);
				break;
			case 6:
				bits = bits | (keep >> 1);
				break;
			case 7:
				bits = bits | (keep >> 6);
				// Write 7 does not fit in bits, so its low 3 kept bits move to the top of
				// fifthByte.
				fifthByte = (keep << 2) & 0xff;
				break;
			case 8:
				fifthByte |= keep >> 3;
				count = 0;
				// write out the completed 5-byte group
				obuf[ipos] = (byte)((bits >> 24) & 255);
				ipos++;
				obuf[ipos] = (byte)((bits >> 16) & 255);
				ipos++;
				obuf[ipos] = (byte)((bits >> 8) & 255);
				ipos++;
				obuf[ipos] = (byte)(bits & 255);
				ipos++;
				// The fifth byte is dropped when it would fall on or past rowEnd.
				if (ipos < rowEnd) {
					obuf[ipos] = (byte)(fifthByte & 255);
					ipos++;
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Writes only the bytes of bits that the pending writes reach: 1 write fills byte 0, 2 or
		 * 3 writes reach byte 1, 4 writes reach byte 2, and 5 or 6 reach byte 3. Each byte is also
		 * kept before rowEnd.
		 */
		private final void flush() {
			if (count > 0 && ipos < rowEnd) {
				obuf[ipos] = (byte)((bits >> 24) & 255);
				ipos++;
				if (count > 1 && ipos < rowEnd) {
					obuf[ipos] = (byte)((bits >> 16) & 255);
					ipos++;
					if (count > 3 && ipos < rowEnd) {
						obuf[ipos] = (byte)((bits >> 8) & 255);
						ipos++;
						if (count > 4 && ipos < rowEnd) {
							obuf[ipos] = (byte)(bits & 255);
							ipos++;
							if (count > 7 && ipos < rowEnd) {
								obuf[ipos] = (byte)(fifthByte & 255);
								ipos++;
							}
						}
					}
				}
			}
			count = 0;
		}
	}

	/**
	 * Used in two ways. A row slot carries data and offset and is the one setBits is called on,
	 * while a column slot carries only index and mask and is read by setBits.
	 */
	public class BitSlot {
		byte data[];
		int offset;
		int index;
		byte mask;
		int shift;
	
		public BitSlot() {
			data = null;
			offset = 0;
			index = 0;
			mask = (byte) 0;
			shift = 0;
		}
	
		public BitSlot(byte buffer[], int off, int bpos, byte bits) {
			data = buffer;
			offset = off;
			index = bpos;
			mask = bits;
			shift = 0;
		}
	
		public BitSlot(byte buffer[], int off) {
			data = buffer;
			offset = off;
			index = 0;
			mask = (byte) 0;
			shift = 0;
		}
	
		public BitSlot(byte buffer[], int off, int bpos, byte bits, int shift) {
			data = buffer;
			offset = off;
			index = bpos;
			mask = bits;
			this.shift = shift;
		}
	
		public BitSlot(int bIndex, byte bits) {
			data = null;
			offset = 0;
			index = bIndex;
			mask = bits;
			shift = 0;
		}
	
		public BitSlot(byte buffer[]) {
			data = buffer;
			offset = 0;
			index = 0;
			mask = (byte) 0;
			shift = 0;
		}
	
		/**
		 * Sets the bits of the columns starting at slotIndex for each of the
		 * top 5 bits of bitsIn and returns the index of the next column.
		 */
		public int setBits(byte bitsIn, BitSlot[] colBitSlots, int slotIndex) {
			// Tests bits 7 to 3 of bitsIn in order, one output column each. Bits are only ORed in,
			// so a zero bit leaves whatever is already in the buffer.
			if ((bitsIn & (byte) 128) != 0) {
				data[offset + colBitSlots[slotIndex].index] |=
					colBitSlots[slotIndex].mask;
			}
			slotIndex += 1;
	
			if ((bitsIn & (byte) 64) != 0) {
				data[offset + colBitSlots[slotIndex].index] |=
					colBitSlots[slotIndex].mask;
			}
			slotIndex += 1;
	
			if ((bitsIn & (byte) 32) != 0) {
				data[offset + colBitSlots[slotIndex].index] |=
					colBitSlots[slotIndex].mask;
			}
			slotIndex += 1;
	
			if ((bitsIn & (byte) 16) != 0) {
				data[offset + colBitSlots[slotIndex].index] |=
					colBitSlots[slotIndex].mask;
			}
			slotIndex += 1;
	
			if ((bitsIn & (byte) 8) != 0) {
				data[offset + colBitSlots[slotIndex].index] |=
					colBitSlots[slotIndex].mask;
			}
			slotIndex += 1;
			return slotIndex;
		}
	}
}
