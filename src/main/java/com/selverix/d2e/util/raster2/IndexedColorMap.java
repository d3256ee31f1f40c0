/*
 * Color map seeded with black as code 0 and white as code 1, with a color lookup by int index.
 */
package com.selverix.d2e.util.raster2;

import com.selverix.d2e.util.color.ColorMap;
import com.selverix.d2e.util.color.RgbColor;

public class IndexedColorMap extends ColorMap
{
	public IndexedColorMap()
	{
		put(RgbColor.BLACK, new Integer(0)); // color code
		put(RgbColor.WHITE, new Integer(1)); // color code
	}

	final RgbColor getColorAt(final int index)
	{
		return getColor(new Integer(index));
	}
}
