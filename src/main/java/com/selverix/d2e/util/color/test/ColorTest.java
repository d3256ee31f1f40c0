/*
 * Sets a named palette's blue to RGB 128, 0, 255, then fetches blue once by the KEY_BLUE constant
 * and once by the name "BLUE" and compares the two results.
 */
package com.selverix.d2e.util.color.test;

import com.selverix.d2e.util.color.NamedColor;
import com.selverix.d2e.util.color.NamedPalette;
import com.selverix.d2e.util.color.RgbColor;

public class ColorTest
{
	public ColorTest()
	{
	}

	public static void main(String[] args)
	{
		new ColorTest().run();
	}
	
	public void run()
	{
		NamedPalette namedPalette = new NamedPalette();
		
		namedPalette.setRgb(NamedColor.KEY_BLUE, 128, 0, 255);
		
		RgbColor blue2 = namedPalette.findColor(NamedColor.KEY_BLUE);
		RgbColor blue = namedPalette.findColor("BLUE");
		boolean bdup = blue2.isSameColor(blue);
		boolean bdup2 = (blue2.getRed() != blue.getRed());
		
	}
}
