/*
 * Holds an image as separate channel images in RGB or CMYK mode and merges them on demand through
 * the subclass's `createMergedImage`. The merged result sits behind a soft reference:
 * `resolveImage` returns it, or builds and caches it again after the garbage collector has cleared
 * it. Gray, one-bit, RGB and resize conversions, as well as saving, all go through `resolveImage`,
 * so they act on the merged image. Rotation, cropping and compressor setup act on each channel
 * instead. `channelMode` decides which concrete composite `createRotated` builds.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.StreamDecoder;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.d2e.util.image.xml.ImageParmHandler;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public abstract class ChannelImage extends BaseImage {
	/**
	 * One image per channel, sized by the four-argument constructor; the no-argument constructor
	 * leaves it unassigned.
	 */
	BaseImage[] channels;
	/**
	 * Soft reference to the merged image; null until the first `resolveImage` and again after
	 * `cropTo`.
	 */
	private SoftReference cachedImage;
	/**
	 * Channels of an RGB image.
	 */
	public static final int MODE_RGB = 0;
	/**
	 * Channels of a CMYK image.
	 */
	public static final int MODE_CMYK = 1;
	int channelMode = MODE_RGB;
	protected ChannelImage() {
		super();
	}

	protected ChannelImage(int cols, int rows, int length, int mode) {
		super(cols, rows, 0, null);
		channelMode = mode;
		// Slots start empty; the loops over `channels` dereference every slot, so each must be
		// filled through `setChannel` before merging, rotating, cropping or hashing.
		channels = new BaseImage[length];
	}
	/**
	 * Stores the channel image at the given index.
	 * @param index index of the channel
	 * @param channel the channel image
	 */
	public void setChannel(int index, BaseImage channel) {
		channels[index] = channel;
	}
	public BaseImage getChannel(int index) {
		return channels[index];
	}
	/**
	 * Returns the merged image. It is held by a soft reference and built
	 * again when it has been collected.
	 * @return the merged image
	 * @throws SelverixRuntimeException if it could not be built
	 */
	protected final synchronized BaseImage resolveImage() {
		// Runs under the instance lock, so concurrent callers see one check-then-build sequence
		// rather than each merging the channels.
		BaseImage rgb = getCachedImage();
		if (rgb == null) {
			try {
				rgb = createMergedImage();
				cacheImage(rgb);
			} catch (IOException e) {
				// `createMergedImage` declares `IOException`; it is rethrown unchecked with the
				// root cause's description.
				throw new SelverixRuntimeException(e, new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(e)));
			}
		}
		return rgb;
	}

	public final BaseImage getImage() {
		return resolveImage();
	}
	protected abstract BaseImage createMergedImage() throws IOException;
	public void saveIntoParm(ParmHandler writer) throws ParmException {
		// saves the merged image, which restores as an image of its own type
		resolveImage().saveIntoParm(writer);
	}
	protected final BaseImage convertToGray() {
		BaseImage img = resolveImage();
		if (img == null)
			return null;
		BaseImage im2 = img.convertToGray();
		return im2;
	}
	protected final BaseImage convertToOneBit() {
		BaseImage img = resolveImage();
		if (img == null)
			return null;
		BaseImage im2 = img.convertToOneBit();
		return im2;

	}
	protected final BaseImage convertToRgb() {
		BaseImage img = resolveImage();
		if (img == null)
			return null;
		BaseImage im2 = img.convertToRgb();
		// The mask of the composite is set on the converted image, because a merged RGB composite
		// is built without one.
		im2.setMask(this.getMask());
		return im2;

	}
	//not supported for channel images
	protected final BaseImage convertToCmyk() {
		return null;
	}
	public abstract int getImageType();
	/**
	 * For 90 or 270 degrees the width and height swap, so a 100x50 composite becomes 50x100. Each
	 * channel is rotated on its own into a new composite of the same mode. If any channel returns
	 * null, the whole result is null.
	 */
	protected final BaseImage createRotated(int angle) {
		int cols = this.cols;
		int rows = this.rows;
		ChannelImage rgb = null;
		if (angle == 90 || angle == 270) {
			cols = this.rows;

			rows = this.cols;
		}
		if (channelMode == MODE_RGB)
			rgb = new RgbChannelImage(cols, rows, channels.length);
		else
			rgb = new CmykChannelImage(cols, rows, channels.length);
		for (int i = 0; i < channels.length; i++) {
			BaseImage rgb2 = channels[i].createRotated(angle);
			if (rgb2 != null)
				rgb.setChannel(i, rgb2);
			else
				return null;
		}
		return rgb;
	}
	protected final void cropTo(int x, int y, int width, int height) {
		for (int i = 0; i < channels.length; i++)
			channels[i].cropTo(x, y, width, height);
		// The channels changed, so the merged image is dropped and rebuilt from the cropped
		// channels on the next `resolveImage`.
		cachedImage = null;
	}
	protected final BaseImage createResized(int width, int height) {
		BaseImage img = resolveImage();
		if (img == null)
			return this;
		return img.resize(width, height);
	}
	public void addCompressor(StreamDecoder comp) {
		// The decoder is kept here and also handed to every channel.
		this.compressors = comp;
		for (int i = 0; i < channels.length; i++) {
			channels[i].addCompressor(comp);
		}
	}
	public static Object fromParm(ParmHandler parmReader) {
		CmykChannelImage channelImage = new CmykChannelImage();
		ImageParmHandler reader = (ImageParmHandler) parmReader;
		return channelImage;
	}
	public BufferedImage toBufferedImage() throws IOException {
		return null;

	}
	public BufferedImage renderAt(int type) throws IOException {
		return null;
	}
	protected BaseImage createFlipped(int direction) throws IOException {

		// Flipping goes through RGB conversion, so a flipped CMYK composite comes back as an RGB
		// image.
		return this.convertToRgb().createFlipped(direction);
	}
	public boolean equals(Object img) {
		boolean equal = false;
		if (img instanceof ChannelImage) {
			ChannelImage img2 = (ChannelImage) img;
			// Two composites count as equal only when their `hashCode` values match, and then the
			// channel MD5 digests are compared.
			if (img2.hashCode() == hashCode()) {
				for (int i = 0; i < channels.length; i++) {
					equal = Arrays.equals(channels[i].getMd5(), img2.channels[i].getMd5());
				}
			}
		}
		return equal;
	}
	public byte[] getMd5() {
		// Computed once and cached in `md5Digest` as the MD5 of the channel digests fed in channel
		// order. If MD5 is unavailable the exception is swallowed and null is returned.
		if (md5Digest == null) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				for (int i = 0; i < channels.length; i++) {
					digest.update(channels[i].getMd5());
				}
				md5Digest = digest.digest();
			} catch (NoSuchAlgorithmException e) {
			}
		}
		return md5Digest;
	}
	private final BaseImage getCachedImage() {
		BaseImage img = null;
		if (cachedImage != null) {
			// `get` returns null once the referent has been collected, which makes `resolveImage`
			// merge again.
			img = (BaseImage) cachedImage.get();
		}
		return img;
	}
	final void cacheImage(BaseImage image) {
		this.cachedImage = new SoftReference(image);
	}
}
