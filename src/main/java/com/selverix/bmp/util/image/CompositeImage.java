package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.CoordSys;
import com.selverix.d2e.util.DataRecord;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.BitReader;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;
import com.selverix.imaging.util.raster.Bitmap;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Describes an image as the superposition of several bitonal images, each
 * drawn in its own color at its own position.
 * <p>
 * When at most four images in distinct preset colors are added, the image
 * can be encoded as one nibble per pixel, each bit of the nibble standing
 * for one of the pass-one colors.
 */
public class CompositeImage extends BaseImage
{
	Rectangle bounds = new Rectangle(0, 0, 0, 0);
	/**
	 * Parallel lists indexed by order of addition. Entry n of rectangles, colors and images
	 * describes the same layer.
	 */
	ArrayList rectangles = new ArrayList();
	ArrayList colors = new ArrayList();
	ArrayList images = new ArrayList();
	// image type reported by getImageType, updated as images are added
	int imageType = TYPE_COMPOSITE_CMYK;

	static final RgbColor[] passOneColors =
	{
		RgbColor.CYAN, RgbColor.MAGENTA, RgbColor.YELLOW,
		RgbColor.BLACK
	};


		/**
		 * Indexed by nibble value, where 8 is cyan, 4 magenta, 2 yellow and 1 black. Any value
		 * with the 1 bit set is black. Other mixes are subtractive: 4|2 = 6 gives red, and 8|4|2 =
		 * 14 gives black.
		 */
		static final RgbColor[] nibbleColors = 
		{
			RgbColor.WHITE, RgbColor.BLACK,
			RgbColor.YELLOW, RgbColor.BLACK,
			RgbColor.MAGENTA, RgbColor.BLACK,
			RgbColor.RED, RgbColor.BLACK,
			RgbColor.CYAN, RgbColor.BLACK,
			RgbColor.GREEN, RgbColor.BLACK,
			RgbColor.BLUE, RgbColor.BLACK,
			RgbColor.BLACK, RgbColor.BLACK,
		};

	static final RgbColor[] passTwoColors =
	{
		RgbColor.RED, RgbColor.GREEN,
		RgbColor.YELLOW, RgbColor.BLUE
	};
	int imageCount = 0;
	int maxIndex = 0;
	boolean paletteUsable = true;
	private static final String UNUSABLE_PALETTE = "Not supported yet: only up to four layers, each in its own color of cyan, magenta, yellow and black, can be converted";
	/**
	 * Maps a preset color to the index of the layer drawn in it. encodeNibbles finds layers here
	 * by pass-one color.
	 */
	HashMap colorIndex = new HashMap(4);
	CoordSys coords;


	public CompositeImage()
	{
		new CoordSys(72000, 72000, 1, 1, 0);
	}


	/**
	 * Returns the image type, which depends on the images added so far. <p>
	 *
	 * @return	the image type of this image
	 */
	@Override
	public final int getImageType()
	{
		return this.imageType;
	}




	/**
	 * Replacing an entry is not supported; this method does nothing.
	 *
	 * @param index				identifies which entry within this image to replace
	 * @param newImage			the new image
	 */
	public void setImage(int index, BaseImage newImage)
	{
	}



	public BaseImage getImage(int index)
	{
		return (BaseImage) this.images.get(index);
	}



	/**
	 * Adds a bitonal raster as a layer whose width and height come from the raster itself.
	 */
	public void addRaster(Bitmap raster,
						  int xPos,
						  int yPos,
						  RgbColor color)
	{
		int width = raster.getWidth();
		int height = raster.getHeight();
		InvertibleImage image = new InvertibleImage(width, height, raster);
		this.addImageAt(image, xPos, yPos, width, height, color);
	}



	/**
	 * Any image is first reduced to its one-bit form. A failure is rethrown unchecked, reporting
	 * the source's bits per pixel (components times bpc) against the target of 1.
	 */
	public void addImage(BaseImage image,
						 int xPos,
						 int yPos,
						 RgbColor color)
	{
		try
		{
			InvertibleImage mask = (InvertibleImage) image.getImageOfType(TYPE_ONEBIT);
			this.addImageAt(mask, xPos, yPos, mask.getCols(), mask.getRows(), color);
		}
		catch (Exception e)
		{
			throw new SelverixRuntimeException(e, new DownsampleErrorMessage(image.getComponents() * image.getBpc(), 1, ExceptionUtil.getRootCauseDescription(e)));
		}
	}


	/**
	 * Note x and y are in pixels, so translated coords must be obtained prior
	 * to calling this method
	 * 
	 * @param mask 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param c
	 */
	public void addImageAt(InvertibleImage mask, int x, int y, int w, int h, RgbColor c)
	{
		Rectangle where = new Rectangle(x, y, w, h);
		this.rectangles.add(where);
		if (this.bounds == null)
		{
			this.bounds = where;
		}
		else
		{
			// The composite grows to the union of all layer rectangles, and cols and rows follow
			// its width and height.
			this.bounds = bounds.union(where);
		}
		this.cols = this.bounds.width;
		this.rows = this.bounds.height;

		RgbColor color = c;
		// Once paletteUsable is false it stays false, so every later layer keeps the color it was
		// given.
		if (this.paletteUsable)
		{
			RgbColor color2 = this.findSharedColor(color);
			if (color2 != null)
			{
				color = color2;
				// Stored under the preset rather than the given color, so that lookups by pass-one
				// color find this layer.
				this.colorIndex.put(color, new Integer(this.imageCount));
			}
		}
		this.images.add(mask);
		this.colors.add(color);
		this.imageCount++;

		// The type follows the layers added so far. One layer is plain one-bit. While the palette
		// is usable, there are four 1-bit components with 16 nibble values. Otherwise each layer
		// takes one index bit, so three layers give 2^3 = 8 indexes. More than eight layers fall
		// back to RGB.
		if (this.imageCount == 1)
		{
			this.bpc = 1;
			this.components = 1;
			this.maxIndex = 1;
			this.imageType = TYPE_ONEBIT;
		}
		else if (this.paletteUsable)
		{
			this.bpc = 1;
			this.components = 4;
			this.maxIndex = 16;
			this.imageType = TYPE_CMYK;
		}
		else if (this.imageCount <= 8)
		{
			this.maxIndex = (int) Math.pow(2.0, this.imageCount);
			this.bpc = 8;
			this.components = 1;
			this.imageType = TYPE_INDEXED;
		}
		else
		{
			this.maxIndex = 65535;
			this.bpc = 8;
			this.components = 3;
			this.imageType = TYPE_RGB;
		}
	}


	/**
	 * Decides whether a layer's color can join the nibble palette. It must match a preset, no
	 * earlier layer may hold that preset, and at most four layers may precede it. Any failure
	 * clears paletteUsable and returns null.
	 */
	private final RgbColor findSharedColor(RgbColor potentialShare)
	{
		RgbColor c2 = null;
		if (this.imageCount <= 4)
		{
			c2 = potentialShare.findPreset();
			if (c2 == null)
			{
				this.paletteUsable = false;
			}
			else if (this.colorIndex.get(c2) != null)
			{
				this.paletteUsable = false;
				c2 = null;
			}
		}
		else
		{
			this.paletteUsable = false;
		}
		return c2;
	}


	@Override
	public byte[] getData()
	{
		return this.assembleData();
	}


	/**
	 * Returns this image's data in nibble encoding, or null when the
	 * nibble encoding cannot be used.
	 */
	protected byte[] assembleData()
	{
		byte[] data2 = null;
		if (this.paletteUsable)
		{
			data2 = this.encodeNibbles();
		}
		return data2;
	}


	private final byte[] encodeNibbles()
	{
		byte[] data2 = null;

		try
		{
			// Sized at one nibble per pixel: 16 cols by 2 rows give 32 / 8 << 2 = 16 bytes.
			BitWriter2 bitWriter2 = new BitWriter2(this.rows * this.cols / 8 << 2);

			for (int i = 0; i < 4; i++)
			{
				Integer idx = (Integer) this.colorIndex.get(this.passOneColors[i]);
				if (idx != null)
				{
					int singleColorindex = idx.intValue();

					byte[] byteArray = ((BaseImage) this.images.get(singleColorindex)).getDecodedData();
					BitReader bitReader = new BitReader(byteArray, 0, byteArray.length);
					Rectangle r = (Rectangle) rectangles.get(singleColorindex);
					int xPos = r.x;
					int yPos = r.y;
					// each pixel takes four bits, bit i belongs to pass-one color i; the layer goes row by row
					for (int y = 0; y < r.height; y++)
					{
						// Layer rows are padded to whole bytes. A layer 10 pixels wide uses 16
						// bits per row, so its row 2 starts at bit 32.
						int rowStart = y * ((r.width + 7) / 8 << 3);
						// The row end is clipped to the bits present in the layer data, so short
						// data ends the row early instead of reading on.
						int rowEnd = Math.min(rowStart + r.width, byteArray.length << 3);
						bitReader.setCurBitPos(rowStart);
						// Targets the composite pixel at the layer's offset, counted in composite
						// columns, then bit i within that pixel's nibble.
						bitWriter2.seekTo((((yPos + y) * this.cols + xPos) << 2) + i);
						for (int j = rowStart; j < rowEnd; j = bitReader.getCurBitPos())
						{
							// A zero run skips whole pixels of four bits each. It is clipped to
							// the row end so it never runs into padding or the next row.
							int runLength = Math.min(bitReader.findZeroRun(), rowEnd - j);
							bitWriter2.advance(runLength << 2);
							// The one run is limited to what remains of the row after the zero
							// run.
							runLength = Math.min(bitReader.findOneRun(), rowEnd - j - runLength);
							bitWriter2.writeRuns(runLength, 4);
						}
					}
				}
			}

			// Extends the output to rows * cols nibbles, so trailing pixels with no set bit are
			// still present.
			bitWriter2.seekTo((this.rows * this.cols) << 2);

			data2 = bitWriter2.toByteArray();
		}
		catch (Exception e)
		{
			throw new SelverixRuntimeException(e, new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(e)));
		}
		return data2;
	}


	/**
	 * Using this image as the source, generates a representation of it as an xml
	 * parm object (ImageParm).
	 * 
	 * @param parm
	 * @throws com.selverix.d2e.parm.ParmException
	 */
	@Override
	public void saveIntoParm(ParmHandler parm) throws ParmException
	{
		super.saveIntoParm(parm);
		ImageParm output = (ImageParm) parm;
		output.setImageType(ImageTypeEnum.COMPOSITE_RGB);
	}


	/**
	 * Returns the data of this image in nibble encoding.
	 *
	 * @return	a byte-array representation of this image
	 */
	@Override
	public byte[] getDecodedData()
	{
		return this.assembleData();
	}


	@Override
	protected BaseImage convertToOneBit()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	protected void cropTo(int x, int y, int width, int height)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	public BufferedImage toBufferedImage() throws java.io.IOException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	public BufferedImage renderAt(int renderMode) throws java.io.IOException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	protected BaseImage createFlipped(int direction) throws java.io.IOException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	protected BaseImage createRotated(int angle)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}


	@Override
	protected BaseImage createResized(int w, int h)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}


	/**
	 * Returns this image itself.
	 */
	@Override
	protected BaseImage createEmpty()
	{
		return this;
	}


	/**
	 * Converts the nibble-encoded data into a grayscale image.
	 *
	 * @return					the grayscale image
	 */
	@Override
	protected BaseImage convertToGray()
	{
		byte[] data = this.encodeNibbles();
		DataRecord record = new DataRecord(data, 0, data.length);
		byte[] gray = new byte[this.cols * this.rows];
		int i = 0;
		if (this.paletteUsable)
		{
			// Each byte holds two pixels, high nibble first. With an odd pixel count, the low
			// nibble of the last byte is padding and is dropped.
			while (i < gray.length)
			{
				int uByte = record.getUByte(0);
				record.incrementPosition(1);
				int high = (uByte & 0xf0) >> 4;
				int low = uByte & 0xf;
				RgbColor c1 = nibbleColors[high];
				gray[i++] = (byte) c1.getLuminance(255);
				if (i < gray.length)
				{
					RgbColor c2 = nibbleColors[low];
					gray[i++] = (byte) c2.getLuminance(255);
				}
			}
		}
		else
		{
			throw new UnsupportedOperationException(UNUSABLE_PALETTE);
		}
		return new GrayImage(this.cols, this.rows, gray, this.ditheringOptions);
	}


	/**
	 * Converts the nibble-encoded data into an RGB image.
	 *
	 * @return					the RGB image
	 */
	@Override
	protected BaseImage convertToRgb()
	{
		byte[] data = this.encodeNibbles();
		DataRecord record = new DataRecord(data, 0, data.length);
		byte[] rgb = new byte[this.cols * this.rows * 3];
		int i = 0;
		if (this.paletteUsable)
		{
			// Same two-pixel byte layout as convertToGray, with three bytes written per pixel.
			while (i < rgb.length)
			{
				int uByte = record.getUByte(0);
				record.incrementPosition(1);
				int high = (uByte & 0xf0) >> 4;
				int low = uByte & 0xf;
				RgbColor c1 = nibbleColors[high];
				rgb[i++] = (byte) (int) c1.getRedScaled(255);
				rgb[i++] = (byte) (int) c1.getGreenScaled(255);
				rgb[i++] = (byte) (int) c1.getBlueScaled(255);
				if (i < rgb.length)
				{
					RgbColor c2 = nibbleColors[low];
					rgb[i++] = (byte) (int) c2.getRedScaled(255);
					rgb[i++] = (byte) (int) c2.getGreenScaled(255);
					rgb[i++] = (byte) (int) c2.getBlueScaled(255);
				}
			}
		}
		else
		{
			throw new UnsupportedOperationException(UNUSABLE_PALETTE);
		}
		return new RgbImage2(this.cols, this.rows, rgb);
	}


	@Override
	protected BaseImage convertToCmyk()
	{
		return null;
	}
}
