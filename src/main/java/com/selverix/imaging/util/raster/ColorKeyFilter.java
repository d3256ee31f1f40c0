package com.selverix.imaging.util.raster;

import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * <p/>
 * Copies the raster data of an image into another image, skipping pixels of a key color so that they are left
 * transparent.
 * 
 */
public class ColorKeyFilter implements BufferedImageOp {
	private final RenderingHints renderingHints = null;

	/**
	 * The default key is white. The alpha byte is always masked off.
	 */
	private int colorKey = 0x00FFFFFF;

	private boolean ready = true;

	private boolean transparent = false;

	public ColorKeyFilter() {

	}

	public ColorKeyFilter(int ck, boolean transp) {
		transparent = transp;
		// Only the low 24 bits are kept, so 0x80FF0000 becomes 0xFF0000.
		colorKey = ck & 0x00FFFFFF;
	}

	public void setColorKey(int ck) {
		colorKey = ck & 0x00FFFFFF;
	}

	public boolean getTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transp) {
		transparent = transp;
	}

	public int getColorKey() {
		return colorKey;
	}

	/**
	 * Matches on RGB alone, whatever the alpha. With key 0xFFFFFF, both 0xFFFFFFFF and 0x00FFFFFF
	 * return the key.
	 */
	private final int resolveKey(int x, int y, int p) {
		int pix = p;
		if (colorKey == (p & 0x00FFFFFF))
			pix = colorKey;
		return pix;
	}

	/**
	 * Other types, such as TYPE_USHORT_GRAY, print a stack trace and return null.
	 */
	public BufferedImage createCompatibleDestImage(BufferedImage src,
			ColorModel destColorModel) {
		BufferedImage dest = null;
		int type = src.getType();
		int w = src.getWidth();
		int h = src.getHeight();
		try {
			switch (type) {
			case BufferedImage.TYPE_BYTE_BINARY: {
				// 1 bit per pixel, packed
				WritableRaster wr = Raster.createPackedRaster(
						DataBuffer.TYPE_BYTE, w, h, 1, 1, new Point(0, 0));
				dest = new BufferedImage(destColorModel, wr, destColorModel
						.isAlphaPremultiplied(), null);
			}
				break;
			case BufferedImage.TYPE_BYTE_INDEXED:
			case BufferedImage.TYPE_BYTE_GRAY:
			case BufferedImage.TYPE_3BYTE_BGR:
			case BufferedImage.TYPE_4BYTE_ABGR:
			case BufferedImage.TYPE_4BYTE_ABGR_PRE:
			case BufferedImage.TYPE_INT_RGB:
			case BufferedImage.TYPE_INT_ARGB:
			case BufferedImage.TYPE_INT_ARGB_PRE:
			case BufferedImage.TYPE_INT_BGR:
				// byte and int samples, as filter copies them, in the given colour model
				dest = new BufferedImage(destColorModel, destColorModel.createCompatibleWritableRaster(w, h),
						destColorModel.isAlphaPremultiplied(), null);
				break;
			default:
				throw new Exception("Unsupported Source Image Type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	public java.awt.geom.Rectangle2D getBounds2D(BufferedImage src) {
		// Same size as the source, at the origin.
		return new java.awt.Rectangle(src.getWidth(), src.getHeight());
	}

	public java.awt.geom.Point2D getPoint2D(java.awt.geom.Point2D srcPt,
			java.awt.geom.Point2D dstPt) {
		// Pixels never move, so the source point is returned and dstPt is ignored.
		return srcPt;
	}

	public RenderingHints getRenderingHints() {
		return renderingHints;
	}

	/**
	 * Copies every pixel of the source image that does not match the color key into the destination image.
	 * 
	 * @param src  The source image.
	 * @param dst  The destination image.
	 * @return The destination image.
	 */
	public BufferedImage filter(BufferedImage src, BufferedImage dst) {

		// Pixels matching the key keep what dst already holds, which is zero in a newly created
		// image. dst must share the source's layout and size.
		if (dst == null)
			dst = createCompatibleDestImage(src, src.getColorModel());
		// Other buffer types write dst's own elements back unchanged.
		int srcType = src.getRaster().getDataBuffer().getDataType();
		Object srcArray = src.getRaster().getDataElements(0, 0,
				src.getWidth(), src.getHeight(), null);
		Object dstArray = dst.getRaster().getDataElements(0, 0,
				dst.getWidth(), dst.getHeight(), null);
		switch (srcType) {
		case DataBuffer.TYPE_BYTE:
			// The step is the samples per pixel, for example 3 for TYPE_3BYTE_BGR and 4 for
			// TYPE_4BYTE_ABGR.
			copyOpaqueBytes(srcArray, dstArray, src.getRaster().getNumDataElements());
			break;
		case DataBuffer.TYPE_INT:
			copyOpaqueInts(srcArray, dstArray);
			break;
		default:
			break;
		}
		dst.getRaster().setDataElements(0, 0, src.getWidth(), src.getHeight(),
				dstArray);
		return dst;
	}

	private final void copyOpaqueBytes(Object srcarray, Object dstarray, int step) {

		byte[] src = (byte[]) srcarray;
		byte[] dst = (byte[]) dstarray;
		int len = src.length;
		for (int i = 0; i < len; i += step) {
			// the pixel's first three samples (red, green, blue) make the colour
			int pix = 0;
			for (int j = 0; j < step && j < 3; j++)
				pix = pix << 8 | src[i + j] & 0xFF;
			if (pix != colorKey)
				System.arraycopy(src, i, dst, i, step);
		}
	}

	private final void copyOpaqueInts(Object srcarray, Object dstarray) {

		int[] src = (int[]) srcarray;
		int[] dst = (int[]) dstarray;
		int len = src.length;
		for (int i = 0; i < len; i++) {
			int spix = src[i];
			// resolveKey returns the key exactly when the low 24 bits match.
			if (resolveKey(0, 0, spix) != colorKey)
				dst[i] = src[i];
		}
	}
}
