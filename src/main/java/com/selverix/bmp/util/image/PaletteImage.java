/*
 * Collects one-bit tiles, each with a colour and a position, and merges them into an 8-bit indexed
 * image. Palette index 0 is white, and each colour gets its own following index. Tiles sharing a
 * colour are combined into one bitmap, and the overall bounds grow to the union of all placements.
 * The output is scaled up when any tile holds more pixels than its placement rectangle. Where
 * tiles overlap, the colour handled later in the map's key order wins.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.CoordSys;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;
import com.selverix.imaging.util.raster.BitRaster;
import com.selverix.imaging.util.raster.Bitmap;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**Renders a group of images on a indexed image.*/
public class PaletteImage extends ChannelImage {
	/**
	 * Maps each `RgbColor` to one `TilePlacement`, so a colour occurs once as a key.
	 */
	HashMap entries = new HashMap();
	/**
	 * Union of all placement rectangles; null until the first tile, and its size drives `cols` and
	 * `rows`.
	 */
	Rectangle bounds = null;
	CoordSys coordSys = null;
	public PaletteImage() {
		new CoordSys(12 * 6000, 12 * 6000, 1, 1, 0);
	}
	/**
	 * The channel slots are not used here: setting is ignored and getting returns null, since the
	 * image is built from `entries`.
	 */
	public void setChannel(int index, BaseImage channel) {
	}
	public BaseImage getChannel(int index) {
		return null;
	}
	/**
	 * Adds a bitmap drawn in the given color at x, y.
	 * @param image
	 */
	public void addRaster(Bitmap image, int x, int y, RgbColor color) {
		// The bitmap is wrapped as a one-bit image of its own width and height.
		addImage(new InvertibleImage(image.getWidth(), image.getHeight(), image), x, y, color);
	}

	public void addImage(BaseImage img, int x, int y, RgbColor color) {
		try {
			// Any failure, including a result that is not an `InvertibleImage`, is rethrown as a
			// downsample error from components*bpc bits down to 1.
			InvertibleImage image = (InvertibleImage) img.getImageOfType(TYPE_ONEBIT);
			// The placement size equals the tile's own size here, so such tiles need no scaling at
			// merge time.
			placeTile(image, x, y, image.getCols(), image.getRows(), color);
		} catch (Exception e) {
			throw new SelverixRuntimeException(e, new DownsampleErrorMessage(img.getComponents() * img.getBpc(), 1, ExceptionUtil.getRootCauseDescription(e)));
		}
	}
	public void placeTile(InvertibleImage tile, int x, int y, int width, int height, RgbColor c) {
		TilePlacement image = new TilePlacement(tile, x, y, width, height);
		//a tile in a colour that is already placed is merged with the earlier one
		if (entries.get(c) != null)
			image.mergeWith((TilePlacement) entries.get(c));
		entries.put(c, image);
		Rectangle bound = image.bounds;
		if (bounds == null)
			bounds = bound;
		else
			bounds = bounds.union(bound);

		// Only the size of `bounds` is stored in `cols` and `rows`; its origin may be non-zero,
		// and the merge offsets tiles by it.
		this.cols = bounds.width;
		this.rows = bounds.height;
	}
	protected BaseImage createEmpty() {
		// Returns this same instance, not a copy.
		return this;
	}
	public int getImageType() {
		return TYPE_PALETTE;
	}
	public Iterator entryIterator() {
		return new EntryIterator();
	}
	protected BaseImage createMergedImage() throws IOException {
		int size = entries.size();
		Object[] keys = entries.keySet().toArray();
		//largest scale needed by any tile
		double scalex = 1.0;
		double scaley = 1.0;
		for (int j = 0; j < size; j++) {
			TilePlacement image = (TilePlacement) entries.get(keys[j]);
			double sx = (double) image.tile.getCols() / (double) image.bounds.width;
			double sy = (double) image.tile.getRows() / (double) image.bounds.height;
			if (sx > scalex)
				scalex = sx;
			if (sy > scaley)
				scaley = sy;

		}
		int step = 3;
		int col = 0;
		int row = 0;
		boolean scale = (scaley > 1.0 || scalex > 1.0);
		if (scale) {
			// Rounded to the nearest pixel: bounds of 100x50 at scale 2.0 give 200x100.
			col = (int) (bounds.width * scalex + 0.5);
			row = (int) (bounds.height * scaley + 0.5);
		} else {
			col = bounds.width;
			row = bounds.height;
		}
		// One 3-byte RGB entry per colour plus the white entry 0.
		byte[] palette = new byte[size * step + step];
		int offset = 0;
		//create palette,the 0 value is always white
		palette[offset++] = (byte) 0xff;
		palette[offset++] = (byte) 0xff;
		palette[offset++] = (byte) 0xff;
		//Add image datas
		byte[] data = new byte[col * row];
		for (int i = 0; i < size; i++) {
			Object key = keys[i];
			RgbColor color = (RgbColor) key;
			palette[offset++] = (byte) (0xff & color.getRed());
			palette[offset++] = (byte) (0xff & color.getGreen());
			palette[offset++] = (byte) (0xff & color.getBlue());
			try {
				TilePlacement entry = ((TilePlacement) entries.get(color));
				InvertibleImage mask = entry.tile;
				if (scale)
					mask = (InvertibleImage) mask.resize((int) (entry.bounds.width * scalex + 0.5), (int) (entry.bounds.height * scaley + 0.5));
				byte[] buffer = mask.getDecodedData();
				// Position relative to the bounds origin, scaled the same way as the sizes.
				int x = entry.bounds.x - bounds.x;
				int y = entry.bounds.y - bounds.y;
				int w = mask.getCols();
				int h = mask.getRows();
				if (scale) {
					x = (int) (x * scalex + 0.5);
					y = (int) (y * scaley + 0.5);
				}
				BitReader2 reader = new BitReader2(w, h, 1, buffer);
				// The `i`-th colour uses palette index `i+1`, which the byte cast keeps distinct
				// for up to 255 colours.
				int startIndex = (1 + i);
				for (int eh = 0; eh < h; eh++) {
					int row2 = ((y + eh) * col) + x;
					for (int ew = 0; ew < w; ew++) {
						if (reader.readBits() != 0) { //any set bit takes this palette index
							try {
								data[row2 + ew] = (byte) startIndex;
							} catch (IndexOutOfBoundsException	e) {
								break;
							
							}

						}
					}
				}
			} catch (Exception e) {
				// Any failure while placing a tile is rethrown as a decompression error.
				throw new SelverixRuntimeException(e, new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(e)));
			}

		}
		IndexedImage image = new IndexedImage(col, row, 8, data);
		image.setPalette(new ColorPalette(palette));

		return image;
	}
	public void saveIntoParm(ParmHandler handler) throws ParmException {
		// The merged indexed image is saved, and then its type is set to composite RGB, which
		// requires the handler to be an `ImageParm`.
		super.saveIntoParm(handler);
		((ImageParm) handler).setImageType(ImageTypeEnum.COMPOSITE_RGB);

	}
	/**
	 * Walks the colour keys and yields a `PaletteEntry` per colour in the map's order; `remove`
	 * does nothing.
	 */
	protected class EntryIterator implements Iterator {
		Iterator keyIterator = null;
		public EntryIterator() {
			keyIterator = entries.keySet().iterator();
		}
		public boolean hasNext() {
			return keyIterator.hasNext();
		}

		public Object next() {
			Object key = keyIterator.next();
			TilePlacement entry = (TilePlacement) entries.get(key);
			return new PaletteEntry((RgbColor) key, entry.tile, entry.bounds);
		}
		public void remove() {
		}
	}
	protected class TilePlacement {
		/**Location of this tile.*/
		Rectangle bounds;
		/**The source InvertibleImage*/
		InvertibleImage tile;
		/**Construct new TilePlacement.*/
		protected TilePlacement(InvertibleImage tile, int x, int y, int width, int height) {
			bounds = new Rectangle(x, y, width, height);
			this.tile = tile;
		}
		/**Merges this tile with other tile, cause bytes copy.*/
		protected void mergeWith(TilePlacement other) {
			// The two tiles are drawn into a fresh raster the size of their union, `other` first
			// and then this one, each at its offset from the union origin. For this at (10,0) 5x5
			// and other at (0,0) 5x5, the union is (0,0) 15x5 and this tile lands at offset 10.
			Rectangle union = this.bounds.union(other.bounds);
			BitRaster raster = new BitRaster(union.width, union.height, "temp");
			raster.copyFromRegion(other.tile.getRaster(), other.bounds.x - union.x, other.bounds.y - union.y, 0, 0, other.bounds.width, other.bounds.height, null, null);
			raster.copyFromRegion(this.tile.getRaster(), this.bounds.x - union.x, this.bounds.y - union.y, 0, 0, this.bounds.width, this.bounds.height, null, null);
			byte[] byteRaster = raster.toByteArray(Bitmap.DEFAULT_FORMAT);
			//the merged tile is a new image, so that the image added is left as it was
			tile = (InvertibleImage) tile.createEmpty();
			bounds = union;
			tile.setCols(union.width);
			tile.setRows(union.height);
			tile.setData(byteRaster);
		}
	}
	/**
	 * Read-only view of one colour; `image` and `bounds` are the placement's own objects, not
	 * copies.
	 */
	public class PaletteEntry {
		public final RgbColor color;
		public final BaseImage image;
		public final Rectangle bounds;
		protected PaletteEntry(RgbColor color, BaseImage image, Rectangle bounds) {
			this.color = color;
			this.image = image;
			this.bounds = bounds;
		}
	}
}
