/*
 * Abstract base for rasters that holds size, alignment, name, band count and a pixel buffer, and
 * works out the row stride in bytes once, in the constructor. Subclasses supply the pixel work:
 * rotation, region extraction, blitting and the color model. They must also fill supportedDepths,
 * which the two supports methods query. Nested classes serve as enumerations whose constants are
 * built only here through private constructors. RotationType and AlignType also carry a numeric
 * code that matches their position in ROTATIONS and ALIGNMENTS.
 */
package com.selverix.d2e.util.raster2;

import com.selverix.d2e.util.color.ColorMap;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;

public abstract class Raster3
	implements Serializable
{
	public static final RotationType ROTATION_NONE = new RotationType("None", 0, 0);
	public static final RotationType ROTATION_RIGHT_90 = new RotationType("Right90", 1, 90);
	public static final RotationType ROTATION_FLIP_180 = new RotationType("Flip180", 2, 180);
	public static final RotationType ROTATION_LEFT_90 = new RotationType("Left90", 3, 270);
	/**
	 * Ordered so each entry's index equals its code, e.g. ROTATIONS[2] is the 180-degree flip, and
	 * degrees are always code * 90.
	 */
	static final RotationType[] ROTATIONS =
	{
		ROTATION_NONE, ROTATION_RIGHT_90, ROTATION_FLIP_180, ROTATION_LEFT_90
	};

	/**
	 * alignBits is the row boundary in bits; ALIGN_NONE has 0, which the constructor replaces
	 * because the stride formula divides by it.
	 */
	public static final AlignType ALIGN_NONE = new AlignType("Align None", 0, 0);
	public static final AlignType ALIGN_INTEGER = new AlignType("Align Integer", 1, 8);
	public static final AlignType ALIGN_WORD = new AlignType("Align Word", 2, 16);
	public static final AlignType ALIGN_DWORD = new AlignType("Align Dword", 3, 32);

	/**
	 * Indexed by each type's ordinal, from 0 for ALIGN_NONE to 3 for ALIGN_DWORD.
	 */
	protected static final AlignType[] ALIGNMENTS =
	{
		ALIGN_NONE, ALIGN_INTEGER, ALIGN_WORD, ALIGN_DWORD
	};

	public static final BitsPerPixel BPP_1 = new BitsPerPixel("One Bit per Pixel", 1);
	public static final BitsPerPixel BPP_4 = new BitsPerPixel("Four Bits per Pixel", 4);
	private static final Integer DEFAULT_DEPTH = new Integer(8);
	public static final BitsPerPixel BPP_8 = new BitsPerPixel("Eight Bits per Pixel", 8);
	public static final BitsPerPixel BPP_24 = new BitsPerPixel("Twenty four Bits per Pixel", 24);
	public static final BitsPerPixel BPP_32 = new BitsPerPixel("Thrity Two Bits per Pixel", 32);

	/**
	 * Left null here, so a subclass must fill it before supportsBitsPerPixel or supportsDepthValue
	 * runs; Hashtable.contains searches values, not keys.
	 */
	protected Hashtable supportedDepths;

	protected static final byte MODE_LOW = 0;
	protected static final byte MODE_HIGH = 1;

	protected static final byte DIRECTION_FORWARD = 0;
	protected static final byte DIRECTION_REVERSE = 1;

	public static final CopyMode COPY_TRANSPARENT = new CopyMode("Transparent", (byte)1);
	public static final CopyMode COPY_OPAQUE = new CopyMode("Opaque", (byte)0);

	public static final FillMode FILL_TOP_LEFT = new FillMode("TopLeft", (byte)0);
	public static final FillMode FILL_BOTTOM_RIGHT = new FillMode("BottomRight", (byte)1);

//-	attributes ------------------------------------------------------------------------------------------------------

	protected int stride;
	protected int width;
	protected int height;
	protected int bands;
	protected AlignType alignment;
	protected String name;

	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

	protected Object data;

	protected Object colorBuffer;
	protected Object alphaBuffer;
	protected Object indexBuffer;

	protected boolean modified;

	protected ColorMap colorModel;
	protected BitsPerPixel bitsPerPixel;

	/**
	 * Sets fields only; bitsPerPixel, colorModel, supportedDepths and the extra buffers stay null
	 * for the subclass to assign.
	 */
	public Raster3(int width, int height, Object data, AlignType alignment, String name, int bands, boolean modified)
	{
		this.width = width;
		this.height = height;
		this.data = data;
		// ALIGN_NONE becomes ALIGN_INTEGER because its alignBits of 0 would make the stride
		// division below throw ArithmeticException.
		if (alignment == ALIGN_NONE)
		{
			this.alignment = ALIGN_INTEGER;
		}
		else
		{
			this.alignment = alignment;
		}
		// A null name falls back to "Raster", so getName and toString never show null.
		if (name != null)
		{
			this.name = name;
		}
		else
		{
			this.name = "Raster";
		}
		this.bands = bands;
		this.modified = modified;
		// Rounds width up to a multiple of alignBits and converts bits to bytes, treating each
		// pixel as one bit: width 100 with ALIGN_DWORD gives (131/32=4)*32 = 128 bits, a stride of
		// 16 bytes; width 10 with ALIGN_INTEGER gives 2 bytes.
		this.stride = (((width + this.alignment.getAlignBits() - 1) /
			this.alignment.getAlignBits()) * this.alignment.getAlignBits()) / 8;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getStride()
	{
		return stride;
	}

	public int getBands()
	{
		return bands;
	}

	public BitsPerPixel getBitsPerPixel()
	{
		return bitsPerPixel;
	}

	public String getName()
	{
		return name;
	}

	public AlignType getAlignment()
	{
		return alignment;
	}

	public String toString()
	{
		return "Raster: " + width + "x" + height + " " + name;
	}

	protected abstract void clearBuffer();

	/**
	 * Matches by identity, since BitsPerPixel does not override equals, so only the shared BPP_
	 * constants can be found.
	 */
	public boolean supportsBitsPerPixel(BitsPerPixel b)
	{
		return supportedDepths.contains(b);
	}

	/**
	 * Matches by Integer value, so a table holding Integer values answers here but not in
	 * supportsBitsPerPixel, and the reverse.
	 */
	public boolean supportsDepthValue(Integer b)
	{
		return supportedDepths.contains(b);
	}

	public abstract ColorMap getColorModel();

	public abstract void setColorModel(ColorMap colorModel);

	/**
	 * RasterScaler calls this with ROTATION_NONE and casts the result to byte[], reading one-bit
	 * rows that lie getStride() bytes apart.
	 */
	protected abstract Object rotate(RotationType rotationType);

	public abstract Object extractRegion(Rectangle rect, AlignType targetAlignment);

	public abstract Object extractRegionRotated(Rectangle rect, AlignType targetAlignment,
		RotationType rotation);

	public abstract StringBuffer describe();

	protected abstract Object blitPixels(Object source, int offset, int sourceBitIndex, int destBitIndex,
		int count, int direction);

	protected abstract Object blitPixelsReversed(Object source, int offset, int sourceBitIndex,
		int destBitIndex, int count, int direction);

	protected abstract Object blitPixelsShifted(Object source, int offset, int sourceStartBit,
		int destStartBit, int bitCount, int bitOffset);

	/**
	 * Built only through its private constructor by the four ROTATION_ constants; code is the
	 * index into ROTATIONS.
	 */
	public static class RotationType
		implements Serializable
	{
		String name;
		int code;
		int degrees;

		private RotationType(String name, int code, int degrees)
		{
			this.name = name;
			this.code = code;
			this.degrees = degrees;
		}

		public String toString()
		{
			return "rotation type: " + name;
		}

		public String getName()
		{
			return name;
		}

		public int getCode()
		{
			return code;
		}

		public int getDegrees()
		{
			return degrees;
		}
	}

	/**
	 * alignBits sets how many bits each row is padded to in the Raster3 constructor's stride
	 * calculation.
	 */
	public static class AlignType
		implements Serializable
	{
		String name;
		int ordinal;
		int alignBits;

		private AlignType(String name, int ordinal, int alignBits)
		{
			this.name = name;
			this.ordinal = ordinal;
			this.alignBits = alignBits;
		}

		public String toString()
		{
			return "Alignment type: " + name;
		}

		public String getName()
		{
			return name;
		}

		public int getOrdinal()
		{
			return ordinal;
		}

		public int getAlignBits()
		{
			return alignBits;
		}
	}

	/**
	 * value is 0 for opaque and 1 for transparent.
	 */
	public static class CopyMode
	{
		private String name;
		private byte value;

		private CopyMode(String name, byte value)
		{
			this.name = name;
			this.value = value;
		}

		public String toString()
		{
			return "CopyMode: " + name;
		}

		public byte getValue()
		{
			return value;
		}
	}

	public static class FillMode
	{
		String name;
		byte value;

		private FillMode(String name, byte value)
		{
			this.value = value;
			this.name = name;
		}

		public byte getValue()
		{
			return value;
		}

		public String toString()
		{
			return "FillMode: " + name;
		}
	}

	/**
	 * Keeps its depth boxed as an Integer, so getBits() has the type supportsDepthValue takes.
	 */
	public static class BitsPerPixel
	{
		private Integer bits;
		private String label;

		private BitsPerPixel(String label, int bits)
		{
			this.bits = new Integer(bits);
			this.label = label;
		}

		public Integer getBits()
		{
			return bits;
		}

		public String toString()
		{
			return "BufferBpp" + label;
		}
	}
}
