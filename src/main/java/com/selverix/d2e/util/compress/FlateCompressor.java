/*
 * Deflate-compresses a byte array into the caller's stream, at the level taken from a
 * FlateCompressionParm, and names FlateDecompressor as its matching decoder.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.d2e.util.compress.parm.FlateCompressionParm;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 *  Compresses data with the deflate algorithm
 */
public class FlateCompressor extends StreamEncoder
{
	@Override
	public void encodeTo(byte[] data, OutputStream outStr, DataCompressionParm dcp) throws IOException
	{
		Deflater def = new Deflater();
		//the parm allows level 10, Deflater stops at 9
		def.setLevel(Math.min(((FlateCompressionParm)dcp).getLevel(), Deflater.BEST_COMPRESSION));
		DeflaterOutputStream dout = new DeflaterOutputStream(outStr, def);

		dout.write(data);
		// finish writes the remaining compressed bytes without closing outStr, so the caller still
		// owns that stream.
		dout.finish();
		// The Deflater was passed in rather than created by the stream, so its native memory must
		// be released here.
		def.end();
	}

	@Override
	public CompressionType getCompressionType()
	{
		return ImageCompressor.FLATE_COMPRESSION;
	}

	@Override
	public StreamDecoder getDecoder()
	{
		return new FlateDecompressor();
	}

}
