package com.selverix.imaging.util.raster;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import javax.imageio.ImageTypeSpecifier;

public class BufferedImageFactory {
	/**
	 * Index 0 is white and index 1 is black in each channel, so a set bit is foreground.
	 */
	private static byte[] defaultRed = new byte[] { (byte) 0xFF, (byte) 0x00 };

	private static byte[] defaultGreen = new byte[] { (byte) 0xFF, (byte) 0x00 };

	private static byte[] defaultBlue = new byte[] { (byte) 0xFF, (byte) 0x00 };

	/**
	 * 1x1 templates supply the sample and colour models. They are created lazily; all static
	 * methods are synchronized, so the fields are only touched under the class lock.
	 */
	private static BufferedImage bgrTemplate;

	private static BufferedImage abgrTemplate;

	/**
	 * Types below 14 go to the BufferedImage constructor. 100 is a translucent image for the
	 * default screen, which needs a non-headless GraphicsEnvironment. 101 is opaque sRGB with
	 * three interleaved bytes per pixel. Any other value returns null.
	 */
	public static synchronized BufferedImage createBlankImage(int width,
			int height, int imageType) {
		BufferedImage img = null;
		
		if(imageType < 14) {
			img = new BufferedImage(width,height,imageType);
		}
		// translucent image compatible with the default screen
		else if(imageType==100) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsConfiguration gc = ge.getDefaultScreenDevice().getDefaultConfiguration();
			img = gc.createCompatibleImage(width,height,Transparency.TRANSLUCENT);
		}
		// opaque sRGB image with interleaved byte samples
		else if(imageType==101) {
			ColorSpace rgbCSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
			ColorModel cm =
					new ComponentColorModel(rgbCSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
			SampleModel sm = createSampleModel(DataBuffer.TYPE_BYTE, width, height, 3);
			ImageTypeSpecifier spec = new ImageTypeSpecifier(cm, sm);
			img = spec.createBufferedImage(width, height);
			
		}
		return img;
	}

	/**
	 * Returns a new opaque sRGB BufferedImage with three interleaved byte samples per pixel, based on the provided
	 * byte array, which is zero-padded to the size given by width, height and bits per pixel.
	 *
	 * @param rgb raster data
	 * @param wd width
	 * @param ht height
	 * @param bitsPerPixel bits per pixel
	 * @return an image
	 */
	public static synchronized BufferedImage fromInterleavedRgbBytes(final byte[] rgb, final int wd, final int ht, final int bitsPerPixel) {
		// pad the byte array to the image size
		byte[] clean = padRows(rgb,wd,ht,bitsPerPixel);
		// create DBB
		DataBufferByte dbb = new DataBufferByte(clean, clean.length);
		// create PISM
		SampleModel sampleModel = createSampleModel(DataBuffer.TYPE_BYTE, wd, ht, 3);
		// create Raster
		WritableRaster raster = Raster.createWritableRaster(sampleModel, dbb, null);
		// create ColorModel
		ColorSpace cspace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		// Three opaque 8-bit sRGB components, matching the three-band sample model above.
		ColorModel cm = new ComponentColorModel(cspace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		// create BufferedImage based on ColorModel and Raster
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}

	/**
	 * Returns a new BufferedImage of the TYPE_4BYTE_ABGR layout based on the provided byte array, which is
	 * zero-padded to the size given by width, height and bits per pixel.
	 *
	 * @param abgr  raster data
	 * @param wd width
	 * @param ht height
	 * @param bitsPerPixel bits per pixel
	 * @return an image
	 */
	public static synchronized BufferedImage fromAbgrBytes(final byte[] abgr, final int wd, final int ht, final int bitsPerPixel) {
		// pad the byte array to the image size
		byte[] clean = padRows(abgr,wd,ht,bitsPerPixel);
		// create DBB
		DataBufferByte dbb = new DataBufferByte(clean, clean.length);
		// Rebuilt whenever it is missing or of another type.
		if (abgrTemplate==null || abgrTemplate.getType()!=BufferedImage.TYPE_4BYTE_ABGR) {
			abgrTemplate = createBlankImage(1,1,BufferedImage.TYPE_4BYTE_ABGR);
		}
		// create Raster
		WritableRaster raster = Raster.createWritableRaster(
			abgrTemplate.getSampleModel().createCompatibleSampleModel(wd,ht),dbb,null);
		// create ColorModel
		ColorModel cm = abgrTemplate.getColorModel();
		// create BufferedImage based on ColorModel and Raster
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}
	
	/**
	 * Returns a new BufferedImage of the TYPE_3BYTE_BGR layout based on the provided byte array, which is
	 * zero-padded to the size given by width, height and bits per pixel.
	 *
	 * @param bgr  raster data
	 * @param wd width
	 * @param ht height
	 * @param bitsPerPixel bits per pixel
	 * @return an image
	 */
	public static synchronized BufferedImage fromBgrBytes(final byte[] bgr, final int wd, final int ht, final int bitsPerPixel) {
		// pad the byte array to the image size
		byte[] clean = padRows(bgr,wd,ht,bitsPerPixel);
		// create DBB
		DataBufferByte dbb = new DataBufferByte(clean, clean.length);
		// Rebuilt whenever it is missing or of another type.
		if (bgrTemplate==null || bgrTemplate.getType()!=BufferedImage.TYPE_3BYTE_BGR) {
			bgrTemplate = createBlankImage(1,1,BufferedImage.TYPE_3BYTE_BGR);
		}
		// create Raster
		WritableRaster raster = Raster.createWritableRaster(
			bgrTemplate.getSampleModel().createCompatibleSampleModel(wd,ht),dbb,null);
		// create ColorModel
		ColorModel cm = bgrTemplate.getColorModel();
		// create BufferedImage based on ColorModel and Raster
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}
	
	/**
	 * Rows are 3 * wd bytes with no padding, in R, G, B order. padRows reaches 3 * wd * ht bytes
	 * only with bitsPerPixel 24. For example, 10x2 needs 60 bytes.
	 */
	public static synchronized BufferedImage fromRgbBytes(final byte[] rgb, final int wd, final int ht, final int bitsPerPixel) {
		// pad the byte array to the image size
		byte[] clean = padRows(rgb,wd,ht,bitsPerPixel);
		// create DBB
		DataBufferByte dbb = new DataBufferByte(clean, clean.length);
		// create PISM
		SampleModel sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,wd,ht,3,(3*wd),new int[]{0,1,2});
		// create Raster
		WritableRaster raster = Raster.createWritableRaster(sampleModel, dbb, null);
		// create ColorModel
		ColorSpace cspace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		ColorModel cm = new ComponentColorModel(cspace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		// create BufferedImage based on ColorModel and Raster
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
	}
	
	/**
	 * data is wrapped as the raster's buffer. Each packed row starts on a byte boundary. The
	 * colour model is 1 bit with two entries, so only bitsPerPixel 1 matches it.
	 */
	public static synchronized BufferedImage fromPackedBytes(byte[] data, int wd, int ht, int bitsPerPixel, Color fore) {
		// create packed image data from raw input bytes
		WritableRaster rgr1 = Raster.createPackedRaster(new DataBufferByte(data,data.length), wd, ht, bitsPerPixel, null);
		// create ColorModel
		byte[] r, g, b;
		if(fore==null||fore.equals(Color.BLACK)) {
			r = defaultRed;
			g = defaultGreen;
			b = defaultBlue; 
		} else {
			// Index 0 stays white and index 1 takes the foreground RGB. The alpha of fore is
			// ignored.
			r = new byte[] { (byte)0xFF,(byte)fore.getRed() };
			g = new byte[] { (byte)0xFF,(byte)fore.getGreen() };
			b = new byte[] { (byte)0xFF,(byte)fore.getBlue() };
		}

		// The last argument makes index 0, the white background, the transparent pixel. Only set
		// bits are painted when this image is drawn.
		ColorModel cm = new IndexColorModel(1, 2, r, g, b, 0);
		return new BufferedImage(cm, rgr1, cm.isAlphaPremultiplied(), null);
	}

	/**
	 * Returns a new two-color BufferedImage based on the provided Bitmap, using one bit per pixel.
	 *
	 * @param bitMap The bit map.
	 * @param fore the foreground color
	 *
	 * @return an image
	 */
	public static synchronized BufferedImage fromRasterData(final Bitmap bitMap, Color fore) {
		// BYTE_ALIGNED data starts each row on a new byte, which is the layout createPackedRaster
		// reads for 1 bit.
		return fromPackedBytes(bitMap.getData(Bitmap.BYTE_ALIGNED), bitMap.getWidth(), bitMap.getHeight(), 1, fore);
	}

	/**
	 * Returns a new SampleModel based on the provided parameters.
	 *
	 * @param dataType data type
	 * @param width image width
	 * @param height image height
	 * @param pixelStride pixel stride of 1 for banded, 3 for interleaved
	 * @param scanlineStride scanline stride
	 * @param bandOffsets band offset values
	 *
	 * @return a sample model, or null for an unsupported data type
	 */
	public static synchronized SampleModel createSampleModel(final int dataType, final int width, final int height,
		int pixelStride, final int scanlineStride, final int[] bandOffsets) {
		// range of the band offsets
		ComponentSampleModel sampleModel = null;
		// bandOffsets needs at least one entry; an empty array fails here.
		int minOffset = bandOffsets[0], maxOffset = bandOffsets[0];
		for (int i = 1; i < bandOffsets.length; i++) {
			minOffset = Math.min(minOffset, bandOffsets[i]);
			maxOffset = Math.max(maxOffset, bandOffsets[i]);
		}
		// Byte and unsigned short data get a pixel-interleaved model, and int, short, float and
		// double a component model. Any other type returns null.
		switch (dataType) {
			case DataBuffer.TYPE_BYTE:
			case DataBuffer.TYPE_USHORT: {
				sampleModel = new PixelInterleavedSampleModel(dataType, width, height, pixelStride, scanlineStride, bandOffsets);
				break;
			}
			case DataBuffer.TYPE_INT:
			case DataBuffer.TYPE_SHORT:
			case DataBuffer.TYPE_FLOAT:
			case DataBuffer.TYPE_DOUBLE:
				sampleModel = new ComponentSampleModel(dataType, width, height, pixelStride, scanlineStride, bandOffsets);
		}
		return sampleModel;
	}

	/**
	 * Returns a new SampleModel based on the provided parameters.
	 *
	 * @param dataType data type
	 * @param width image width
	 * @param height image height
	 * @param pixelStride pixel stride of 1 for banded, 3 for interleaved
	 *
	 * @return a sample model
	 */
	public static synchronized SampleModel createSampleModel(final int dataType, final int width, final int height, final int pixelStride) {
		// Offsets run from 0 to pixelStride - 1, and rows have no padding. For example, stride 3
		// and width 10 give offsets {0,1,2} and 30 elements per row.
		int[] offsets = new int[pixelStride];
		for (int i = 0; i < pixelStride; i++) {
			offsets[i] = i;
		}
		int scanlineStride = pixelStride * width;
		return createSampleModel(dataType, width, height, pixelStride, scanlineStride, offsets);
	}

	/**
	 * Returns the given byte array, zero-padded to the specified image size if it is shorter.
	 *
	 * @param bytes  the byte array
	 * @param width the width
	 * @param height the height
	 * @param bitsPerPixel the bits per pixel
	 *
	 * @return the padded byte array
	 */
	public static synchronized byte[] padRows(byte[] bytes, int width, int height, int bitsPerPixel) {
		// A long enough array is returned as is, neither copied nor trimmed.
		byte[] out = bytes;
		// Rows are counted without padding and the bits are truncated to bytes. For example, 10x2
		// at 24 bits gives 60 bytes.
		int calcPaddedSize = (height * width * bitsPerPixel) / 8;
		if (bytes.length < calcPaddedSize) {
			out = new byte[calcPaddedSize];
			System.arraycopy(bytes, 0, out, 0, bytes.length);
		}
		return out;
	}
}
