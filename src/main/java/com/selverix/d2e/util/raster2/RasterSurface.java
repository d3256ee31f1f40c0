package com.selverix.d2e.util.raster2;

import com.selverix.d2e.util.color.RgbColor;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Operations that draw into a raster. Rotation, copy and fill modes are the Raster3 constants, and
 * their private constructors allow no other values.
 */
public interface RasterSurface
{
	/** Paints the given region of a source raster at the given location. */
	void paint(Raster2 raster, Point location, Rectangle sourceRegion,
		Raster3.RotationType rotation, Raster3.CopyMode copyMode);

	/** Clears the given rectangle of this raster. */
	void clear(Rectangle rect);

	/** Fills the given rectangle of this raster with the given color. */
	void fillWithColor(Rectangle rect, RgbColor color);

	/** Fills the given rectangle of this raster with the given color index. */
	void fillWithIndex(Rectangle rect, int colorIndex);

	/** Inverts the given rectangle of this raster. */
	void invert(Rectangle rect);

	/**
	 * Copies a region of a source raster into the given target rectangle of this raster.
	 * @param rect the target rectangle
	 * @param src the source raster
	 * @param srcRect the source rectangle
	 * @param rotation the rotation type
	 * @param copyMode the copy mode (opaque or transparent)
	 * @param fillMode the fill mode (top-left or bottom-right)
	 */
	void copy(Rectangle rect, Raster3 src, Rectangle srcRect, Raster3.RotationType rotation,
		Raster3.CopyMode copyMode, Raster3.FillMode fillMode);
}
