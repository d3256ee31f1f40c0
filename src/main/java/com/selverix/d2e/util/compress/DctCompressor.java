/*
 * Encodes RGB and gray images with the DCT (JPEG) encoder in place. The image's data is replaced
 * by the encoded bytes, and a DctDecoder is recorded as its sole compressor.
 * ParmImageEncoder.encode reaches this class only when the image does not already carry a single
 * compressor of this type.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.exceptions.SelverixIOException;
import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.d2e.util.compress.parm.DctCompressionParm;
import com.selverix.bmp.util.image.BaseImage;
import com.selverix.bmp.util.image.JpegImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * compresses D2eImage data with DCT algorithms
 *
 */
public class DctCompressor  extends ParmImageEncoder
{
	//contains the quality of conversion
	float quality = 0.5f;
	
	/**
	 * One encoder instance is reused by every call, and setImageData and setQuality overwrite its
	 * state each time.
	 */
	JpegImage dctEncoder = new JpegImage();

	/**
	 * creates a default DctCompressor
	 */
	public DctCompressor()
	{
		super();
	}

	@Override
	protected void encodeImage(BaseImage image, DataCompressionParm parm) throws IOException
	{
		try
		{
			//only RGB and gray images are DCT encoded
			switch (image.getImageType())
			{
				case BaseImage.TYPE_RGB :
				case BaseImage.TYPE_GRAY :
				{
					dctEncoder.setImageData(image);
					// The parm must be a DctCompressionParm, otherwise this cast throws
					// ClassCastException.
					dctEncoder.setQuality(((DctCompressionParm)parm).getQualityAsFloat());
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					dctEncoder.writeStream(bos);
					image.setData(bos.toByteArray());
					// Clearing first leaves DctDecoder as the only compressor, which is what lets
					// encode skip this image next time.
					image.clearCompressors();
					image.addCompressor(new DctDecoder());
					break;
				}
				// Other image types pass through with their data and compressors untouched.
				default :
				{
					break;
				}
			}
		}
		catch (SelverixIOException xioe)
		{
			// Callers receive a plain IOException without the original exception attached.
			throw new IOException();
		}
	}

	@Override
	public boolean accepts(BaseImage image)
	{
		int imageType = image.getImageType();
		return (imageType == BaseImage.TYPE_RGB) || 
			(imageType == BaseImage.TYPE_GRAY);
	}

	@Override
	public CompressionType getCompressionType()
	{
		return ImageCompressor.DCTDECODE_COMPRESSION;
	}

	@Override
	public StreamDecoder getDecoder()
	{
		//by default return decoder to use in decoding stream
		return new DctDecoder();
	}
}
