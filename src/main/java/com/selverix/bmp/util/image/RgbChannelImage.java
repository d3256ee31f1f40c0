/*
 * Combines three channel images, read from slots 0, 1 and 2 as red, green and blue, into one
 * interleaved RGB buffer. That buffer feeds the merged `RgbImage2` as well as direct
 * `BufferedImage` rendering. `renderAt` caches its result per size and requested type.
 */
package com.selverix.bmp.util.image;

import com.selverix.imaging.util.raster.BufferedImageFactory;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class RgbChannelImage extends ChannelImage {
	public RgbChannelImage() {
		super();
	}
	public RgbChannelImage(int cols, int rows, int length) {
		super(cols, rows, length, ChannelImage.MODE_RGB);
	}
	/**
	 * Interleaves the red, green and blue channels into one RGB buffer.
	 */
	private final byte[] mergeChannels() throws IOException {
		byte[] red, green, blue;
		// Gray conversion gives one byte per pixel, so the three arrays share the index `offset`.
		red = channels[0].convertToGray().getDecodedData();
		green = channels[1].convertToGray().getDecodedData();
		blue = channels[2].convertToGray().getDecodedData();
		// Three bytes per pixel in R, G, B order: a 2x1 image gives R0 G0 B0 R1 G1 B1.
		byte[] data = new byte[cols * rows * 3];
		int offset = 0;
		int rgbOffset = 0;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++) {
				data[rgbOffset++] = red[offset];
				data[rgbOffset++] = green[offset];
				data[rgbOffset++] = blue[offset];
				offset++;
			}
		return data;
	}
	protected BaseImage createMergedImage() throws IOException {

		byte[] bImage = mergeChannels();
		// The merged image carries no mask; `convertToRgb` in the base class adds it.
		RgbImage2 rgb = new RgbImage2(this.cols, this.rows, bImage);

		return rgb;
	}
	public final int getImageType() {
		return TYPE_COMPOSITE_RGB;
	}

	protected BaseImage createEmpty() {
		ChannelImage rgb = new RgbChannelImage(cols, rows, channels.length);
		for (int i = 0; i < channels.length; i++) {
			rgb.setChannel(i, channels[i].copyImage());
		}
		return rgb;
	}
	public BufferedImage toBufferedImage() throws IOException {

		// Merges the channels again on every call instead of using the cached merged image.
		BufferedImage rgb = BufferedImageFactory.fromInterleavedRgbBytes(this.mergeChannels(), cols, rows, 24);
		return rgb;
	}
	public BufferedImage renderAt(int type) throws IOException {
		BufferedImage rgb = null;

		// The key combines size and type, for example "640;480;5", so each rendering type is
		// cached separately.
		String cacheKey = "" + cols + ";" + rows + ";" + type;
		if (imageCache != null)
			rgb = getCachedBufferedImage(cacheKey);
		// With no cache present, every call renders anew.
		if (imageCache == null || rgb == null) {
			byte[] data = mergeChannels();
			if (type == BufferedImage.TYPE_3BYTE_BGR) {
				// BGR output needs red and blue swapped in the RGB bytes.
				rgb = BufferedImageFactory.fromBgrBytes(swapRedBlue(data, 3), cols, rows, 24);
			} else if (type == BufferedImage.TYPE_4BYTE_ABGR && getMask() != null && getMask().getMode() == ImageMaskSettings.MODE_ALPHA) {
				//prepend the mask as alpha to every pixel, in ABGR order
				byte[] a = getMask().getAlpha().convertToGray().resize(getCols(), getRows()).decodeData();
				// Four bytes per pixel. For pixel 1: img[4] holds the alpha, img[5] blue from
				// data[5], img[6] green from data[4], and img[7] red from data[3].
				byte[] img = new byte[(data.length / 3) << 2];
				for (int i = 0; i < data.length / 3; i++) {
					img[i << 2] = a[i];
					img[(i << 2) + 1] = data[i * 3 + 2];
					img[(i << 2) + 2] = data[i * 3 + 1];
					img[(i << 2) + 3] = data[i * 3];
				}
				rgb = BufferedImageFactory.fromAbgrBytes(img, cols, rows, 32);
			} else {
				rgb = BufferedImageFactory.fromInterleavedRgbBytes(data, cols, rows, 24);
			}
			cacheBufferedImage(cacheKey, rgb);
		}
		return rgb;
	}

}
