package com.selverix.bmp.util.image;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;

/**
 * A gray image with 1, 2 or 4 bits per sample: an indexed image over a gray ramp,
 * sample 0 black and the highest sample white.
 */
public class DuotoneImage extends IndexedImage
{
	protected DuotoneImage()
	{
	}


	public DuotoneImage(int cols, int rows, int bpc, byte[] data)
	{
		super(cols, rows, bpc, data);
		setPalette(grayRamp(bpc));
	}


	/**
	 * Sets the bits per sample, and the gray ramp that goes with them.
	 */
	@Override
	public void setBpc(int bpc)
	{
		super.setBpc(bpc);
		setPalette(grayRamp(bpc));
	}


	private static ColorPalette grayRamp(int bpc)
	{
		int levels = 1 << bpc;
		ColorPalette palette = new ColorPalette(levels);
		for (int i = 0; i < levels; i++)
		{
			int gray = i * 255 / (levels - 1);
			palette.setColor(i, new RgbColor(gray, gray, gray));
		}
		return palette;
	}


	public static Object fromParm(ParmHandler reader)
	{
		DuotoneImage dst = new DuotoneImage();
		dst.components = 1;
		return dst;
	}


	@Override
	public void saveIntoParm(ParmHandler parm) throws ParmException
	{
		super.saveIntoParm(parm);
		((ImageParm) parm).setImageType(ImageTypeEnum.DUOTONE);
	}
}
