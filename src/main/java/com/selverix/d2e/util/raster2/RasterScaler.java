/*
 * Scales one-bit rasters into new byte buffers wrapped as Raster2. scaleTo300Dpi enlarges by
 * 300/240: each block of four source rows yields five destination rows. The first and last of
 * those rows are widened copies, and the middle three are computed from pairs of adjacent source
 * rows through 256-entry lookup tables; each source nibble becomes five destination pixels.
 * Destination positions are precomputed as PixelRow objects, one per output row holding the buffer
 * and row start and one per output column holding byte index and bit mask, which orBitsIntoRow
 * combines to OR pixels in. scaleToRectangle instead samples to any size using per-column and
 * per-row step tables consumed by packBitsRow, and like convertMonochrome returns null for rasters
 * not reporting BPP_1 support.
 */
package com.selverix.d2e.util.raster2;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.awt.Rectangle;

public class RasterScaler
{
//-	constants -------------------------------------------------------------------------------------------------------

	private static final byte[] NIBBLE_EXPAND_TABLE =
	{
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70,
		(byte)0x78, (byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8,
		(byte)0xF0, (byte)0xF8
	};

	/**
	 * Indexed 0 to 255 by two four-pixel nibbles, the upper row's in the high four bits and the
	 * lower row's in the low four; only each entry's top five bits reach the output, since
	 * orBitsIntoRow tests 0x80 down to 0x08.
	 */
	private static final byte[] DITHER_TABLE_A =
	{
		(byte)0x00, (byte)0x08, (byte)0x10, (byte)0x18, (byte)0x40, (byte)0x48, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0x90, (byte)0x98, (byte)0xC0, (byte)0xC8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x10, (byte)0x18, (byte)0x40, (byte)0x48, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0x90, (byte)0x98, (byte)0xC0, (byte)0xC8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x10, (byte)0x18, (byte)0x40, (byte)0x48, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0x90, (byte)0x98, (byte)0xC0, (byte)0xC8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x10, (byte)0x18, (byte)0x40, (byte)0x48, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0x90, (byte)0x98, (byte)0xC0, (byte)0xC8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x70, (byte)0x78,
		(byte)0x80, (byte)0x88, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xE8, (byte)0xF0, (byte)0xF8
	};

	/**
	 * Same indexing as DITHER_TABLE_A, used only for the third output row of each group, built
	 * from the second and third source rows.
	 */
	private static final byte[] DITHER_TABLE_B =
	{
		(byte)0x00, (byte)0x08, (byte)0x00, (byte)0x18, (byte)0x00, (byte)0x08, (byte)0x20, (byte)0x38,
		(byte)0x80, (byte)0x88, (byte)0x80, (byte)0x98, (byte)0xC0, (byte)0xC8, (byte)0xE0, (byte)0xF8,
		(byte)0x08, (byte)0x08, (byte)0x18, (byte)0x18, (byte)0x08, (byte)0x08, (byte)0x38, (byte)0x38,
		(byte)0x88, (byte)0x88, (byte)0x98, (byte)0x98, (byte)0xC8, (byte)0xC8, (byte)0xF8, (byte)0xF8,
		(byte)0x00, (byte)0x18, (byte)0x30, (byte)0x38, (byte)0x20, (byte)0x38, (byte)0x30, (byte)0x38,
		(byte)0x80, (byte)0x98, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8,
		(byte)0x18, (byte)0x18, (byte)0x38, (byte)0x38, (byte)0x38, (byte)0x38, (byte)0x38, (byte)0x38,
		(byte)0x98, (byte)0x98, (byte)0xB8, (byte)0xB8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8,
		(byte)0x00, (byte)0x08, (byte)0x20, (byte)0x38, (byte)0x60, (byte)0x68, (byte)0x60, (byte)0x78,
		(byte)0xC0, (byte)0xC8, (byte)0xE0, (byte)0xF8, (byte)0xE0, (byte)0xE8, (byte)0xE0, (byte)0xF8,
		(byte)0x08, (byte)0x08, (byte)0x38, (byte)0x38, (byte)0x68, (byte)0x68, (byte)0x78, (byte)0x78,
		(byte)0xC8, (byte)0xC8, (byte)0xF8, (byte)0xF8, (byte)0xE8, (byte)0xE8, (byte)0xF8, (byte)0xF8,
		(byte)0x20, (byte)0x38, (byte)0x30, (byte)0x38, (byte)0x60, (byte)0x78, (byte)0x70, (byte)0x78,
		(byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8, (byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8,
		(byte)0x38, (byte)0x38, (byte)0x38, (byte)0x38, (byte)0x78, (byte)0x78, (byte)0x78, (byte)0x78,
		(byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8,
		(byte)0x80, (byte)0x88, (byte)0x80, (byte)0x98, (byte)0xC0, (byte)0xC8, (byte)0xE0, (byte)0xF8,
		(byte)0x80, (byte)0x88, (byte)0x80, (byte)0x98, (byte)0xC0, (byte)0xC8, (byte)0xE0, (byte)0xF8,
		(byte)0x88, (byte)0x88, (byte)0x98, (byte)0x98, (byte)0xC8, (byte)0xC8, (byte)0xF8, (byte)0xF8,
		(byte)0x88, (byte)0x88, (byte)0x98, (byte)0x98, (byte)0xC8, (byte)0xC8, (byte)0xF8, (byte)0xF8,
		(byte)0x80, (byte)0x98, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8,
		(byte)0x80, (byte)0x98, (byte)0xB0, (byte)0xB8, (byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8,
		(byte)0x98, (byte)0x98, (byte)0xB8, (byte)0xB8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8,
		(byte)0x98, (byte)0x98, (byte)0xB8, (byte)0xB8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8,
		(byte)0xC0, (byte)0xC8, (byte)0xE0, (byte)0xF8, (byte)0xE0, (byte)0xE8, (byte)0xE0, (byte)0xF8,
		(byte)0xC0, (byte)0xC8, (byte)0xE0, (byte)0xF8, (byte)0xE0, (byte)0xE8, (byte)0xE0, (byte)0xF8,
		(byte)0xC8, (byte)0xC8, (byte)0xF8, (byte)0xF8, (byte)0xE8, (byte)0xE8, (byte)0xF8, (byte)0xF8,
		(byte)0xC8, (byte)0xC8, (byte)0xF8, (byte)0xF8, (byte)0xE8, (byte)0xE8, (byte)0xF8, (byte)0xF8,
		(byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8, (byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8,
		(byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8, (byte)0xE0, (byte)0xF8, (byte)0xF0, (byte)0xF8,
		(byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8,
		(byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8, (byte)0xF8
	};

	/**
	 * Bit for column x within its byte, most significant first, so x % 8 == 0 maps to 0x80.
	 */
	private static final byte[] BIT_MASKS = new byte[] { (byte)0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01, 0x00 };

	private static final DebugContext DEBUG = Debug.getDC("com.selverix.d2e.util.raster.k");
	private static final DebugContext SCALE_DEBUG = Debug.getDC(
		"com.selverix.d2e.util.raster.ScaleRaster.scale240to300");

//-	---------------------------------------------------------------------------------------------------------------

	public RasterScaler()
	{
		DEBUG.entry();
		DEBUG.exit();
	}

	/**
	 * Returns null when the raster does not report BPP_1 support; otherwise delegates to
	 * scaleTo300Dpi with the same title and alignment.
	 */
	public Raster3 convertMonochrome(Raster3 raster, String title, Raster3.AlignType alignType)
	{
		Raster3 ret = null;
		if (raster.supportsBitsPerPixel(Raster3.BPP_1))
		{
			ret = scaleTo300Dpi(raster, title, alignType);
		}
		return ret;
	}

	/*
	 * Scales a monochrome raster by 300/240. Every four source rows become five destination rows,
	 * and every source nibble becomes five destination pixels.
	 */
	public Raster3 scaleTo300Dpi(Raster3 raster, String title, Raster3.AlignType alignType)
	{
		// misc. objects
		byte[] zeroBytes =
		{
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
		};
		byte[] nibbleExpandTable = NIBBLE_EXPAND_TABLE;
		byte[] ditherTableA = DITHER_TABLE_A;
		byte[] ditherTableB = DITHER_TABLE_B;

		SCALE_DEBUG.entry();
		// grab and initialize the source bitmaps variables
		int sourceStride = raster.getStride();
		int sourceHeight = raster.getHeight(); //* Number of rows
		int sourceWidth = raster.getWidth(); //* Number of pixels in a row

		// Bytes that hold pixels, as opposed to sourceStride which includes row padding: width 20
		// gives 3 bytes here, while 32-bit alignment gives a stride of 4.
		int sourceRowSize = (raster.getWidth() + 7) / 8; //* Number of bytes in a row

		// Expects a byte[] of sourceHeight rows of sourceStride bytes; any other result type
		// throws ClassCastException.
		byte[] data = (byte[])raster.rotate(Raster3.ROTATION_NONE);

		// ** Initialization **
		int newHeight = ((sourceHeight * 300) + 120) / 240;
		// Both sizes scale by 300/240 and round to nearest through the +120 half-divisor: width
		// 100 gives (30000+120)/240 = 125, width 3 gives (900+120)/240 = 4.
		int newWidth = ((sourceWidth * 300) + 120) / 240;

		//* Number of destination bytes per line
		int destRowSize = Raster2.strideOf(newWidth, alignType);
		// Java zero-fills new arrays, which the OR-only writes below rely on, since pixels never
		// set stay 0.
		byte[] pData = new byte[destRowSize * newHeight];

		PixelRow[] pScaledPixelLocs = new PixelRow[newHeight];
		// Each source byte yields ten locations, which can outrun newWidth; the ten spares cover
		// it, e.g. width 9 reads 2 bytes, uses 20 locations, and newWidth is (2700+120)/240 = 11,
		// giving 21 entries.
		PixelRow[] pPixelLocs = new PixelRow[newWidth + 10];
		// Read in place of source rows past the end, with the row pointer reset to 0 so indexing
		// starts at its first byte.
		byte[] pZeros = new byte[destRowSize];

		int targetRow;
		int destX;
		for (targetRow = 0; targetRow < newHeight; targetRow++)
		{
			// Each destination row shares pData and holds its starting byte, so orBitsIntoRow
			// writes straight into the final buffer.
			pScaledPixelLocs[targetRow] = new PixelRow(pData, (destRowSize * targetRow));
		}
		for (destX = 0; destX < newWidth; destX++)
		{
			// Column x lives in byte x >> 3 under mask BIT_MASKS[x % 8]: column 13 is byte 1, mask
			// 0x04.
			pPixelLocs[destX] = new PixelRow((destX >> 3), BIT_MASKS[destX % 8]);
		}
		//* Spare locations past the row end write nothing
		for (; destX < newWidth + 10; destX++)
		{
			// Column 0 with mask 0 makes any OR through these locations leave the row's first byte
			// unchanged.
			pPixelLocs[destX] = new PixelRow(zeroBytes);
		}

		//* *******************************************************************************
		//* **** SCALING ******************************************************************
		//*    The following converts rows of the source to rows in the destination.
		//*    Rows past the end of the source read as zeros.
		//* *******************************************************************************
		int sourceSize = sourceStride * sourceHeight;
		targetRow = 0;
		// Each pass consumes four source rows (sourceStride << 2 bytes) and emits up to five
		// destination rows: 8 source rows give newHeight (2400+120)/240 = 10, two full passes.
		for (int sourceRow = 0; sourceRow < sourceSize; sourceRow += (sourceStride << 2))
		{
			int ptr1;
			int ptr2;
			int end;
			byte[] upperRow;
			byte[] lowerRow;

			//* Row 1: first source row, widened
			destX = 0;
			ptr1 = sourceRow;
			end = ptr1 + sourceRowSize;
			for (; ptr1 < end; ptr1++)
			{
				// Each source byte splits into its high then low nibble, each expanded to five
				// output pixels through nibbleExpandTable, so destX advances by 10 per byte.
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(nibbleExpandTable[(data[ptr1] & 0xF0) >> 4],
					pPixelLocs, destX);
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(nibbleExpandTable[data[ptr1] & 0x0F],
					pPixelLocs, destX);
			}
			// Every output row checks the limit because newHeight is rounded: 5 source rows give
			// newHeight (1500+120)/240 = 6, so the second pass writes a single row.
			if (++targetRow >= newHeight)
			{
				//* Check for end of destination
				break;
			}

			//* Row 2: first and second source rows, TABLE_A
			destX = 0;
			ptr1 = sourceRow;
			ptr2 = sourceRow + sourceStride;
			upperRow = data;
			lowerRow = data;
			// Only the second row can lie past the end here, since sourceRow is always inside the
			// data.
			if (ptr2 >= sourceSize)
			{
				lowerRow = pZeros;
				ptr2 = 0;
			}
			end = ptr1 + sourceRowSize;
			while (ptr1 < end)
			{
				// High nibbles of the two rows form one table index and low nibbles the other:
				// upper byte 0xA5 with lower 0x3C gives indexes 0xA3 and 0x5C.
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(
					ditherTableA[upperRow[ptr1] & 0xF0 | (lowerRow[ptr2] & 0xF0) >> 4], pPixelLocs, destX);
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(
					ditherTableA[(upperRow[ptr1] & 0x0F) << 4 | lowerRow[ptr2] & 0x0F], pPixelLocs, destX);
				ptr1++;
				ptr2++;
			}
			if (++targetRow >= newHeight)
			{
				break;
			}

			//* Row 3: second and third source rows, TABLE_B
			destX = 0;
			ptr1 = sourceRow + sourceStride;
			ptr2 = ptr1 + sourceStride;
			upperRow = data;
			lowerRow = data;
			// When the second source row is missing the third is too, so both reads switch to
			// pZeros.
			if (ptr1 >= sourceSize)
			{
				upperRow = pZeros;
				ptr1 = 0;
			}
			if (ptr2 >= sourceSize)
			{
				lowerRow = pZeros;
				ptr2 = 0;
			}
			end = ptr1 + sourceRowSize;
			while (ptr1 < end)
			{
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(
					ditherTableB[upperRow[ptr1] & 0xF0 | (lowerRow[ptr2] & 0xF0) >> 4], pPixelLocs, destX);
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(
					ditherTableB[(upperRow[ptr1] & 0x0F) << 4 | lowerRow[ptr2] & 0x0F], pPixelLocs, destX);
				ptr1++;
				ptr2++;
			}
			if (++targetRow >= newHeight)
			{
				break;
			}

			//* Row 4: third and fourth source rows, TABLE_A
			destX = 0;
			ptr1 = sourceRow + sourceStride * 3;
			ptr2 = sourceRow + (sourceStride << 1);
			upperRow = data;
			lowerRow = data;
			if (ptr2 >= sourceSize)
			{
				lowerRow = pZeros;
				ptr2 = 0;
			}
			if (ptr1 >= sourceSize)
			{
				upperRow = pZeros;
				ptr1 = 0;
			}
			// The loop bound comes from ptr2, the third source row, which is zero-padded only when
			// the fourth is as well.
			end = ptr2 + sourceRowSize;
			while (ptr2 < end)
			{
				// Here the fourth row's nibble goes in the high bits and the third's in the low
				// bits, the mirror of row 2, where the earlier row is high.
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(
					ditherTableA[(lowerRow[ptr2] & 0xF0) >> 4 | upperRow[ptr1] & 0xF0], pPixelLocs, destX);
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(
					ditherTableA[lowerRow[ptr2] & 0x0F | (upperRow[ptr1] & 0x0F) << 4], pPixelLocs, destX);
				ptr2++;
				ptr1++;
			}
			if (++targetRow >= newHeight)
			{
				break;
			}

			//* Row 5: fourth source row, widened
			destX = 0;
			ptr1 = sourceRow + sourceStride * 3;
			upperRow = data;
			if (ptr1 >= sourceSize)
			{
				upperRow = pZeros;
				ptr1 = 0;
			}
			end = ptr1 + sourceRowSize;
			for (; ptr1 < end; ptr1++)
			{
				// Same widening as row 1, applied to the fourth source row or to zeros when it is
				// missing.
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(nibbleExpandTable[(upperRow[ptr1] & 0xF0) >> 4],
					pPixelLocs, destX);
				destX = pScaledPixelLocs[targetRow].orBitsIntoRow(nibbleExpandTable[upperRow[ptr1] & 0x0F],
					pPixelLocs, destX);
			}
			if (++targetRow >= newHeight)
			{
				break;
			}
		}
		Raster2 finalBitmap = new Raster2(newWidth, newHeight, pData, alignType, title, 0, false);

		SCALE_DEBUG.exit();
		return finalBitmap;
	}

	/*
	 * Samples bitCount one-bit pixels from the source, stepping by the deltas in pXMap, and packs
	 * them into the destination. Returns the destination offset after the last full byte.
	 */
	private final int packBitsRow(byte[] pSource, int srcOffset, byte[] pDest, int dstOffset,
		int bitCount, int[] pXMap)
	{
		//* Keep a running total, should be easier to calculate that from the pointers all the time.
		int goodCount = 0;
		//* Count of bits extracted from Source
		int count = 0;
		// ii indexes pXMap, one delta consumed per destination pixel, so pXMap needs at least
		// bitCount entries.
		int ii = 0;
		try
		{
			//* Handle full bytes in destination
			for(count = bitCount;
				count >= 8;
				count -= 8)
			{
				byte result = 0x00;
				//* Set based on source
				for(int mask = 0x80; mask > 0; mask >>= 1)
				{
					// goodCount is a bit position counted from srcOffset: position 11 reads byte 1
					// under mask 0x80 >> 3 = 0x10.
					if ((pSource[srcOffset + (goodCount >> 3)] &
						(byte)(0x80 >> (goodCount & 0x07))) != 0)
					{
						//* it's a 1
						result |= (byte)(0x000000FF & mask);
					}
					// Adding the delta rather than 1 skips or repeats source pixels: deltas 1, 2,
					// 1, 2 sample positions 0, 1, 3, 4, 6.
					goodCount += pXMap[ii++];
				}
				pDest[dstOffset++] = result;
			}
			//* Handle last partial byte
			if (count != 0)
			{
				// Leftover pixels fill the next byte from the top: bitCount 13 gives one full byte
				// above and five bits here under masks 0x80 to 0x08.
				byte result = 0x00;
				int mask = 0x80;
				while (count-- > 0)
				{
					//* Set based on source
					if ((pSource[srcOffset + (goodCount >> 3)] &
						(0x80 >> (goodCount & 0x07))) != 0)
					{
						result |= mask;
					}
					goodCount += pXMap[ii++];
					mask >>= 1;
				}
				pDest[dstOffset] = result;
			}
		}
		catch (Exception ex)
		{
			// An out-of-range read prints the stack trace and returns the offset reached, leaving
			// the rest of the row at 0.
			ex.printStackTrace();
		}
		return dstOffset;
	}

	/**
	 * Resizes a one-bit raster to rect.width by rect.height, ignoring rect's position; returns
	 * null unless the raster supports BPP_1.
	 */
	public Raster3 scaleToRectangle(Raster3 origin, Rectangle rect, String newName, int depth)
	{
		int m = origin.getHeight();
		int n = origin.getWidth();
		Object bitmap = origin.rotate(Raster3.ROTATION_NONE);
		int width = rect.width;
		int height = rect.height;
		// ii counts down the destination rows still to produce.
		int ii = height;
		Raster2 ret = null;
		int jj = 0;
		int destOffset = 0;
		int srcOffset = 0;

		int stride = origin.getStride();
		int rowBytes = Raster2.strideOf(width * depth, origin.getAlignment());
		byte[] pData = new byte[height * rowBytes];
		// One extra entry lets the last delta, xMap[width] - xMap[width-1], end at the source's
		// full size n.
		int xMap[] = new int[width + 1];
		int yMap[] = new int[height + 1];

		//* populate x and y maps
		//* Leave one extra entry, so last scaled pixel uses last original pixel.
		for(int i = 0; i <= width; i++)
		{
			// Integer division floors to a source column: n = 10 scaled to width 4 gives 0, 2, 5,
			// 7, 10.
			xMap[i] = (i * n) / width;
		}
		for(int i = 0; i <= height; i++)
		{
			yMap[i] = (i * m) / height;
		}
		//* Convert to deltas
		for(int i = 0; i < width; i++)
		{
			// Rewriting in place works going upward because entry i+1 is still absolute when entry
			// i is changed; the example becomes deltas 2, 3, 2, 3.
			xMap[i] = xMap[i + 1] - xMap[i];
		}
		for(int i = 0; i < height; i++)
		{
			// A delta of 0 repeats a source row when enlarging; deltas above 1 skip rows when
			// shrinking.
			yMap[i] = yMap[i + 1] - yMap[i];
		}
		if (origin.supportsBitsPerPixel(Raster3.BPP_1))
		{
			while (ii-- > 0)
			{
				packBitsRow((byte[])bitmap, srcOffset, pData, destOffset, width, xMap);
				// destOffset steps by the packed row size, while srcOffset steps by yMap source
				// rows of the source stride.
				destOffset += rowBytes;
				//* points at start of next row
				srcOffset += (stride * yMap[jj++]);
			}
			ret = new Raster2(width, height, pData, origin.getAlignment(), newName, 0, false);
		}
		return ret;
	}

	/**
	 * Serves two roles in scaleTo300Dpi: a row view (data plus starting offset) that receives
	 * writes, and a column location (byte column plus bit mask) telling the row where a pixel
	 * goes.
	 */
	public class PixelRow
	{
		byte[] data;
		int offset;
		int column;
		byte mask;
		int extra;

		public PixelRow()
		{
			data = null;
			offset = 0;
			column = 0;
			mask = 0;
			extra = 0;
		}

		public PixelRow(byte[] data, int offset)
		{
			this.data = data;
			this.offset = offset;
			column = 0;
			mask = 0;
			extra = 0;
		}

		public PixelRow(int column, byte mask)
		{
			data = null;
			offset = 0;
			this.column = column;
			this.mask = mask;
			extra = 0;
		}

		public PixelRow(byte[] data)
		{
			this.data = data;
			this.offset = 0;
			this.column = 0;
			this.mask = 0;
			this.extra = 0;
		}

		public PixelRow(byte[] data, int offset, int column, byte mask)
		{
			this.data = data;
			this.offset = offset;
			this.column = column;
			this.mask = mask;
			this.extra = 0;
		}

		public PixelRow(byte[] data, int offset, int column, byte mask, int extra)
		{
			this.data = data;
			this.offset = offset;
			this.column = column;
			this.mask = mask;
			this.extra = extra;
		}

		/*
		 * ORs the top five bits of the given pattern into this row at the five pixel locations
		 * starting at loc, and returns the location following them.
		 */
		public int orBitsIntoRow(byte bits, PixelRow[] locs, int loc)
		{
			int localDest = 0;

			// Pattern bits 0x80 down to 0x08 map to locs[loc] through locs[loc+4]; the low three
			// bits are ignored.
			if ((bits & 0x0080) != 0)
			{
				//* Is it set?
				localDest = offset + locs[loc].column;
				// Writes OR into byte offset + column, so pixels already set stay set and nothing
				// is cleared.
				data[localDest] |= locs[loc].mask;
			}
			loc++;
			if ((bits & 0x0040) != 0)
			{
				localDest = offset + locs[loc].column;
				data[localDest] |= locs[loc].mask;
			}
			loc++;
			if ((bits & 0x0020) != 0)
			{
				localDest = offset + locs[loc].column;
				data[localDest] |= locs[loc].mask;
			}
			loc++;
			if ((bits & 0x0010) != 0)
			{
				localDest = offset + locs[loc].column;
				data[localDest] |= locs[loc].mask;
			}
			loc++;
			if ((bits & 0x0008) != 0)
			{
				//* Is it set?
				localDest = offset + locs[loc].column;
				data[localDest] |= locs[loc].mask;
			}
			// Returns loc + 5 whether or not any bit was set, keeping output columns in step with
			// source nibbles.
			return ++loc;
		}
	}
}
