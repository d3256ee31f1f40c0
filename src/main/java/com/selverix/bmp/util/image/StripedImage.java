/*
 * Assembles one image from tiles or blank rows added one at a time with their positions. While
 * tiles arrive it tracks the overall size and whether the layout is single-row stripes or wider,
 * taller tiles. The first request for data packs everything into one raw buffer at the first
 * tile's bit depth, stores it, and marks the image finished. After that, tiles are ignored and
 * data comes from the base class. `buildImage` wraps the buffer in a concrete image matching the
 * first tile's type. Rotation, rendering, resizing and conversions all work on that built image.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.compress.RunLengthCompressor;
import com.selverix.d2e.util.compress.StreamDecoder;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class StripedImage extends BaseImage {
	private int defaultType = TYPE_STRIPED;
	// image type of the first tile, -1 until a tile has been added
	private int sourceType = -1;
	/**
	 * Once true, `addTile` ignores new tiles and `buildRawData` returns the stored data.
	 */
	private boolean finished = false;
	/**
	 * `points` and `tiles` are parallel lists: the point at each index belongs to the tile at the
	 * same index.
	 */
	ArrayList points;
	ArrayList tiles;
	// true while every tile starts at x == 0
	private boolean stripeMode = true;
	/**
	 * Set when a tile widens the image or holds more than one row; this chooses between
	 * `copyStripe` and `copyTile`.
	 */
	private boolean tiled = false;
	private ColorPalette palette = null;
	public StripedImage() {
		super(0, 0, 0, null);
		points = new ArrayList();
		tiles = new ArrayList();
	}
	/**
	 * Adds a tile at the given point; a null tile stands for a blank row.
	 */
	public void addTile(BaseImage tile, Point p) {
		// Tiles added after the data has been built are dropped.
		if(finished) return;
		if (tile != null) {
			layoutTile(tile, p);
		} else {
			// A null tile adds one row; its point still records which row it fills.
			rows ++;
		}
		points.add(p);
		tiles.add(tile);
	}
	/**
	 * Grows this image so that it holds the tile at the given point.
	 */
	private final void layoutTile(BaseImage tile, Point p) {
		//a tile that does not start at x == 0 ends the stripe mode
		if (stripeMode && p.x != 0)
			stripeMode = false;
		//the initial size is 0,0, so this is the first tile
		if (cols == 0)
			cols = tile.getCols();
		else if (p.x == cols) { //the tile is placed right of the current width
			// A tile starting right at the current width extends it: cols 100 plus a 50-wide tile
			// at x=100 gives 150.
			cols += tile.getCols();
			tiled = true;
		} else if (p.x > cols) {
			// A gap also counts: cols 100 with a 50-wide tile at x=120 gives 100+20+50 = 170.
			cols += (p.x - cols + tile.getCols());
			tiled = true;
		}

		// A zero-row tile is counted as one row.
		if (tile.getRows() == 0)
			tile.setRows(1);
		else if (tile.getRows() > 1)
			tiled = true;

		if (p.y >= 0)
			rows = Math.max((p.y + tile.getRows()), rows);
		//a negative y moves all earlier points down
		else if (p.y < 0) {
			// For rows=10 and a 2-row tile at y=-3, rows becomes max(5, 13) = 13. Every earlier
			// point moves down by 3, and this point, not yet in the list, is set to y=0.
			rows = Math.max((-p.y + tile.getRows()), -p.y + rows);
			for (Iterator i = points.iterator(); i.hasNext();) {
				Point a = (Point) i.next();
				a.y = a.y + -p.y;
			}
			p.y = 0;

		}

		// Only the first tile sets the bit depth, component count, source type and palette; later
		// tiles are not checked against them.
		if (sourceType == -1) {
			this.bpc = tile.getBpc();
			this.components = tile.getComponents();
			sourceType = tile.getImageType();
			if (tile instanceof IndexedImage)
				palette = ((IndexedImage) tile).getPalette();
		}
	}
	protected byte[] decodeData() {
		try {
			return buildRawData();
		} catch (Exception e) {
			throw new SelverixRuntimeException(e, new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(e)));
		}
	}
	/**
	 * Rebuilds under the instance lock. On failure it only logs and returns whatever `data`
	 * already held.
	 */
	public final byte[] getData() {
		try {
			synchronized (this) {
				data = buildRawData();
			}
		} catch (Exception e) {
			logHandler.log("Error happened when tried to get Raw image data !this image may ignored !" + e.getLocalizedMessage());

		}
		return data;
	}
	private final byte[] buildRawData() throws Exception {

		if (finished)
			return super.decodeData();
		int size = 0;
		switch (this.getBpc()) {
		case 1:
			// Bytes per row. At 1 bit, cols=10 with one component gives 2 bytes; at 4 bits, cols=5
			// gives (5+1)/2 = 3; at 8 bits, the size is cols*components.
			size = ((cols + 7) / 8) * getComponents();
			break;
		case 4:
			size = (cols * getComponents() + 1) / 2;
			break;
		case 8:
			size = cols * getComponents();
			break;
		default:
			throw new IOException("Invalide image type. Bit/PerCompoent=" + this.getBpc());
		}
		// Zero-filled, so rows that no tile covers stay zero.
		byte[] buffer = new byte[size * rows];
		Iterator iter = points.iterator();
		Iterator t = tiles.iterator();
		byte[] prev = null;
		while (iter.hasNext()) {
			Point p = (Point) iter.next();
			Object img = t.next();
			if (img == null) {
				// A blank row repeats the last row kept by `copyTile`, or zeros if there is none
				// yet.
				int offset = p.y * size;
				if (prev == null) {
					//a blank row
					prev = new byte[size];

				}
				System.arraycopy(prev, 0, buffer, offset, prev.length);
			} else {
				BaseImage tile = (BaseImage) img;
				if (prev != null) {
					// Run-length decoders of the next tile get the previous row through
					// `setBuffer` before the tile is decoded.
					StreamDecoder[] sd = tile.getCompressors();
					if (sd != null && sd.length > 0)
						for (int i = 0; i < sd.length; i++)
							if (sd[i] instanceof RunLengthCompressor) {
								((RunLengthCompressor) sd[i]).setBuffer(prev);
							}
				}
				if (!tiled) {
					prev = copyTile(tile, p, buffer, size);
				} else if (stripeMode) {
					copyStripe(tile, p, buffer, size);
				} else {
					logHandler.log("tile image not supported yet, image ignored!");

				}
			}
		}
		// The tiles are released and the buffer becomes the image data, so this packing runs only
		// once.
		this.tiles.clear();
		replaceData(buffer);
		this.finished = true;
		return buffer;
	}

	/**
	 * Builds a concrete image of the source type from the collected tiles.
	 */
	public BaseImage buildImage() {
		BaseImage img = null;
		try {
			byte[] data = buildRawData();
			//build image according to the data
			switch (sourceType) {
			case TYPE_ONEBIT:
				img = new InvertibleImage(cols, rows, data, false);
				break;
			case TYPE_INDEXED:
				img = new IndexedImage(cols, rows, bpc, data);
				((IndexedImage) img).setPalette(palette);
				break;
			case TYPE_RGB:
				img = new RgbImage2(cols, rows, data);
				break;
			case TYPE_YCBCR:
				img = new YCbCrImage(cols, rows, data);
				break;
			case TYPE_CMYK:
				img = new CmykImage(cols, rows, data);
				break;
			case TYPE_GRAY:
				img = new GrayImage(cols, rows, data);
				break;
			default:
				break;
			}
			if (img != null) {
				img.setMask(this.getMask());
				img.setDitheringOptions(this.ditheringOptions);
			}
		} catch (Exception e) {
			logHandler.log("Exception happed during combined striped/tileded image, this combined image will be ignored" + e.getLocalizedMessage());
			img = null;
		}

		return img;
	}
	private final void copyStripe(BaseImage tile, Point point, byte[] output, int rowLen) throws Exception {
		byte[] pixel = tile.getDecodedData();
		for (int y = 0; y < tile.getRows(); y++) {
			// Tile row `y` goes to output row `point.y + y`, read at `y * rowLen`, which assumes
			// the tile's rows are `rowLen` bytes long.
			int offset = (point.y + y) * rowLen;
			int off = y * rowLen;
			if (output.length > offset) {
				// `rowLen` is trimmed to the space left in the output and then in the source;
				// because it is reassigned, a trim also holds for the tile's later rows.
				if ((offset + rowLen) >= output.length)
					rowLen = (output.length - offset);
				if (((pixel.length - off) <= rowLen))
					rowLen = (pixel.length - off);
				System.arraycopy(pixel, off, output, offset, rowLen);
			}
		}
	}
	private final byte[] copyTile(BaseImage tile, Point point, byte[] outd, int rowLen) throws Exception {
		byte[] data = tile.getDecodedData();
		// Only the tile's first row, up to `rowLen` bytes, is copied, into output row `point.y`.
		// It is skipped if that row would not fit.
		int off = point.y * rowLen;
		int l = Math.min(rowLen, data.length);
		// A `rowLen`-sized copy, zero-padded, that becomes `prev` for blank rows and run-length
		// decoders.
		byte[] prev = new byte[rowLen];
		System.arraycopy(data, 0, prev, 0, l);
		if (off < outd.length && (off + rowLen) <= outd.length)
			System.arraycopy(data, 0, outd, off, l);
		return prev;
	}
	private final void copyTileRows(BaseImage tile, Point point, byte[] output, int rowLen) throws Exception {
		int off = 0;
		byte[] data = tile.getDecodedData();
		int rl = 0, w = tile.getCols(), h = tile.getRows();
		off = point.y * rowLen;
		for (int y = 0; y < h; y++) {
			int noff = off + y * rowLen + rl;
			System.arraycopy(data, y * rl, output, noff, rl);
		}
	}
	public int getImageType() {
		// Always reports the striped type, whatever the source tiles were.
		return defaultType;
	}
	protected BaseImage createRotated(int angle) {
		return buildImage().createRotated(angle);
	}
	protected BaseImage createFlipped(int direction) throws IOException {
		return buildImage().createFlipped(direction);
	}
	protected void cropTo(int x, int y, int width, int height) {

	}
	public BufferedImage toBufferedImage() throws IOException {
		return buildImage().toBufferedImage();
	}
	public BufferedImage renderAt(int type) throws IOException {
		return buildImage().renderAt(type);
	}
	protected BaseImage createResized(int width, int height) {
		return buildImage().createResized(width, height);
	}
	protected BaseImage convertToRgb() {
		BaseImage rgb = null;
		BaseImage comp = buildImage();
		// When the built image already has the target class it is returned as is; otherwise it is
		// converted.
		if (comp instanceof RgbImage2) {
			rgb = comp;
		} else {
			rgb = comp.convertToRgb();
		}
		return rgb;
	}
	protected BaseImage convertToCmyk() {
		BaseImage converted = null;
		BaseImage comp = buildImage();
		if (comp instanceof CmykImage) {
			converted = comp;
		} else {
			converted = comp.convertToCmyk();
		}
		return converted;
	}
	protected BaseImage convertToOneBit() {
		BaseImage converted = null;
		BaseImage comp = buildImage();
		if (comp instanceof InvertibleImage) {
			converted = comp;
		} else {
			converted = comp.convertToOneBit();
		}
		return converted;
	}
	protected BaseImage convertToGray() {
		BaseImage converted = null;
		BaseImage comp = buildImage();
		if (comp instanceof GrayImage) {
			converted = comp;
		} else {
			converted = comp.convertToGray();
		}
		return converted;
	}
	protected BaseImage createEmpty() {
		return buildImage().createEmpty();
	}
}
