/*
 * Splits an image whose decoded pixels are four bytes each (three colour bytes, then alpha) into
 * three-byte RGB data and a separate gray alpha mask. The split runs once, on the first call to
 * getData or getDecodedData. The converted flag keeps repeat calls from splitting again.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.util.compress.StreamDecoder;

import java.io.IOException;

public class AlphaSplitImage extends RgbImage2
{
	boolean converted = false;

	public AlphaSplitImage(int cols, int rows, byte[] data)
	{
		super(cols, rows, data);
	}

	public void addCompressor(StreamDecoder s)
	{
		super.addCompressor(s);
		// The data is decoded as soon as a decoder is added, and the decoder list is dropped so
		// nothing decodes it a second time.
		this.data = decodeData();
		this.compressors = null;
	}

	public byte[] getData()
	{
		if (!converted)
		{
			// split the RGBA pixels into RGB data and an alpha mask
			byte source[] = decodeData();
			
			byte rgb[] = new byte[cols * rows * 3];
			byte alpha[] = new byte[cols * rows];
			for (int r = 0; r < rows; r++)
			{
				for (int c = 0; c < cols; c++)
				{
					// For example, pixel index 5 copies source bytes 20 to 22 into rgb bytes 15 to
					// 17, and takes its alpha from source byte 23.
					int rgbIndex = cols * r + c;
					System.arraycopy(source, rgbIndex << 2, rgb, rgbIndex * 3, 3);
					alpha[rgbIndex] = source[(rgbIndex << 2) + 3];
				}
			}
			setData(rgb);
			mask = new ImageMaskSettings();
			mask.setMode(ImageMaskSettings.MODE_ALPHA);
			mask.setAlpha(new GrayImage(cols, rows, alpha, ditheringOptions));
			converted = true;
		}
		return super.getData();
	}

	/*************************************************************************
	 * @return byte[]
	 * @throws IOException  If cannot perform operation
	 ************************************************************************/
	public byte[] getDecodedData() throws IOException
	{
		if (!converted)
		{
			replaceData(getData());
		}
		return super.getDecodedData();
	}

	protected BaseImage createEmpty()
	{
		// Only the dimensions and the current data array are passed on, with no mask.
		return new RgbImage2(cols, rows, data);
	}
}
