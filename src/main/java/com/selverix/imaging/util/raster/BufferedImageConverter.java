/*
 * Converts AWT BufferedImages into this program's image types. createImage keeps binary images as
 * their raw packed bytes in an InvertibleImage. It JPEG-encodes gray images into a GrayImage and
 * all other types into an RgbImage2, attaching a DctDecoder to each. convertToRaster reduces any
 * image to a one-bit Bitmap, inverting the bits of images that have an alpha channel.
 */
package com.selverix.imaging.util.raster;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.util.PJABufferedImageUtil;
import com.selverix.d2e.util.compress.DctDecoder;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.bmp.util.image.BaseImage;
import com.selverix.bmp.util.image.GrayImage;
import com.selverix.bmp.util.image.InvertibleImage;
import com.selverix.bmp.util.image.RgbImage2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;

/**
 * <p/>
 * Convert BufferedImage to Bitmap and BaseImage.
 * 
 */
public class BufferedImageConverter {
	private static final DebugContext debugContext = Debug
			.getDC("com.selverix.d2e.util.raster.BufferedImageConverter.getMonoColorRaster");

	private static int white = 0xFFFFFFFF;

	private static int black = 0xFF000000;

	/**
	 * Encodes at quality 1.0 into memory. Any failure is rethrown as a SelverixRuntimeException
	 * whose DownsampleErrorMessage carries the pixel size, the colour components times eight and
	 * the root cause.
	 */
	private static byte[] encodeJpeg(BufferedImage image) {
		try {
			// JPEG has no alpha channel: the image is drawn over a white background first
			if (image.getColorModel().hasAlpha()) {
				BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
				rgb.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
				image = rgb;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			JPEGEncodeParam jpegEncodeParam = new JPEGEncodeParam();
			jpegEncodeParam.setQuality(1.0f);
			ImageEncoder encoder = ImageCodec.createImageEncoder("jpeg", out,
					jpegEncodeParam);
			encoder.encode(image);
			out.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new SelverixRuntimeException(e, new DownsampleErrorMessage(image.getColorModel().getPixelSize(),
					image.getColorModel().getNumColorComponents() * 8, ExceptionUtil.getRootCauseDescription(e)));
		}
	}

	public static BaseImage createImage(BufferedImage bimg, String requestSpec) {
		BaseImage img = null;
		// The image type picks the path: anything neither binary nor gray, such as TYPE_INT_RGB,
		// becomes JPEG-coded RGB.
		if (bimg.getType() != BufferedImage.TYPE_BYTE_BINARY && bimg.getType() != BufferedImage.TYPE_BYTE_GRAY) {
			byte[] byteRep = encodeJpeg(bimg);
			img = new RgbImage2(bimg.getWidth(), bimg.getHeight(), byteRep);
			img.addCompressor(new DctDecoder());
		} else if (bimg.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			byte[] byteRep = encodeJpeg(bimg);
			img = new GrayImage(bimg.getWidth(), bimg.getHeight(), byteRep);
			img.addCompressor(new DctDecoder());
		} else {
			// Binary data is passed as the raster's own backing array: one bit per pixel, with
			// each row padded to a whole byte.
			byte[] bimgData = ((DataBufferByte) bimg.getRaster()
					.getDataBuffer()).getData();
			img = new InvertibleImage(bimg.getWidth(), bimg.getHeight(),
					bimgData, false);
		}
		return img;
	}

	/**
	 * Same as convertToRaster, with "BufferedImage" as the Bitmap's text argument.
	 */
	public static Bitmap createRasterImage(BufferedImage image) {
		return convertToRaster(image, "BufferedImage"); 
	}

	public static Bitmap convertToRaster(BufferedImage image, String dbg) {
		DebugContext dc = debugContext;
		dc.entry();
		byte[] bytes = null;
		PJABufferedImageUtil pbimage = null;
		final int h = image.getHeight();
		int w = image.getWidth();
		// a binary image is used directly, any other image is drawn into a new binary image
		if (image.getType() == BufferedImage.TYPE_BYTE_BINARY) {
			// The Bitmap shares the image's backing array; for example, a 10-pixel-wide row takes
			// 2 bytes.
			bytes = ((DataBufferByte) image.getRaster().getDataBuffer())
					.getData();
		} else {
			BufferedImage imgbw = null;
			if ("yes".equalsIgnoreCase(System.getProperty("pjaEnabled"))) {
				pbimage = new PJABufferedImageUtil();
				imgbw = (BufferedImage) pbimage.getPJABufferedImageObject(w, h,
						BufferedImage.TYPE_BYTE_BINARY);
			} else {
				imgbw = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
			}

			Graphics2D g2 = imgbw.createGraphics();
			// set transparent background of the BufferedImage
			if (image.getAlphaRaster() != null) {
				// Only sources with an alpha raster get the canvas cleared to this background
				// before drawing; other sources are drawn onto the new image as it was allocated.
				g2.setBackground(new Color(0xFF, 0xFF, 0xFF, 0x00));
				g2.clearRect(0, 0, image.getWidth(), image.getHeight());
			}
			// Drawing into a TYPE_BYTE_BINARY image reduces each pixel to one of its two colours.
			g2.drawImage(image, null, 0, 0);
			bytes = ((DataBufferByte) imgbw.getRaster().getDataBuffer())
					.getData();
		}
		// images with an alpha channel get their bits inverted
		if (image.getAlphaRaster() != null) {
			// Inversion writes a new array, so the image's own buffer is unchanged; each bit
			// flips, so 0x0F becomes 0xF0.
			byte[] newbytes = new byte[bytes.length];
			for (int index = 0; index < bytes.length; index++) 
				newbytes[index] = (byte) ~bytes[index];
			bytes = newbytes;
		}
		Bitmap raster = new Bitmap(w, h, bytes, Bitmap.BINARY_FORMAT, dbg, 0);
		dc.exit();
		return raster;
	}
}
