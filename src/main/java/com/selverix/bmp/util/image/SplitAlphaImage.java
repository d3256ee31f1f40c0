package com.selverix.bmp.util.image;

import com.selverix.d2e.util.compress.StreamDecoder;

import java.io.IOException;

/**
 * A gray image with an alpha sample after each gray sample (PNG gray with alpha):
 * on first use the samples are split into the gray image and an alpha mask.
 */
public class SplitAlphaImage extends GrayImage
{
	/**
	 * Set once the gray-alpha pairs are split, so later calls do not split the gray data again.
	 */
	boolean converted = false;

	public SplitAlphaImage(int cols, int rows, byte[] data)
	{
		super(cols, rows, data);
	}

	public void addCompressor(StreamDecoder s)
	{
		super.addCompressor(s);
		// The data is decoded as the compressor is added, and the compressors are dropped.
		this.data = decodeData();
		this.compressors = null;
	}

	public byte[] getData()
	{
		if (!converted)
		{
			// split the gray-alpha pixels into gray data and an alpha mask
			byte source[] = decodeData();

			byte gray[] = new byte[cols * rows];
			byte alpha[] = new byte[cols * rows];
			for (int i = 0; i < gray.length; i++)
			{
				// Pixel i keeps gray at byte 2i and alpha at byte 2i + 1, e.g. pixel 3 uses bytes
				// 6 and 7.
				gray[i] = source[i << 1];
				alpha[i] = source[(i << 1) + 1];
			}
			setData(gray);
			mask = new ImageMaskSettings();
			mask.setMode(ImageMaskSettings.MODE_ALPHA);
			mask.setAlpha(new GrayImage(cols, rows, alpha, ditheringOptions));
			converted = true;
		}
		return super.getData();
	}

	public byte[] getDecodedData() throws IOException
	{
		if (!converted)
		{
			// The split runs first, so the decoded data holds only the gray samples.
			replaceData(getData());
		}
		return super.getDecodedData();
	}

	protected BaseImage createEmpty()
	{
		return new GrayImage(cols, rows, data, ditheringOptions);
	}
}
