package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.color.xml.D2ePaletteParm;
import com.selverix.d2e.util.compress.BitWriter;
import com.selverix.d2e.util.compress.Jpeg2000Compressor;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageParmHandler;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;
import com.selverix.d2e.util.image.xml.IndexedImageParm;
import com.selverix.imaging.util.raster.BufferedImageFactory;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Represents an image whose data is expressed in terms of a color table.
 * <p>
 * For images of 1 bit per pixel the color indices can optionally be inverted
 * while the image is converted.  Single palette entries can be flagged; the
 * flags decide which pixels are set in the bitonal version of the image.
 */
public class IndexedImage extends BaseImage
{
	private static final DebugContext toBufferedImageDc;
	private static final DebugContext getImageAsRgbDc;
	private static final DebugContext getPixelIteratorDc;

	static
	{
		toBufferedImageDc = Debug.getDC("com.selverix.d2e.util.image.D2eIndexedImage.toBufferedImage");
		getImageAsRgbDc = Debug.getDC("com.selverix.d2e.util.image.D2eIndexedImage.getImageAsRgb");
		getPixelIteratorDc = Debug.getDC("com.selverix.d2e.util.image.D2eIndexedImage.getPixelIterator");
	}
	private ColorPalette palette;
	/**
	 * One entry per palette index. A value of 1 marks indices that become set bits in
	 * convertToOneBit.
	 */
	private int[] paletteFlags = null;
	private int[] grayValues = null;
	private boolean inverted = false;


	protected IndexedImage()
	{
	}


	/**
	 * This constructor is used within this class to create derived images.
	 * 
	 * @param cols
	 * @param rows
	 * @param bpc
	 * @param data 
	 */
	public IndexedImage(int cols, int rows, int bpc, byte[] data)
	{
		super(cols, rows, bpc, 1, data);
	}


	/**
	 * Assigns a color palette to this image.
	 * 
	 * @param palette
	 */
	public void setPalette(ColorPalette palette)
	{
		this.palette = palette;
	}


	public ColorPalette getPalette()
	{
		return this.palette;
	}


	public void setInverted(boolean inverted)
	{
		this.inverted = inverted;
	}


	public boolean isInverted()
	{
		return this.inverted;
	}


	/**
	 * Sets the flag for the specified color index. <p>
	 *
	 * @param	index	identifies the palette entry to be flagged
	 */
	public void flagPaletteEntry(int index)
	{
		if (this.paletteFlags == null)
		{
			// Allocated to the palette size on first use. The palette must therefore be set before
			// flagging, and index must be below its size.
			this.paletteFlags = new int[this.palette.size()];
		}
		this.paletteFlags[index] = 1;
	}



	/**
	 * Returns the image type of indexed images. <p>
	 *
	 * @return	identifies an indexed color image
	 */
	@Override
	public final int getImageType()
	{
		return TYPE_INDEXED;
	}


	private final void buildGrayValues()
	{
		// Luminance of each palette entry on a 0..255 scale, indexed like the palette.
		this.grayValues = new int[palette.size()];
		for (int i = 0; i < this.grayValues.length; i++)
		{
			this.grayValues[i] = this.palette.getColor(i).getLuminance(255);
		}
	}


	/**
	 * Flags every palette entry whose gray value is below 128.
	 */
	public void buildMask()
	{
		if (this.grayValues == null)
		{
			this.buildGrayValues();
		}
		// Replaces any flags set by flagPaletteEntry. Dark entries are flagged: a luminance of 100
		// gives 1, and 200 gives 0.
		this.paletteFlags = new int[this.grayValues.length];
		for (int i = 0; i < grayValues.length; i++)
		{
			this.paletteFlags[i] = ((grayValues[i] < 128) ? 1 : 0);
		}
	}


	/**
	 * Returns a bitonal (1 bit per pixel) version of the image. <p>
	 * 
	 * A pixel is set when its palette entry is flagged.  Without flags the
	 * grayscale version of this image is converted instead.
	 *
	 * @return	a bitonal representation of this image.
	 */
	@Override
	protected BaseImage convertToOneBit()
	{
		if (this.grayValues == null)
		{
			this.buildGrayValues();
		}
		if (this.paletteFlags == null)
		{
			// Without flags there is no rule for which pixels are set, so the luminance route
			// decides.
			return this.convertToGray().convertToOneBit();
		}
		BitWriter writer = new BitWriter((this.cols + 7) / 8 * this.rows);
		BitReader2 source = this.newPixelIterator();
		int unusedBits = 0;
		// Output rows are padded to whole bytes with off bits. With 10 cols, 6 bits are unused,
		// each row takes 16 bits, and the buffer is (10 + 7) / 8 * rows bytes.
		if (this.cols % 8 != 0)
		{
			unusedBits = 8 - this.cols % 8;
		}
		for (int i = 0; i < this.rows; i++)
		{
			for (int j = 0; j < this.cols; j++)
			{
				int index = source.readBits();
				if (this.paletteFlags[index] == 1)
				{
					writer.writeOn(1);
				}
				else
				{
					writer.writeOff(1);
				}
			}
			if (unusedBits != 0)
			{
				writer.writeOff(unusedBits);
			}
		}
		InvertibleImage newImage = new InvertibleImage(this.cols, this.rows, writer.getBufferClone(), false);
		return newImage;
	}


	/**
	 * Renders this image as a grayscale image. <p>
	 *
	 * The gray values used are the luminances of the palette entries.
	 *
	 * @return	a grayscale representation of this image
	 */
	@Override
	protected BaseImage convertToGray()
	{
		if (this.grayValues == null)
		{
			this.buildGrayValues();
		}
		BitReader2 source = this.newPixelIterator();
		int i = 0;
		byte[] gray = new byte[this.cols * this.rows];
		int nextByte = 0;
		boolean isInverted = false;
		// Inversion applies only to 1-bit images, where it swaps indices 0 and 1.
		if (this.bpc == 1)
		{
			if (this.inverted)
			{
				isInverted = true;
			}
		}
		while (source.hasMore())
		{
			int index = source.readBits();
			if (isInverted)
			{
				if (index == 0)
				{
					index = 1;
				}
				else if (index == 1)
				{
					index = 0;
				}
			}
			gray[i++] = (byte) this.grayValues[index];
		}
		int miss = 0;
		if (isInverted)
		{
			miss = 1;
		}
		// Pixels the data does not cover get raw index 0, which reads as index 1 when inverted.
		while (i < gray.length)
		{
			gray[i++] = (byte) this.grayValues[miss];
		}
		return new GrayImage(this.cols, this.rows, gray, this.ditheringOptions);
	}


	private final byte[] toRgbBytes()
	{
		byte[] rgb = new byte[this.cols * this.rows * 3];
		BitReader2 source = this.newPixelIterator();
		int i = 0;
		boolean isInverted = false;
		if (this.bpc == 1)
		{
			if (this.inverted)
			{
				isInverted = true;
			}
		}
		// Data from the JPEG 2000 compressor is decoded whole and bypasses the pixel iterator.
		if (this.compressors instanceof Jpeg2000Compressor)
		{
			rgb = this.decodeData();
			// decoded data holding one palette index per pixel is expanded to RGB
			if (rgb.length == this.cols * this.rows)
			{
				// A length of cols * rows means one byte per pixel. Any other length is returned
				// as decoded and taken to be RGB.
				byte[] c = new byte[this.cols * this.rows * 3];
				for (int k = 0; k < rgb.length; k++)
				{
					RgbColor c2 = this.palette.getColor(0xff & rgb[k]);
					c[i++] = (byte) c2.getRed();
					c[i++] = (byte) c2.getGreen();
					c[i++] = (byte) c2.getBlue();
				}
				rgb = c;
			}
		}
		else
		{
			while (source.hasMore())
			{
				int index = source.readBits();
				if (isInverted)
				{
					if (index == 0)
					{
						index = 1;
					}
					else if (index == 1)
					{
						index = 0;
					}
				}
				RgbColor c = this.palette.getColor(index);

				rgb[i++] = (byte) c.getRed();
				rgb[i++] = (byte) c.getGreen();
				rgb[i++] = (byte) c.getBlue();
			}
		}
		return rgb;
	}


	@Override
	protected BaseImage convertToRgb()
	{
		byte[] rgb = this.toRgbBytes();
		BaseImage b = new RgbImage2(this.cols, this.rows, rgb);
		if (this.mask != null)
		{
			// Only an alpha mask carries over. Index masks name palette entries, which the RGB
			// image no longer has.
			b.setMask(mask.getMode()==ImageMaskSettings.MODE_ALPHA ? mask : null);
		}
		return b;
	}


	private final byte[] toCmykBytes()
	{
		byte[] cmyk = new byte[this.cols * this.rows << 2];
		BitReader2 source = this.newPixelIterator();
		int i = 0;
		boolean isInverted = false;
		if (this.bpc == 1)
		{
			if (this.inverted)
			{
				isInverted = true;
			}
		}
		if (this.compressors instanceof Jpeg2000Compressor)
		{
			// the decoded data, palette indices or RGB, is taken as RGB and each pixel turned into CMYK
			byte[] rgb = this.toRgbBytes();
			for (int k = 0; k < rgb.length; k += 3)
			{
				// Black is taken out in full. RGB (200, 100, 50) gives C 55, M 155, Y 205 and
				// black 55, stored as (0, 100, 150, 55).
				int cyan = 255 - (rgb[k] & 0xff);
				int magenta = 255 - (rgb[k + 1] & 0xff);
				int yellow = 255 - (rgb[k + 2] & 0xff);
				int black = Math.min(cyan, Math.min(magenta, yellow));
				cmyk[i++] = (byte) (cyan - black);
				cmyk[i++] = (byte) (magenta - black);
				cmyk[i++] = (byte) (yellow - black);
				cmyk[i++] = (byte) black;
			}
		}
		else
		{
			while (source.hasMore())
			{
				int index = source.readBits();
				if (isInverted)
				{
					if (index == 0)
					{
						index = 1;
					}
					else if (index == 1)
					{
						index = 0;
					}
				}
				RgbColor c = this.palette.getColor(index);
				// Same conversion as the JPEG 2000 path, applied to the palette color of each
				// index.
				int cyan = 255 - c.getRed();
				int magenta = 255 - c.getGreen();
				int yellow = 255 - c.getBlue();
				int black = Math.min(cyan, Math.min(magenta, yellow));
				cmyk[i++] = (byte) (cyan - black);
				cmyk[i++] = (byte) (magenta - black);
				cmyk[i++] = (byte) (yellow - black);
				cmyk[i++] = (byte) black;
			}
		}
		return cmyk;
	}


	@Override
	protected BaseImage convertToCmyk()
	{
		byte[] cmyk = this.toCmykBytes();
		BaseImage b = new CmykImage(this.cols, this.rows, cmyk);
		if (this.mask != null)
		{
			b.setMask(mask.getMode()==ImageMaskSettings.MODE_ALPHA ? mask : null);
		}
		return b;
	}


	/**
	 * Returns the RGB version of this image, scaled by the given value.
	 * 
	 * @return 
	 */
	protected BaseImage getScaledRgb(int factor)
	{
		return this.convertToRgb().scale(factor);
	}


	/**
	 * Returns an iterator over the palette indices of this image's pixels.
	 */
	private final BitReader2 newPixelIterator()
	{
		byte[] b = null;
		try
		{
			b = this.getDecodedData();
		}
		catch (IOException ex)
		{
			getPixelIteratorDc.log(9, "getFilteredRawData error");
			throw new SelverixRuntimeException(ex, new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(ex)));
		}
		boolean finalByteExists = true;
		// Cleared when the data is shorter than full byte-padded rows. For example, 10 cols at 1
		// bpc over 4 rows need 2 * 4 = 8 bytes, so 7 bytes clear it. 8-bit images are never
		// checked.
		if (this.bpc != 8 && (this.cols * this.bpc + 7) / 8 * this.rows > b.length)
		{
			finalByteExists = false;
		}
		return new BitReader2(this.cols, this.rows, this.bpc, b, finalByteExists);
	}


	/**
	 * Returns a scaled RGB version of this image.
	 */
	@Override
	protected BaseImage createRotated(int angle)
	{
		// Rotation works on the RGB version, so the result is no longer indexed.
		return this.convertToRgb().createRotated(angle);
	}


	/**
	 * Keeps only the given rectangle of the palette indices.
	 *
	 * @param	x			left edge of the kept rectangle, in pixels
	 * @param	y			top edge of the kept rectangle
	 * @param	width		width of the kept rectangle
	 * @param	height		height of the kept rectangle
	 */
	@Override
	protected void cropTo(int x, int y, int width, int height)
	{
		// Crops using this image's bpc, so the palette indices stay packed at the same depth.
		this.replaceData(this.cropRows(x, y, width, height, this.bpc));
	}


	/**
	 * Returns a resized RGB version of this image.
	 *
	 * @return	the resized image
	 */
	@Override
	protected BaseImage createResized(int width, int height)
	{
		return this.convertToRgb().resize(width, height);
	}


	/**
	 * Constructs a blank indexed image with its component count set.
	 * 
	 * @param reader
	 * @return 
	 */
	public static Object fromParm(ParmHandler reader)
	{
		// Only the component count and, for an IndexedImageParm, the palette are restored here.
		BaseImage dst = new IndexedImage();
		ImageParmHandler image = (ImageParmHandler) reader;
		dst.components = 1;
		if (reader instanceof IndexedImageParm)
		{
			((IndexedImage) dst).setPalette((ColorPalette) ColorPalette.restoreFromParm(((IndexedImageParm) reader).getPalette()));
		}
		return dst;
	}


	/**
	 * Render this image into an xml parm object (ImageParm).
	 * 
	 * @param parm
	 * @throws com.selverix.d2e.parm.ParmException
	 */
	@Override
	public void saveIntoParm(ParmHandler parm) throws ParmException
	{
		super.saveIntoParm(parm);
		ImageParm output = (ImageParm) parm;
		output.setImageType(ImageTypeEnum.INDEXED);
		if (this.palette != null && parm instanceof IndexedImageParm)
		{
			D2ePaletteParm paletteParm = new D2ePaletteParm();
			this.palette.saveIntoParm(paletteParm);
			((IndexedImageParm) parm).setPalette(paletteParm);
		}
	}


	/**
	 * Returns a buffered image representation of this image, built from its
	 * RGB pixel data.
	 *
	 * @return					the buffered image object
	 *
	 * @throws java.io.IOException
	 */
	@Override
	public BufferedImage toBufferedImage() throws IOException
	{
		return BufferedImageFactory.fromInterleavedRgbBytes(this.toRgbBytes(), this.cols, this.rows, 24);
	}


	/**
	 * Returns a buffered image of this image for the given render mode.
	 * The result is cached under the image dimensions when a cache is present.
	 * 
	 * @param renderMode
	 * @return
	 */
	@Override
	public BufferedImage renderAt(int renderMode) throws IOException
	{
		DebugContext dc = toBufferedImageDc;
		BufferedImage ret = null;
		// Cached results are keyed by size and render mode only.
		String keyName = "" + this.cols + ";" + this.rows + ";" + renderMode;
		if (this.imageCache != null)
		{
			ret = this.getCachedBufferedImage(keyName);
		}
		if ((this.imageCache == null) || (ret == null))		//create it immediately
		{
			byte[] rgb = this.toRgbBytes();
			if (renderMode == BufferedImage.TYPE_3BYTE_BGR)
			{
				// TYPE_3BYTE_BGR stores blue first, hence the red and blue swap.
				ret = BufferedImageFactory.fromBgrBytes(swapRedBlue(rgb, 3), this.cols, this.rows, 24);
			}
			else if ((renderMode == BufferedImage.TYPE_4BYTE_ABGR) && (this.getMask() != null))
			{
				byte[] maskData = null;
				switch (this.getMask().getMode())
				{
					case ImageMaskSettings.MODE_INDEXRANGE:		//range of palette indices
						BitReader2 iter = this.newPixelIterator();
						int i2 = 0;
						int[] range = this.mask.getIndexes();
						maskData = new byte[this.cols * this.rows];
						while (iter.hasMore())
						{
							int idx = iter.readBits();
							// Indices from range[0] to range[1] inclusive are transparent. Pixels
							// the data does not cover stay opaque.
							if (range[0] <= idx && idx <= range[1])
							{
								maskData[i2++] = (byte) 0;		//0 means do not draw
							}
							else
							{
								maskData[i2++] = (byte) 255;		//255 means draw
							}
						}
						while (i2 < maskData.length)
						{
							maskData[i2++] = (byte) 255;		//255 means draw
						}
						break;
					case ImageMaskSettings.MODE_ALPHA:		//mask given as an image
						// The alpha image becomes one gray byte per pixel at this image's size, so
						// it lines up with the RGB pixels.
						maskData = this.getMask().getAlpha().convertToGray().resize(this.getCols(), this.getRows()).decodeData();
						break;
					default:
						// Unknown modes leave maskData null, which falls through to the opaque BGR
						// output below.
						dc.log(1, "image mask not handled");
				}
				if (maskData != null)
				{
					// Four bytes per pixel in A, B, G, R order: RGB (10, 20, 30) with alpha 255
					// becomes 255, 30, 20, 10.
					byte[] rgb2 = new byte[(rgb.length / 3) << 2];
					for (int i = 0; i < rgb.length / 3; i++)
					{
						rgb2[i << 2] = maskData[i];
						rgb2[(i << 2) + 1] = rgb[i * 3 + 2];
						rgb2[(i << 2) + 2] = rgb[i * 3 + 1];
						rgb2[(i << 2) + 3] = rgb[i * 3];
					}
					rgb = rgb2;
					ret = BufferedImageFactory.fromAbgrBytes(rgb, this.cols, this.rows, 32);
				}
				else
				{
					ret = BufferedImageFactory.fromBgrBytes(swapRedBlue(rgb, 3), this.cols, this.rows, 24);
				}
			}
			else
			{
				ret = BufferedImageFactory.fromInterleavedRgbBytes(rgb, this.cols, this.rows, 24);
			}
			this.cacheBufferedImage(keyName, ret);
		}
		return ret;
	}


	/**
	 * Decodes the given layer of the RGB version of this image.
	 * 
	 * @param layer
	 * @return
	 * @throws java.io.IOException
	 */
	@Override
	protected BaseImage createFlipped(int direction) throws IOException
	{
		return this.convertToRgb().createFlipped(direction);
	}


	/**
	 * Returns a new image over the same data as this image.
	 *
	 * @return	a new indexed image
	 */
	@Override
	protected BaseImage createEmpty()
	{
		// Only the palette and the inversion setting are carried over. Palette flags and the mask
		// are not.
		IndexedImage copy = new IndexedImage(this.cols, this.rows, this.bpc, this.data);
		copy.setPalette(this.palette);
		copy.setInverted(this.inverted);
		return copy;
	}


	/**
	 * Returns this image stripped of transparency information, if possible. <p>
	 * If this image had masked regions, the color palette is updated so that
	 * the masked indices are drawn white.
	 * <p>
	 * This image is modified by this method and also returned as the return type.
	 * Getting the original image data therefore requires that a duplicate be created
	 * before calling this method.
	 *
	 * @return	an image that does not have internal transparency information.
	 */
	@Override
	public BaseImage asImage()
	{
		//if we have no mask, our image data is complete
		if (this.mask == null)
		{
			return this;
		}
		else if (this.mask.getMode() == ImageMaskSettings.MODE_INDEX)
		{
			// The palette is changed in place, so every pixel using the masked index turns white.
			this.palette.setColor(this.mask.getIndex(), RgbColor.WHITE);
		}
		else if (this.mask.getMode() == ImageMaskSettings.MODE_INDEXRANGE)
		{
			int[] indices = this.mask.getIndexes();
			// Both ends of the index range are included.
			for (int i = indices[0]; i <= indices[1]; i++)
			{
				this.palette.setColor(i, RgbColor.WHITE);
			}
		}
		else if (this.mask.getMode() == ImageMaskSettings.MODE_ALPHA)
		{
			try
			{
				return this.convertToRgb().asImage();
			}
			catch (Exception e)
			{
			}
		}
		return this;
	}


	/**
	 * Returns a set of bit planes, one for each color of the palette.
	 * 
	 * @return 
	 */
	public PaletteImage splitByColor() throws Exception
	{
		// Each plane has one bit per pixel with rows padded to whole bytes. Pixel x sits in byte x
		// / 8 under mask 128 >>> x % 8, so x = 10 lands in byte 1 under 0x20. Indices at or above
		// the palette size are left out of every plane.
		int colorCount = this.palette.size();
		ColorPlane[] colorPlanes = new ColorPlane[colorCount];
		int rowLength = (this.cols + 7) / 8;
		int planeLength = rowLength * this.rows;
		for (int i = 0; i < colorCount; i++)
		{
			RgbColor c2 = this.palette.getColor(i);
			colorPlanes[i] = new ColorPlane(c2, new byte[planeLength]);
		}
		byte[] data = this.getDecodedData();
		int x = 0;
		int y = 0;
		int data2;
		if (this.bpc == 8)
		{
			// 8-bit data has no row padding, and reading stops once rows full rows are done.
			for (int i = 0; i < data.length; i++)
			{
				data2 = data[i] & 255;
				if (data2 < colorCount)
				{
					colorPlanes[data2].getBytes()[y * rowLength + x / 8] |= 128 >>> (x % 8);
				}
				if (++x == this.cols)
				{
					x = 0;
					y++;
					if (y == this.rows)
					{
						break;
					}
				}
			}
		}
		else if (this.bpc == 4)
		{
			int[] values = new int[2];
			for (int i = 0; i < data.length && y < this.rows; i++)
			{
				values[0] = (data[i] & 240) >> 4;
				values[1] = data[i] & 15;
				// After a row's last pixel the rest of the byte is row padding. The loop breaks,
				// and the next row starts with the next byte. For example, 3 cols at 4 bpc take 2
				// bytes per row, and the last nibble is skipped.
				for (int j = 0; j < 2; j++)
				{
					if (values[j] < colorCount)
					{
						colorPlanes[values[j]].getBytes()[y * rowLength + x / 8] |= 128 >>> (x % 8);
					}
					if (++x == this.cols)
					{
						x = 0;
						y++;
						break;
					}
				}
			}
		}
		else if (this.bpc == 2)
		{
			int[] values = new int[4];
			for (int i = 0; i < data.length && y < this.rows; i++)
			{
				values[0] = (data[i] & 192) >> 6;
				values[1] = (data[i] & 48) >> 4;
				values[2] = (data[i] & 12) >> 2;
				values[3] = data[i] & 3;
				for (int j = 0; j < 4; j++)
				{
					if (values[j] < colorCount)
					{
						colorPlanes[values[j]].getBytes()[y * rowLength + x / 8] |= 128 >>> (x % 8);
					}
					if (++x == this.cols)
					{
						x = 0;
						y++;
						break;
					}
				}
			}
		}
		else if (this.bpc == 1)
		{
			int[] values = new int[8];
			for (int i = 0; i < data.length && y < this.rows; i++)
			{
				values[0] = (data[i] & 128) >> 7;
				values[1] = (data[i] & 64) >> 6;
				values[2] = (data[i] & 32) >> 5;
				values[3] = (data[i] & 16) >> 4;
				values[4] = (data[i] & 8) >> 3;
				values[5] = (data[i] & 4) >> 2;
				values[6] = (data[i] & 2) >> 1;
				values[7] = data[i] & 1;
				for (int j = 0; j < 8; j++)
				{
					if (values[j] < colorCount)
					{
						colorPlanes[values[j]].getBytes()[y * rowLength + x / 8] |= 128 >>> (x % 8);
					}
					if (++x == this.cols)
					{
						x = 0;
						y++;
						break;
					}
				}
			}
		}
		PaletteImage bitPlaneSet = new PaletteImage();
		for (int i = 0; i < colorCount; i++)
		{
			InvertibleImage invImage = new InvertibleImage(this.cols, this.rows, colorPlanes[i].getBytes(), false);
			// Every plane is placed at the origin in its palette color.
			bitPlaneSet.addImage(invImage, 0, 0, colorPlanes[i].getColor());
		}
		return bitPlaneSet;
	}


	class ColorPlane
	{
		RgbColor color;
		byte[] bytes;


		ColorPlane(RgbColor color, byte[] bytes)
		{
			this.color = color;
			this.bytes = bytes;
		}


		final byte[] getBytes()
		{
			return this.bytes;
		}


		final RgbColor getColor()
		{
			return this.color;
		}
	}
}
