/*
 * Combines four channel images, in C, M, Y, K slot order, into one interleaved CMYK image, and
 * renders through RGB conversion.
 */
package com.selverix.bmp.util.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class CmykChannelImage extends ChannelImage {
	protected CmykChannelImage() {
		super();
	}
	public CmykChannelImage(int cols, int rows, int length) {
		super(cols, rows, length, MODE_CMYK);
	}
	public final int getImageType() {
		return TYPE_COMPOSITE_CMYK;
	}
	protected BaseImage createMergedImage() throws IOException {
		BaseImage img = null;
		int step = 4;
		// Four bytes per pixel, with byte `i` taken from channel `i`. With cols=10, pixel x=2, y=1
		// of channel 3 lands at (1*10+2)*4+3 = 51.
		byte[] data = new byte[cols * rows * 4];
		byte[] tmp = null;
		//interleave the four channels into one CMYK buffer
		for (int i = 0; i < 4; i++) {
			img = channels[i];
			// Gray conversion gives one byte per pixel, which the `y*cols+x` index into `tmp`
			// relies on.
			img = img.convertToGray();
			tmp = img.getDecodedData();
			channels[i].getMd5();
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < cols; x++) {
					data[(y * cols + x) * step + i] = tmp[y * cols + x];
				}
			}
		}
		CmykImage cmyk = new CmykImage(cols, rows, data);
		if (mask != null)
			cmyk.setMask(mask);

		return cmyk;
	}

	protected BaseImage createEmpty() {
		// Copies each channel with `copyImage` into a new composite of the same size.
		ChannelImage copy = new CmykChannelImage(cols, rows, channels.length);
		for (int i = 0; i < channels.length; i++) {
			copy.setChannel(i, channels[i].copyImage());
		}
		return copy;
	}
	public BufferedImage toBufferedImage() throws IOException {

		// `toBufferedImage` and `renderAt` both go through the merged image converted to RGB.
		return convertToRgb().toBufferedImage();
	}
	public BufferedImage renderAt(int type) throws IOException {
		return convertToRgb().renderAt(type);
	}
}
