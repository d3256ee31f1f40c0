/*
 * Holds the TIFF writer's output settings, each with a default used until its setter is called.
 */
package com.selverix.d2e.util.image.tiff;

/**
 * The settings of a TiffWriter: bit fill order, compression and resolution.
 */
public class TiffWriterParm {
	private BitFillOrder bitFillOrder = BitFillOrder.LEFT_RIGHT;
	private Compress compress = Compress.GROUP4;
	/**
	 * Output resolution in dots per inch; 300 unless setFinalDpi is called.
	 */
	private int finalDpi = 300;

	public BitFillOrder getBitFillOrder() {
		return bitFillOrder;
	}

	public void setBitFillOrder(BitFillOrder bitFillOrder) {
		this.bitFillOrder = bitFillOrder;
	}

	public Compress getCompress() {
		return compress;
	}

	public void setCompress(Compress compress) {
		this.compress = compress;
	}

	public int getFinalDpi() {
		return finalDpi;
	}

	public void setFinalDpi(int finalDpi) {
		this.finalDpi = finalDpi;
	}
}
