package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;

import java.io.OutputStream;

/**
 * This is a StreamDecoder that only is here to serve as a place-holder
 *  for compressors that we do not support.
 */

public class UnsupportedCompressor extends StreamDecoder {

	private final String notSupportedSuffix = " is not supported";

	String name;        //Stores the name of the compression scheme

	/**
	 * Constructor sets the name for error reporting
	 * @param name Stores the name of the compression scheme for error reporting.
	 */
	public UnsupportedCompressor(String name) {
		this.name = name;
	}        

	/**
	 * Throws an IOException
	 * @see com.selverix.d2e.util.compress.StreamDecoder#decodeTo(byte[], java.io.OutputStream).
	 */
	@Override
	public void decodeTo(byte[] in, OutputStream out) throws java.io.IOException {
		// Every decode fails. The message is the name followed by the suffix, e.g. "X is not
		// supported".
		throw new java.io.IOException(name + notSupportedSuffix);
	}
	
	
	/**
	 * Returns CompressionType.UNSUPPORTED.
	 * @see com.selverix.d2e.util.compress.StreamDecoder#getCompressionType()
	 */
	@Override
	public CompressionType getCompressionType() {
		return com.selverix.d2e.util.compress.ImageCompressor.UNSUPPORTED_COMPRESSION;
	}
	
	/**
	 * Returns a DummyCompressor
	 * @see com.selverix.d2e.util.compress.StreamDecoder#getImageCompressor()
	 */
	@Override
	public ImageCompressor getImageCompressor() {
		// Each call creates a new DummyCompressor carrying the same name.
		return new DummyCompressor(name);
	}
	
	/**
	 * Saves nothing, so the name is not kept in the parm.
	 */
	@Override
	public void saveIntoParm(ParmHandler parm) throws ParmException {
	}
}
