/*
 * Holds a one-bit-per-pixel image as packed bits and converts it to gray or RGB by mapping each 0
 * bit to zeroColor and each 1 bit to oneColor. A Bitmap raster is built from the decoded data on
 * first use and cached in the raster field. Resizing, rotating and flipping go through that raster
 * or the packed bytes, and each builds a new InvertibleImage that carries over the inverted flag.
 * Resizing and rotating also carry over both colours. Cropping replaces the data and clears the
 * cached raster so it is rebuilt from the new bits.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageParmHandler;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;
import com.selverix.imaging.util.raster.Bitmap;
import com.selverix.imaging.util.raster.BufferedImageFactory;
import com.selverix.imaging.util.raster.RasterScaler;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class InvertibleImage extends BaseImage
{

	/**
	 * Only createResized uses this, to log a scaling failure before returning the unchanged image.
	 */
	private static final DebugContext debugContext = Debug.getDC("com.selverix.d2e.util.image.D2eOneBitImage.scaleImp");
	/**
	 * Stays null until getRaster or createResized builds it. cropTo sets it back to null because
	 * the old raster would hold the uncropped bits.
	 */
	Bitmap raster = null;

	protected InvertibleImage()
	{
	}

	/**
	 * Only the unrotated bits of the given raster are kept, and inverted is set to false. The
	 * byte-array constructor below leaves the field at its default of true.
	 */
	public InvertibleImage(int cols, int rows, Bitmap raster)
	{
		super(cols, rows, 1, 1, raster.getRotatedData(Bitmap.ROTATE_NONE));
		this.inverted = false;
	}

	public InvertibleImage(int cols, int rows, byte[] data)
	{
		super(cols, rows, 1, 1, data);
	}

	public InvertibleImage(int cols, int rows, byte[] data, boolean inverted)
	{
		super(cols, rows, 1, 1, data);
		this.inverted = inverted;
	}

	public int getImageType()
	{
		return TYPE_ONEBIT;
	}

	protected BaseImage convertToOneBit()
	{
		return this;
	}

	protected BaseImage convertToGray()
	{
		// The luminance is taken on a 0 to 255 scale, and the byte cast keeps its low 8 bits, so
		// values above 127 are stored as negative bytes.
		byte zeroByte = (byte) zeroColor.getLuminance(255);
		byte oneByte = (byte) oneColor.getLuminance(255);
		try
		{
			// The loops below make one readBits call per pixel, in row order, to get that pixel's
			// bit.
			BitReader2 reader = new BitReader2(cols, rows, 1, getDecodedData());

			byte data[] = new byte[cols * rows];
			for (int r = 0; r < rows; r++)
			{
				for (int c = 0; c < cols; c++)
				{
					int bit = reader.readBits();

					data[r * cols + c] = bit == 0 ? zeroByte : oneByte;
				}
			}
			GrayImage image = new GrayImage(cols, rows, data, this.ditheringOptions);
			// The gray result always gets a white mask setting, whatever the zero and one colours
			// are.
			image.setMask(new ImageMaskSettings(RgbColor.WHITE));
			return image;
		}
		catch (Exception e)
		{
			// Any failure while decoding or reading bits is rethrown unchecked, with the root
			// cause's description in the message.
			throw new SelverixRuntimeException(e, new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(e)));
		}
	}

	protected BaseImage convertToRgb()
	{
		try
		{
			BitReader2 reader = new BitReader2(cols, rows, 1, getDecodedData());

			byte data[] = new byte[cols * rows * 3];
			for (int r = 0; r < rows; r++)
			{
				for (int c = 0; c < cols; c++)
				{
					int bit = reader.readBits();
					// Three bytes per pixel: with 10 columns, row 2 and column 3 start at (2 * 10
					// + 3) * 3 = 69.
					int index = (r * cols + c) * 3;

					RgbColor rgb = (bit == 0) ? zeroColor : oneColor;

					data[index++] = (byte) rgb.getRed();
					data[index++] = (byte) rgb.getGreen();
					data[index++] = (byte) rgb.getBlue();
				}
			}
			RgbImage2 image = new RgbImage2(cols, rows, data);
			image.setMask(new ImageMaskSettings(RgbColor.WHITE));
			return image;
		}
		catch (Exception e)
		{
			throw new SelverixRuntimeException(e, new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(e)));
		}
	}

	protected BaseImage convertToCmyk()
	{
		return null;
	}

	/***************************************************************************
	 * getRaster - builds the raster from the decoded data on first use.
	 * 
	 * @return
	 ***************************************************************************/
	public Bitmap getRaster()
	{
		// The stored decode error is cleared on every call, even when the cached raster is
		// returned.
		decodeException = null;

		if (raster == null)
		{
			byte[] data = null;
			try
			{
				data = getDecodedData();
			}
			catch (IOException e)
			{
				// The IOException is replaced by a generic stored exception and null is returned,
				// so callers must check for null and read getDecodeException.
				decodeException = new Exception("error when get raw image data!");
				return null;
			}

			if (data == null)
			{
				return null;
			}
			// rows are byte aligned only if the data is long enough for it
			int dw = (cols + 7) / 8;
			Bitmap.ImageInfo ii = Bitmap.BITS_CONTINUOUS;
			if (dw * rows <= data.length)
			{
				ii = Bitmap.BITS_ROW_ALIGNED;
			}
			raster = new Bitmap(cols, rows, data, ii, "", 0);
		}
		return raster;
	}

	public boolean countCompressors()
	{
		return false;
	}

	/***************************************************************************
	 * setReserved - does nothing in this case
	 * 
	 * @param reserved
	 ***************************************************************************/
	public void setReserved(boolean reserved)
	{
	}

	/**
	 * Only stored, read by getInverted and copied into derived images. The colour conversions in
	 * this class do not read it.
	 */
	boolean inverted = true;

	/***************************************************************************
	 * getInverted
	 * 
	 * @return
	 ***************************************************************************/
	public boolean getInverted()
	{
		return inverted;
	}

	/***************************************************************************
	 * Method setInverted
	 * 
	 * @param inverted
	 ***************************************************************************/
	public void setInverted(boolean inverted)
	{
		this.inverted = inverted;
	}

	/**
	 * By default a 0 bit renders white and a 1 bit renders black.
	 */
	private RgbColor zeroColor = RgbColor.WHITE;
	private RgbColor oneColor = RgbColor.BLACK;

	/***************************************************************************
	 * setZeroColor
	 * 
	 * @param zeroColor
	 ***************************************************************************/
	public void setZeroColor(RgbColor zeroColor)
	{
		this.zeroColor = zeroColor;
	}

	/***************************************************************************
	 * setOneColor
	 * 
	 * @param oneColor
	 ***************************************************************************/
	public void setOneColor(RgbColor oneColor)
	{
		this.oneColor = oneColor;
	}

	/***************************************************************************
	 * getZeroColor
	 * 
	 * @return
	 ***************************************************************************/
	public RgbColor getZeroColor()
	{
		return zeroColor;
	}

	/***************************************************************************
	 * getOneColor
	 * 
	 * @return
	 ***************************************************************************/
	public RgbColor getOneColor()
	{
		return oneColor;
	}

	/***************************************************************************
	 * Returns a resized copy of this image, or this image if scaling fails.
	 * 
	 * @param newCols
	 *            int
	 * @param newRows
	 *            int
	 * @return BaseImage
	 ***************************************************************************/
	protected BaseImage createResized(int newCols, int newRows)
	{
		DebugContext dc = debugContext;
		RasterScaler sc = new RasterScaler();
		try
		{
			if (raster == null)
			{
				// Built straight from decodeData and always treated as row-aligned, without the
				// length check that getRaster makes.
				raster = new Bitmap(cols, rows, decodeData(), Bitmap.BITS_ROW_ALIGNED, "", 0);
			}
			Bitmap out = sc.scaleToRect(raster, new Rectangle(newCols, newRows), "", 1);

			// The constructor that takes a Bitmap sets inverted to false, so the source's flag and
			// colours are copied in afterwards.
			InvertibleImage image = new InvertibleImage(out.getWidth(), out.getHeight(), out);
			
			image.setInverted(inverted);
			image.setOneColor(this.oneColor);
			image.setZeroColor(this.zeroColor);
			return image;
		}
		catch (Exception e)
		{
			dc.exception(e);
		}
		// After a logged failure the caller gets this same image at its old size rather than an
		// exception.
		return this;
	}

	protected BaseImage createRotated(int angle)
	{
		Bitmap.Rotation rot = Bitmap.ROTATE_NONE;
		int newCols = cols;
		int newRows = rows;
		// A 90 or 270 degree turn swaps the dimensions, so 100 by 40 becomes 40 by 100. A 180
		// degree turn keeps them. Any other angle keeps ROTATE_NONE and the same size.
		switch (angle)
		{
			case 90:
				rot = Bitmap.ROTATE_90;
				newCols = rows;
				newRows = cols;
				break;

			case 180:
				rot = Bitmap.ROTATE_180;
				break;

			case 270:
				rot = Bitmap.ROTATE_270;
				newCols = rows;
				newRows = cols;
				break;

		}
		byte[] data = getRaster().getRotatedData(rot);

		// The rotated bytes are wrapped as row-aligned at the new dimensions before becoming the
		// new image's data.
		Bitmap sourceRaster = new Bitmap(newCols, newRows, data, Bitmap.BITS_ROW_ALIGNED, "", 0);
		InvertibleImage image = new InvertibleImage(newCols, newRows, sourceRaster);

		image.setInverted(inverted);
		image.setZeroColor(getZeroColor());
		image.setOneColor(getOneColor());
		return image;
	}

	protected void cropTo(int x, int y, int width, int height)
	{
		// Rows are cropped at one bit per pixel.
		replaceData(cropRows(x, y, width, height, 1));
		raster = null;
	}

	/***************************************************************************
	 * fromParm - for parm-based serialization. Creates an empty one-bit image.
	 * 
	 * @param ph
	 *            ParmHandler
	 * @return Object
	 ***************************************************************************/
	public static Object fromParm(ParmHandler ph)
	{
		// Only the component count is set here. Dimensions and data are not set in this method.
		BaseImage image = new InvertibleImage();
		ImageParmHandler iph = (ImageParmHandler) ph;
		image.components = 1;
		return image;
	}

	public void setData(byte[] data)
	{
		super.setData(data);
	}

	/***************************************************************************
	 * saveIntoParm - serialize the instance data through a ParmHandler.
	 * 
	 * @param ph
	 *            ParmHandler
	 * @throws ParmException
	 *             If cannot perform operation
	 ***************************************************************************/
	public void saveIntoParm(ParmHandler ph) throws ParmException
	{
		super.saveIntoParm(ph);
		((ImageParm) ph).setImageType(ImageTypeEnum.ONEBIT);
	}

	/*************************************************************************
	 * toBufferedImage - Return an un-scaled bufferedImage for this image.
	 * 
	 * @return BufferedImage *
	 ************************************************************************/
	public BufferedImage toBufferedImage() throws IOException
	{
		// The packed bits are handed over as they are, so zeroColor and oneColor play no part
		// here.
		return BufferedImageFactory.fromPackedBytes(decodeData(), cols, rows, components, null);
	}

	/*************************************************************************
	 * renderAt - return a BufferedImage of the given type.
	 * 
	 * @param type  BufferedImage type
	 * @return BufferedImage *
	 ************************************************************************/
	public BufferedImage renderAt(int type) throws IOException
	{
		BufferedImage bi = null;
		// Only an ABGR request on an image with an alpha mask goes through RGB conversion, so that
		// the mask can be applied to colour pixels. Every other request renders the packed bits
		// directly.
		if (type == BufferedImage.TYPE_4BYTE_ABGR && getMask() != null && getMask().getMode() == ImageMaskSettings.MODE_ALPHA)
		{
			BaseImage converted = convertToRgb();
			converted.setMask(getMask());
			bi = converted.renderAt(type);
		}
		else
		{
			bi = BufferedImageFactory.fromPackedBytes(decodeData(), cols, rows, components, null);
		}
		return bi;
	}

	/*************************************************************************
	 * flush - does nothing for this image type.
	 ************************************************************************/
	public void flush()
	{
	}

	/*************************************************************************
	 * createFlipped - mirror the image in the given direction.
	 * 
	 * @param direction
	 *            FLIP_HORIZONTAL mirrors every row, any other value mirrors vertically
	 * @return BaseImage
	 */
	protected BaseImage createFlipped(int direction) throws IOException
	{
		BaseImage image = null;
		// A copy is edited, so the decoded data of this image is left unchanged.
		byte data[] = getDecodedData().clone();
		// k is the byte count of one row, taken from the data length: 8 bytes over 4 rows gives 2.
		int k = data.length / rows;
		if (direction == FLIP_HORIZONTAL)
		{
			for (int r = 0; r < rows; r++)
			{
				// Reversing the byte order of each row here, then the bit order of each byte
				// below, mirrors the whole row including its padding bits.
				reverseRange(data, k * r, k * (r + 1) - 1);
			}
			byte[] newData = new byte[data.length];
			for (int i = 0; i < data.length; i++)
			{
				newData[i] = reverseBits(data[i]);
			}

			// the row padding is now in front: shift each row left past it
			int missing = k * 8 - cols;
			for (int i = 0; i < data.length; i++)
			{
				int next = (i + 1) % k == 0 ? 0 : newData[i + 1] & 0xFF;
				data[i] = (byte) ((newData[i] & 0xFF) << missing | next >> (8 - missing));
			}

			image = new InvertibleImage(cols, rows, data, inverted);
		}
		else // flip image vertically.
		{
			// The vertical flip is left to swapBlocksBackward, given the offset of the first row,
			// the offset of the last row and the row length k.
			swapBlocksBackward(data, 0, k * (rows - 1), k);
			image = new InvertibleImage(cols, rows, data, inverted);
		}
		return image;
	}

	protected BaseImage createEmpty()
	{
		// The new image shares this image's data array and inverted flag. Its colours stay at the
		// white and black defaults.
		InvertibleImage image = new InvertibleImage(cols, rows, data, inverted);
		return image;
	}

	/**
	 * Only stored and returned. Nothing else in this class reads it.
	 */
	boolean reversed = false;

	public void setReversed(boolean b)
	{
		reversed = b;
	}

	public boolean isReversed()
	{
		return reversed;
	}
}
