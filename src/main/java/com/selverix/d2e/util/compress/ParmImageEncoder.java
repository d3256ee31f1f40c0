package com.selverix.d2e.util.compress;

import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.bmp.util.image.BaseImage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses D2eImage data with encoding algorithms
 *
 */
public abstract class ParmImageEncoder extends StreamEncoder
{
	CompressionType compressionType;

	/**
	 * Encoding is skipped only when the image's single compressor already has this compression
	 * type, so already compressed data is not compressed twice. With no compressors, or with
	 * several, the image is always encoded.
	 */
	public void encode(BaseImage image, DataCompressionParm parm) throws IOException
	{
		StreamDecoder[] cs = image.getCompressors();
		//does the image already have this compressor in it
		if((cs!=null) && (cs.length ==  1))
		{
			if(cs[0].getCompressionType() == getCompressionType())
			{
				return;
			}
		}
		//okay do compress
		encodeImage(image, parm);
	}

	protected abstract void encodeImage(BaseImage image, DataCompressionParm parm) throws IOException;

	//forbid this method, non parameterized encoding not allowed
	@Override
	public final void encodeTo(byte[] data, OutputStream outStr, DataCompressionParm dcp) throws IOException
	{
		// Subclasses work on whole images through encodeImage, so this final override makes the
		// byte array entry point fail on every call.
		throw new IOException("Do not call this method directly; use " +
			"encode(D2eImage, DataEncoderParm) in stead.");
	}

	public abstract boolean accepts(BaseImage image);

}
