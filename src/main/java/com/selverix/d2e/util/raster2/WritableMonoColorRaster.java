package com.selverix.d2e.util.raster2;

import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

/**
 * A one-bit-per-pixel raster, where 0 is black and 1 is white. Edits clamp the given rectangle to
 * the raster bounds, and the public edits run synchronized.
 */
public class WritableMonoColorRaster extends Raster2 implements RasterSurface
{
	public static final DebugContext debugClass = Debug.getDC("com.selverix.d2e.util.raster.l");
	public static final DebugContext debugCopy = Debug.getDC("com.selverix.d2e.util.raster.WritableMonoColorRaster.copy");
	public static final DebugContext debugFillArea = Debug.getDC("com.selverix.d2e.util.raster.WritableMonoColorRaster.fillArea");
	public static final DebugContext debugFillPattern = Debug.getDC("com.selverix.d2e.util.raster.WritableMonoColorRaster.fillPattern");
	
	public WritableMonoColorRaster (int w, int h, String name)
	{
		super(w, h, null, Raster3.ALIGN_INTEGER, name, 0, false);
		debugClass.entry();
		debugClass.exit();
	}
	
	/**
	 * Copies a raster onto this raster.
	 * Copies only within clip of raster.
	 */
	public synchronized void paint (Raster2 src, Point where, Rectangle rect, Raster3.RotationType rotate, Raster3.CopyMode copyMode)
	{
		debugCopy.entry();
		if (debugCopy.isEnabled(9))
			debugCopy.log(9, "Copy {0}, rect={2}, to {3} at {4}, rotate={5}, mode={6}", new Object[]{src, rect, getName(), where, rotate, copyMode, rect});
		
		// sanity on rect, size, and pos
		int rx = rect == null ? 0 : rect.x;
		int ry = rect == null ? 0 : rect.y;
		int rw = rect == null ? src.getWidth() : rect.width;
		int rh = rect == null ? src.getHeight() : rect.height;
		
		int dx = where == null ? 0 : where.x;
		int dy = where == null ? 0 : where.y;
		
		// The rotated source pixels, read below as packed bytes.
		byte[] buffer = (byte[])src.rotate(rotate);
		
		// The stride is in pixels until it is converted to bytes further down.
		int bandOffset = 0, stride = src.getWidth();
		
		// adjust the source rectangle and stride to the rotated buffer
		if (rotate != null)
		{
			switch(rotate.getDegrees())
			{
				// bandOffset is added to the source start index in blitBits.
				case 0:
					bandOffset = src.getBands();
					break;
				case 90:
					{
						// After a 90 degree turn the source rectangle is re-expressed in the
						// rotated buffer. For a 100x40 source and rect (10,5,20,8) it becomes
						// (27,10,8,20), and rows are 40 pixels long.
						int tmp = rh;
						rh = rw;
						rw = tmp;
						tmp = ry; ry = rx; rx = src.getHeight() - (tmp + rw);
						stride = src.getHeight();
						bandOffset = 0;
						break;
					}
				// The rectangle is mirrored in both axes: (10,5,20,8) in 100x40 becomes
				// (70,27,20,8).
				case 180:
					rx = src.getWidth() - (rx+rw);
					ry = src.getHeight() - (ry+rh);
					bandOffset = 0;
					break;
				case 270:
					{
						// For a 100x40 source, rect (10,5,20,8) becomes (5,70,8,20), and the
						// stride is the source height.
						int tmp = rh;
						rh = rw;
						rw = tmp;
						tmp = ry;
						ry = src.getWidth() - (rx + rh);
						rx = tmp;
						stride = src.getHeight();
						bandOffset = 0;
						break;
					}
				default:
					bandOffset = 0;
			}
		}
		else
			bandOffset = src.getBands();
		
		// sanity on start point
		if (dx > width) dx = width;
		if (dy > height) dy = height;
		
		// sanity on clip of source in copy
		// clip so that the destination will not exceed the bounds of the destination.
		if (dx + rw > width)
		{
			debugCopy.log(5, "Source Rectangle too wide for destination, adjusting");
			rw = width - dx;
		}
		
		if (dy + rh > height)
		{
			debugCopy.log(5, "Source Rectangle too high for destination, adjusting");
			rh = height - dy;
		}
		if (dx < 0)
		{
			rw += dx;
			rx -= dx;
			dx = 0;
		}
		if (dy < 0)
		{
			rh += dy;
			ry -= dy;
			dy = 0;
		}
		
		if (rx < 0)
		{
			rw += rx;
			rx = 0;
		}
		if (ry < 0)
		{
			rh += ry;
			ry = 0;
		}
		
		// Nothing is left after clipping.
		if (rw <= 0 || rh <= 0) return;
		
		// get the stride for the source buffer
		// it must be aligned at source alignment
		int align = src.getAlignment().getAlignBits();
		// Rounds the pixel stride up to the source alignment, then converts it to bytes. For 40
		// pixels and 32-bit alignment: 64 bits, which is 8 bytes.
		int strideInBytes = (((stride + align - 1) / align) * align) / 8;
		
		byte metaMode;
		if (copyMode != null)
			metaMode = copyMode.getValue();
		else
			metaMode = 1;
		
		// A null copyMode means mode 1, a plain OR. Any value other than 0 or 1 copies nothing.
		switch(metaMode)
		{
			case 1: // fill with incoming
				blitBits(buffer, rx, ry,  bandOffset, rw, rh, dx, dy, strideInBytes);
				break;
			case 0: // fill with replacement
				// Mode 0 clears the target area first, so the OR leaves exactly the source bits.
				fillRowBits(this.buffer, dx, dy, rw, rh, (byte)0);
				blitBits(buffer, rx, ry,  bandOffset, rw, rh, dx, dy, strideInBytes);
				break;
			default:
				break;
		}
		
		debugCopy.exit();
	}
	
	/**
	 * Inverts all bits of a RasterRectangle. Pass null to get entire region.
	 */
	public synchronized void invert (Rectangle rect)
	{
		int rx = rect == null ? 0 : rect.x;
		int ry = rect == null ? 0 : rect.y;
		int rw = rect == null ? width : rect.width;
		int rh = rect == null ? height : rect.height;
			
		if (rx > width) rx = width;
		if (ry > height) ry = height;
		if (rx + rw > width) rw = width - rx;
		if (ry + rh > height) rh = height - ry;
		if (rx < 0) { rw += rx; rx = 0; }
		if (ry < 0) { rh += ry; ry = 0; }
		
		// For x=10 this flips byte 1 under mask 0x20. A non-positive width or height leaves the
		// loops empty.
		for (int y = ry; y < ry + rh; y++)
			for (int x = rx; x < rx + rw; x++)
				buffer[y * stride + (x >> 3)] ^= (byte)(0x80 >> (x & 0x07));
	}
	
	/**
	 * Sets all bits of a RasterRectangle on. Pass null to get entire region.
	 */
	public synchronized void clear (Rectangle rect)
	{
		int rx = rect == null ? 0 : rect.x;
		int ry = rect == null ? 0 : rect.y;
		int rw = rect == null ? width : rect.width;
		int rh = rect == null ? height : rect.height;
			
		if (rx > width) rx = width;
		if (ry > height) ry = height;
		if (rx + rw > width) rw = width - rx;
		if (ry + rh > height) rh = height - ry;
		if (rx < 0) { rw += rx; rx = 0; }
		if (ry < 0) { rh += ry; ry = 0; }
		if (rw <= 0 || rh <= 0) return;
		
		// Uses 0xff, so this sets bits on.
		fillRowBits(buffer, rx, ry, rw, rh, (byte)0xff);
	}
	
	public synchronized void copy (Rectangle dst, Raster3 patternRaster, Rectangle src, Raster3.RotationType rotate, Raster3.CopyMode copyMode, Raster3.FillMode fillType)
	{
		debugFillPattern.entry();
		
		// A null pattern, or one that isn't a Raster2, draws nothing.
		if (!(patternRaster instanceof Raster2)) return;
		Raster2 pattern = (Raster2)patternRaster;
		
		if (debugFillPattern.isEnabled(9))
			debugFillPattern.log(9, "Pattern Fill from {0} at {1} onto {2} at {3}, with rotation = {4}, copy mode = 5, fill mode = {6}", new Object[]{pattern, src, getName(), dst, rotate, copyMode, fillType});
		
		byte ft = fillType == null ? 0 : fillType.getValue();
		
		Rectangle patternRect = null;
		Rectangle clipRect = null;
		Point start = null;
		int psrcw, psrch, pdstw, pdsth, sX, sY, cX;
		
		if (src != null)
		{
			psrcw = src.width;
			psrch = src.height;
			patternRect = (Rectangle)src.clone();
		}
		else
		{
			psrcw = pattern.getWidth();
			psrch = pattern.getHeight();
			patternRect = new Rectangle(0, 0, psrcw, psrch);
		}
		
		if (dst != null)
		{
			pdstw = dst.width;
			pdsth = dst.height;
			start = dst.getLocation();
			sX = start.x;
			sY = start.y;
			clipRect = (Rectangle)dst.clone();
			// Moves the destination area into pattern coordinates. Intersecting it with
			// patternRect then gives the part of one tile that still fits.
			clipRect.translate(patternRect.x - start.x, patternRect.y - start.y);
		}
		else
		{
			pdstw = width;
			pdsth = height;
			clipRect = new Rectangle(patternRect.x, patternRect.y, width,height);
			start = new Point(0, 0);
			sX = 0;
			sY = 0;
		}
		
		// now find out how many times we need to copy the pattern in each direction
		// to fill the entire region
		int rows = pdsth / psrch;
		// Rounds up. A 50-high area with a 16-high pattern needs 4 rows, and the last row shows
		// only 2 pixel rows once clipRect has shrunk to 2. A zero pattern width or height makes
		// this division throw ArithmeticException.
		if (pdsth % psrch != 0) rows++;
		int cols = pdstw / psrcw;
		if (pdstw % psrcw != 0) cols++;
		int i, j;
		
		if (ft == 0)
		{
			for (i=0; i<rows; i++)
			{
				for (j=0; j< cols; j++)
				{
					paint(pattern, start, patternRect.intersection(clipRect), rotate, copyMode);
					start.translate(psrcw, 0);
					// Shrinks the room left in the row, so the last tile is cropped.
					clipRect.width -= psrcw;
				}
				start.x = sX;
				start.translate(0, psrch);
				clipRect.width = pdstw;
				clipRect.height -= psrch;
			}
		}
		else
		{
			// otherwise start at the bottom right of the region and work back to the top left
			start.x = pdstw > psrcw ? sX+pdstw - psrcw : sX;
			start.y = pdsth > psrch ? sY+pdsth - psrch : sY;
			cX = start.x;
			
			for (i=0; i<rows; i++)
			{
				for (j=0; j< cols; j++)
				{
					Rectangle rectTmp = patternRect.intersection(clipRect);
					
					// A cropped tile takes the right or bottom part of the pattern. This keeps
					// tiles lined up on the area's bottom-right corner.
					rectTmp.x = rectTmp.width < psrcw ? patternRect.x + psrcw - rectTmp.width : rectTmp.x;
					rectTmp.y = rectTmp.height < psrch ? patternRect.y + psrch - rectTmp.height : rectTmp.y;
					
					paint(pattern, start, rectTmp, rotate, copyMode);
					start.translate(-psrcw,0);
					// Keeps the leftmost, cropped tile at the area's left edge.
					start.x = start.x < sX ? sX : start.x;
						
					clipRect.translate(-psrcw, 0);
				}
				start.x = cX;
				start.translate(0, -psrch);
				start.y = start.y < sY ? sY : start.y;
					
				clipRect.x = patternRect.x;
				
				clipRect.y -= psrch;
			}
		}
	}
	
	/**
	 * Fills a run of pixels in each row with all zeros or all ones. Pixel x sits in byte x>>3
	 * under bit 0x80>>(x&7). Callers pass fillBit as 0 or (byte)0xff only, because the full bytes
	 * take the value as is while the edge bytes only test it against zero.
	 */
	private final void fillRowBits (byte[] buffer, int x, int y, int width, int height, byte fillBit)
	{
		int offsetY = y;
		int offsetX = x >> 3;
		
		// Any exception, such as an index past the buffer, is printed and swallowed. Rows written
		// before it stay written.
		try {
		// fill in first pixel block
		int offset = x & 0x07;
		// For x=3: offset1=5, so mask1=0xE0 keeps pixels 0-2 and invmask1=0x1F covers pixels 3-7.
		// At the end, for x+width=13: offset2=3, so mask2=0xF8 covers pixels 8-12 and
		// invmask2=0x07 keeps the pixels after the run.
		int offset1 = (8-offset) % 8;
		byte mask1 = (byte)(0xff << offset1);
		byte invmask1 = (byte)(0xff >> offset);
		
		offset = (x + width) & 0x07;
		int offset2 = (8 - offset) % 8;
		byte mask2 = (byte)(0xff << offset2);
		byte invmask2 = (byte)(0xff >> offset);
		
		// count the number of full bytes wide
		int bytesWide = (width - (offset1 + offset))  >> 3;
		int i;
		boolean skipEdgeBytes = false;
		// The run starts and ends inside one byte. For x=2, width=3: mask1 becomes 0xC0|0x07=0xC7
		// and invmask1 0x38. Only the first-byte step writes, and bytesWide comes out negative,
		// (3-11)>>3 = -1, so the full-byte step is skipped.
		if (((x & 0x07) + width) < 8 && offset1 > 0)
		{
			skipEdgeBytes = true;
			mask1 |= invmask2; // so the dropthrough work below works properly
			invmask1 = (byte)~(mask1 & 0xff);
		}
		
		// for each row fill in the appropriate bits
		for (i=0; i<height; i++)
		{
			offset = (offsetY + i) * stride + offsetX;
			//fill the first byte
			if (offset1 > 0)
			{
				if (fillBit == 0)
					buffer[offset] &= mask1; // set bits off
				else
					buffer[offset] |= invmask1;  // set bits on
				offset++;
			}
			
			if (bytesWide > 0)
			{
				// must be careful. Arrays.fill start position is inclusive END is exclusive
				Arrays.fill(buffer, offset, offset+bytesWide, fillBit);
				offset += bytesWide;
			}
			
			// fill the last byte, this will endup being dropped out if skipping edge bytes was true
			if (offset2 > 0 && ! skipEdgeBytes)
			{
				if (fillBit == 0)
					buffer[offset] &= invmask2; // set bits off
				else
					buffer[offset] |= mask2;   // set bits on
			}
		}
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * ORs a run of source bits into this raster, so destination bits already on stay on. The
	 * stride parameter is the source row length in bytes, and this.stride is the destination's.
	 * Pixel (x,y) is bit 0x80>>(x&7) of byte y*stride+(x>>3).
	 */
	private final void blitBits(byte[] srcBuffer, int srcX, int srcY, int bandOffset, int width, int height, int dstX, int dstY, int stride)
	{
		// Compute the starting bit and block offset for both buffers
		int srcbit = srcX & 0x07;
		int dstbit = dstX & 0x07;
		int dstStart = dstY * this.stride + (dstX >> 3);
		int srcStart = srcY * stride + (srcX >> 3) + bandOffset;
		byte[] dstBuffer = this.buffer;
		int dstStride = this.stride; // distance in bytes between consecutive rows of bits
		
		// create processing mask for the edge cases
		byte frontMask = (byte)((0xff >> srcbit));
		// frontMask keeps the source bits from srcbit on. lastMask keeps the bits before the run's
		// end in its last byte, and is 0 when the end falls on a byte boundary. For srcX=3,
		// width=10: frontMask=0x1F, lastMask=0xF8.
		byte lastMask = (byte) ((0xff << ((8 - ((srcX + width) & 0x07)) % 8)));
		// if the source starting bit > than the target
		if (srcbit > dstbit)
		{
			int dstBytesLocal = ((dstX + width + 7) >> 3) - (dstX >> 3); // width of dest line in bytes
			int srcBytesLocal = ((srcX + width + 7) >> 3) - (srcX >> 3); // width of src line in bytes
			
			// if there is an end mask
			if (lastMask != 0)
			{
				srcBytesLocal--;
				dstBytesLocal--;
			}
			
			// now paint the line into the buffer
			int shiftl = srcbit - dstbit;
			int shiftr = 8 - shiftl;
			int i, k, m, n;
			byte bv1, bv;
			for (i=0; i<height; i++)
			{
				m = i*stride + srcStart;
				n = i*dstStride + dstStart;
				// initialize loop to prep on edge byte, front Mask does not need to be shifted it was lined up from beginning
				bv = (byte)((srcBuffer[m] & 0xff) & (frontMask & 0xff));
				
				for (k=0; k < dstBytesLocal; k++)
				{
					dstBuffer[n] |= (byte)((bv & 0xff) << shiftl); // shift left, [n] now has 8 - shiftl upper bits, bottom bits thrown away
					m++; // next byte in src
					bv = srcBuffer[m]; // new byte
					dstBuffer[n] |= (byte)((bv & 0xff) >> shiftr); // set the low order shiftl bits into destination
					n++; // next byte in destination
				}
					
				// shift the remaining bits of the current byte and the masked last byte into place
				if (srcBytesLocal > dstBytesLocal)
				{
					dstBuffer[n] |= (byte)((bv & 0xff) << shiftl); // shift left, [n] now has 8 - shiftl upper bits, bottom bits thrown away
					m++;
					bv1 = srcBuffer[m];
					bv1 &= lastMask; // mask off unwanted bits
					bv = (byte)((bv1 & 0xff) >> shiftr); // shift right, bv has shiftl bits from bv1
					dstBuffer[n] |= bv;
				}
				else if (lastMask != 0)
				{
					bv1 = (byte)(bv & lastMask);
					bv = (byte)((bv1 & 0xff) << shiftl); // shift left the masked last bits
					dstBuffer[n] |= bv;
				}
			}
			
		}
		else if (srcbit < dstbit)
		{
			int srcBytesLocal = ((srcX + width + 7) >> 3) - (srcX >> 3); // length in bytes, as if no edge case
			
			// if there is an end mask drop the last byte
			if (lastMask != 0)
				srcBytesLocal--;
			
			// For srcbit 1 and dstbit 4: shiftr=3 and shiftl=5. Each source byte's upper bits go
			// into the current destination byte, and its low 3 bits spill into the next one.
			int shiftr = dstbit - srcbit;
			int shiftl = 8 - shiftr;
			int i, k, m, n;
				
			byte bv1, bv, frontByte;
			for (i=0; i<height; i++)
			{
				m = i*stride + srcStart;
				n = i*dstStride + dstStart;
					
				// initialize loop to prep on edge byte
				frontByte = (byte)(srcBuffer[m] & frontMask);
				
				if (srcBytesLocal != 0)
				{
					for (k=0; k < srcBytesLocal; k++)
					{
						if (k > 0)
							frontByte = srcBuffer[m]; // new byte
						dstBuffer[n] |= (byte)((frontByte & 0xff) >> shiftr); // upper bits into the current byte
						n++; // next byte in destination
						dstBuffer[n] |= (byte)((frontByte & 0xff) << shiftl); // remaining bits spill into the next byte
						m++; // next byte in src
					}
				}
				// the masked last byte is split over two destination bytes
				if (lastMask != 0)
				{
					bv1 = (byte)((srcBytesLocal == 0 ? frontByte : srcBuffer[m]) & lastMask); // new byte, just the last bits
					dstBuffer[n] |= (byte)((bv1 & 0xff) >> shiftr);
					bv = (byte)((bv1 & 0xff) << shiftl);
					if (bv != 0)
						dstBuffer[n+1] |= bv;
				}
			}
		}
		else // both on same bit boundary
		{
			int srcBytesLocal = ((srcX + width + 7) >> 3) - (srcX >> 3); // length in bytes, as if no edge case
			
			// if there is an end mask drop the last byte
			if (lastMask != 0)
				srcBytesLocal--;
				
			int i, k, m, n;
			byte bv1;
				
			for (i=0; i<height; i++)
			{
				m = i*stride + srcStart;
				n = i*dstStride + dstStart;
				if (frontMask != 0)
					bv1 = (byte)(srcBuffer[m] & frontMask);
				else
					bv1 = srcBuffer[m];
					
				for (k=0; k < srcBytesLocal; k++)
				{
					dstBuffer[n] |= bv1;
					n++; // next byte in destination
					m++; // next byte in src
					if (k != srcBytesLocal)
						bv1 = srcBuffer[m];
					else if (lastMask != 0)
					{
						bv1 = srcBuffer[m];
					}
				}
				
				if (lastMask != 0)
					dstBuffer[n] |= (byte)((bv1) & lastMask);
			}
		}
	}
	
	/**
	 * Takes the same arguments and masks as blitBits. In the two shifted branches each touched
	 * destination byte is assigned rather than ORed.
	 */
	private final void blitBitsReplace(byte[] srcBuffer, int srcX, int srcY, int bandOffset, int width, int height, int dstX, int dstY, int stride)
	{
		// Compute the starting bit and block offset for both buffers
		int srcbit = srcX & 0x07;
		int dstbit = dstX & 0x07;
		int dstStart = dstY * this.stride + (dstX >> 3);
		int srcStart = srcY * stride + (srcX >> 3) + bandOffset;
		byte[] dstBuffer = this.buffer;
		int dstStride = this.stride; // distance in bytes between consecutive rows of bits
		
		// create processing mask for the edge cases
		byte frontMask = (byte)((0xff >> srcbit));
		byte lastMask = (byte) ((0xff << ((8 - ((srcX + width) & 0x07)) % 8)));
		// if the source starting bit > than the target
		if (srcbit > dstbit)
		{
			int dstBytesLocal = ((dstX + width + 7) >> 3) - (dstX >> 3); // width of dest line in bytes
			int srcBytesLocal = ((srcX + width + 7) >> 3) - (srcX >> 3); // width of src line in bytes
				
			// if there is an end mask
			if (lastMask != 0)
			{
				srcBytesLocal--;
				dstBytesLocal--;
			}
				
			// now paint the line into the buffer
			int shiftl = srcbit - dstbit;
			int shiftr = 8 - shiftl;
			int i, k, m, n;
			byte bv1, bv;
			for (i=0; i<height; i++)
			{
				m = i*stride + srcStart;
				n = i*dstStride + dstStart;
				// initialize loop to prep on edge byte, front Mask does not need to be shifted it was lined up from beginning
				bv = (byte)((srcBuffer[m] & 0xff) & (frontMask & 0xff));
					
				for (k=0; k < dstBytesLocal; k++)
				{
					bv1 = (byte)((bv & 0xff) << shiftl); // shift left, upper bits from the current byte, bottom bits thrown away
					m++; // next byte in src
					bv = srcBuffer[m]; // new byte
					dstBuffer[n] = (byte)(bv1 | (byte)((bv & 0xff) >> shiftr)); // set the low order shiftl bits from the new byte
					n++; // next byte in destination
				}
					
				// shift the remaining bits of the current byte and the masked last byte into place
				if (srcBytesLocal > dstBytesLocal)
				{
					bv1 = (byte)((bv & 0xff) << shiftl); // shift left, upper bits from the current byte
					m++;
					bv = (byte)(srcBuffer[m] & lastMask); // mask off unwanted bits
					dstBuffer[n] = (byte)(bv1 | (byte)((bv & 0xff) >> shiftr));
				}
				else if (lastMask != 0)
				{
					bv1 = (byte)(bv & lastMask);
					bv = (byte)((bv1 & 0xff) << shiftl); // shift left the masked last bits
					dstBuffer[n] = bv;
				}
			}
				
		}
		else if (srcbit < dstbit)
		{
			int srcBytesLocal = ((srcX + width + 7) >> 3) - (srcX >> 3); // length in bytes, as if no edge case
				
			// if there is an end mask drop the last byte
			if (lastMask != 0)
				srcBytesLocal--;
				
			int shiftr = dstbit - srcbit;
			int shiftl = 8 - shiftr;
			int i, k, m, n;
					
			byte bv1, bv, frontByte;
			for (i=0; i<height; i++)
			{
				m = i*stride + srcStart;
				n = i*dstStride + dstStart;
					
				// initialize loop to prep on edge byte
				frontByte = (byte)(srcBuffer[m] & frontMask);
				// bits carried over from the previous source byte
				bv = 0;
				
				if (srcBytesLocal != 0)
				{
					for (k=0; k < srcBytesLocal; k++)
					{
						if (k > 0)
							frontByte = srcBuffer[m]; // new byte
						dstBuffer[n] = (byte)(bv | (byte)((frontByte & 0xff) >> shiftr));
						bv = (byte)((frontByte & 0xff) << shiftl); // shift left, these bits are tacked on to the next byte
						n++; // next byte in destination
						m++; // next byte in src
					}
				}
				
				// the masked last byte is split over two destination bytes
				if (lastMask != 0)
				{
					bv1 = srcBuffer[m]; // new byte
					bv1 &= lastMask;
					dstBuffer[n] = (byte)(bv | (byte)((bv1 & 0xff) >> shiftr));
					bv = (byte)((bv1 & 0xff) << shiftl); // shift left, these bits are tacked on to the next byte
					if (bv != 0)
						dstBuffer[n+1] = bv;
				}
			}
		}
		else // both on same bit boundary
		{
			int srcBytesLocal = ((srcX + width + 7) >> 3) - (srcX >> 3); // length in bytes, as if no edge case
				
			// if there is an end mask drop the last byte
			if (lastMask != 0)
				srcBytesLocal--;
					
			int i, k, m, n;
			byte bv1;
					
			for (i=0; i<height; i++)
			{
				m = i*stride + srcStart;
				n = i*dstStride + dstStart;
				if (frontMask != 0)
					bv1 = (byte)(srcBuffer[m] & frontMask);
				else
					bv1 = srcBuffer[m];
						
				for (k=0; k < srcBytesLocal; k++)
				{
					dstBuffer[n] |= bv1;
					n++; // next byte in destination
					m++; // next byte in src
					if (k != srcBytesLocal)
						bv1 = srcBuffer[m];
					else if (lastMask != 0)
					{
						bv1 = srcBuffer[m];
					}
				}
					
				if (lastMask != 0)
				{
					dstBuffer[n] |= (byte)((bv1) & lastMask);
				}
			}
		}
	}
	
	public void fillWithColor (Rectangle rect, RgbColor color)
	{
		fillWithIndex(rect, color.getLuminance(1)); // 0 = black, 1 = white, as in the IndexedColorMap
	}
	
	public void fillWithIndex (Rectangle rect, int index)
	{
		int rx = rect == null ? 0 : rect.x;
		int ry = rect == null ? 0 : rect.y;
		int rw = rect == null ? width : rect.width;
		int rh = rect == null ? height : rect.height;
			
		if (rx > width) rx = width;
		if (ry > height) ry = height;
		if (rx + rw > width) rw = width - rx;
		if (ry + rh > height) rh = height - ry;
		if (rx < 0) { rw += rx; rx = 0; }
		if (ry < 0) { rh += ry; ry = 0; }
		if (rw <= 0 || rh <= 0) return;
		
		// Any nonzero index sets the pixels on, and zero sets them off.
		int bv = index == 0 ? 0 : 0xff;
		
		fillRowBits(buffer, rx, ry, rw, rh, (byte)bv);
	}
}
