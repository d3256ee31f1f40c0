package com.selverix.d2e.util.raster2;

import com.selverix.d2e.util.color.ColorMap;

import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * A 1-bit raster over a byte buffer: most significant bit first, rows padded to the alignment.
 * Rotations are clockwise.
 */
public class Raster2 extends Raster3
{
	protected byte[] buffer;

	public Raster2(int width, int height, Object data, AlignType alignment, String name, int bands, boolean modified)
	{
		super(width, height, data, alignment, name, bands, modified);
		this.buffer = data != null ? (byte[])data : new byte[stride * height];
		this.data = buffer;
		this.modified = modified;
		this.bitsPerPixel = BPP_1;
		this.supportedDepths = new Hashtable();
		supportedDepths.put(BPP_1.getBits(), BPP_1);
	}

	protected void clearBuffer()
	{
		java.util.Arrays.fill(buffer, (byte)0);
	}

	/** The bytes that rotate, extractRegion and describe read: the buffer, unless a subclass keeps the image elsewhere. */
	protected byte[] currentBuffer()
	{
		return buffer;
	}

	public ColorMap getColorModel()
	{
		if (colorModel == null)
			colorModel = new IndexedColorMap();
		return colorModel;
	}

	public void setColorModel(ColorMap colorModel)
	{
		this.colorModel = colorModel;
	}

	/** The buffer itself for no rotation, else a new buffer of the rotated image, rows aligned alike. */
	protected Object rotate(RotationType rotationType)
	{
		if (rotationType == null || rotationType.getDegrees() == 0)
			return currentBuffer();
		return rotateBits(currentBuffer(), width, height, stride, alignment, rotationType.getDegrees());
	}

	public Object extractRegion(Rectangle rect, AlignType targetAlignment)
	{
		int targetStride = strideOf(rect.width, targetAlignment);
		byte[] target = new byte[targetStride * rect.height];
		for (int y = 0; y < rect.height; y++)
			for (int x = 0; x < rect.width; x++)
				if (getBit(currentBuffer(), stride, rect.x + x, rect.y + y))
					setBit(target, targetStride, x, y);
		return target;
	}

	public Object extractRegionRotated(Rectangle rect, AlignType targetAlignment, RotationType rotation)
	{
		byte[] region = (byte[])extractRegion(rect, targetAlignment);
		if (rotation == null || rotation.getDegrees() == 0)
			return region;
		return rotateBits(region, rect.width, rect.height, strideOf(rect.width, targetAlignment), targetAlignment, rotation.getDegrees());
	}

	public StringBuffer describe()
	{
		StringBuffer sb = new StringBuffer(toString());
		for (int y = 0; y < height; y++)
		{
			sb.append(LINE_SEPARATOR);
			for (int x = 0; x < width; x++)
				sb.append(getBit(currentBuffer(), stride, x, y) ? '#' : '.');
		}
		return sb;
	}

	/** Copies count bits of source, from bit offset*8+sourceBitIndex on, into this buffer at destBitIndex. */
	protected Object blitPixels(Object source, int offset, int sourceBitIndex, int destBitIndex, int count, int direction)
	{
		return blit((byte[])source, offset * 8 + sourceBitIndex, destBitIndex, count, direction == DIRECTION_REVERSE);
	}

	/** As blitPixels, the bits in reverse order. */
	protected Object blitPixelsReversed(Object source, int offset, int sourceBitIndex, int destBitIndex, int count, int direction)
	{
		return blit((byte[])source, offset * 8 + sourceBitIndex, destBitIndex, count, direction != DIRECTION_REVERSE);
	}

	/** As blitPixels, the destination moved on by bitOffset bits. */
	protected Object blitPixelsShifted(Object source, int offset, int sourceStartBit, int destStartBit, int bitCount, int bitOffset)
	{
		return blit((byte[])source, offset * 8 + sourceStartBit, destStartBit + bitOffset, bitCount, false);
	}

	private Object blit(byte[] source, int sourceBit, int destBit, int count, boolean reversed)
	{
		for (int i = 0; i < count; i++)
		{
			int s = sourceBit + (reversed ? count - 1 - i : i);
			int d = destBit + i;
			if (((source[s >> 3] >> (7 - (s & 7))) & 1) != 0)
				buffer[d >> 3] |= (byte)(0x80 >> (d & 7));
			else
				buffer[d >> 3] &= (byte)~(0x80 >> (d & 7));
		}
		return buffer;
	}

	protected static int strideOf(int width, AlignType alignment)
	{
		int bits = alignment.getAlignBits() == 0 ? 8 : alignment.getAlignBits();
		return ((width + bits - 1) / bits) * bits / 8;
	}

	protected static boolean getBit(byte[] data, int stride, int x, int y)
	{
		return (data[y * stride + (x >> 3)] & (0x80 >> (x & 7))) != 0;
	}

	protected static void setBit(byte[] data, int stride, int x, int y)
	{
		data[y * stride + (x >> 3)] |= (byte)(0x80 >> (x & 7));
	}

	/** The image of width w and height h turned clockwise by 90, 180 or 270 degrees. */
	protected static byte[] rotateBits(byte[] source, int w, int h, int stride, AlignType alignment, int degrees)
	{
		boolean swap = degrees == 90 || degrees == 270;
		int targetStride = strideOf(swap ? h : w, alignment);
		byte[] target = new byte[targetStride * (swap ? w : h)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (getBit(source, stride, x, y))
				{
					if (degrees == 90)
						setBit(target, targetStride, h - 1 - y, x);
					else if (degrees == 180)
						setBit(target, targetStride, w - 1 - x, h - 1 - y);
					else
						setBit(target, targetStride, y, w - 1 - x);
				}
		return target;
	}
}
