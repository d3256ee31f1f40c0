package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.d2e.util.compress.parm.DataFilterParm;
import com.selverix.d2e.util.compress.parm.FlateCompressionParm;
import com.selverix.d2e.util.compress.parm.PredictorEnum;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorType;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Decodes flate compressed data with java.util.zip.InflaterInputStream and
 * undoes the predictor configured in the parameters.
 */
public class FlateDecompressor extends StreamDecoder
{
	private static DebugContext log = Debug.getDC("com.selverix.d2e.util.compress.l");
	private static DebugContext decodeLog = 	Debug.getDC("com.selverix.d2e.util.compress.FlateDecoder.decode");

	/**
	 * Default predictor (PNG None).
	 */
	public static final int DEFAULT_PREDICTOR = 10;

	/**
	 * default empty constructor.
	 */
	public FlateDecompressor()
	{
		// With no parm the decoder only inflates, and decodeTo writes the bytes straight to the
		// caller's stream.
		super();
	}

	/**
	 * decodes a stream with the default predictor and one color.
	 *
	 * @param columns - columns of the image
	 */
	public FlateDecompressor(int columns)
	{
		// Each setter creates the FlateCompressionParm and its DataFilterParm if they are missing,
		// so the setters can be called in any order.
		setColumns(columns);
		setPredictor(DEFAULT_PREDICTOR);
		setColors(1);
	}

	/**
	 * decodes stream with the given predictor and one color
	 *
	 * @param columns Columns of the image
	 * @param predictor Type of the predictor filter
	 */
	public FlateDecompressor(int columns, int predictor)
	{
		setColumns(columns);
		setPredictor(predictor);
		setColors(1);
	}

	/**
	 * decodes stream with the given predictor and colors
	 *
	 * @param columns Columns of the image
	 * @param predictor Predictor type used for encoding
	 * @param colors Number of samples per pixel
	 */
	public FlateDecompressor(int columns, int predictor, int colors)
	{
		setColumns(columns);
		setPredictor(predictor);
		setColors(colors);
	}

	/* (non-Javadoc)
	 * @see com.selverix.d2e.util.compress.StreamDecoder#decodeTo(byte[], java.io.OutputStream)
	 */
	@Override
	public void decodeTo(byte[] buffer,	OutputStream responseOut) throws IOException
	{
		DebugContext decodeLog = FlateDecompressor.decodeLog;

		InflaterInputStream cemInput =
			new InflaterInputStream(new ByteArrayInputStream(buffer));

		ByteArrayOutputStream buffOut=null;
		// Without parm the inflated bytes go straight to responseOut. With parm they are collected
		// first, because the predictor needs whole rows.
		OutputStream decodeOut = responseOut;
		//i/o buffer for our decodes
		byte[] byteBuffer = new byte[4096];
		int readCount;
		//with parameters the inflated data is buffered for the predictor
		if(parm!=null)
		{
			buffOut = new ByteArrayOutputStream();
			decodeOut = buffOut;
		}

		// InflaterInputStream.available() returns 0 once the end of the compressed data is
		// reached, which ends the loop.
		try{
			//inflater has more elements
			while((cemInput.available()==1))
			{
				//read 4096 bytes into buffer, get count of bytes
				readCount = cemInput.read(byteBuffer);
				//end of data reached
				if(readCount ==  -1)
				{
					//break out of while() block
					break;
				}
				else
				{
					//write out readCounts of the byteBuffer
					decodeOut.write(byteBuffer, 0, readCount);
				}
			}
		}
		catch(Exception localException)
		{
			decodeLog.exception(localException);
			// The caught Exception can be rethrown under the IOException clause because the try
			// body throws only IOException or unchecked exceptions.
			throw localException;
		}

		decodeOut.flush();
		if(parm ==  null)
		{
			return;
		}

		//get PredictorFilter and decode
		DataFilterParm dfp =
			 ((FlateCompressionParm)parm).getFilter();
		//retrieve the type of predictor encoding to be used
		PredictorEnum predictor = dfp.getPredictor();
		byte[] bbuf = buffOut.toByteArray();
		//convert stream

		if(predictor == PredictorEnum.TIFFHORIZ)
		{
			// The TIFF horizontal predictor has no per-row type byte; the predictorPresent flag
			// decides how the rows are laid out.
			bbuf = PredictorFilter.decodeTiffPredictor(bbuf,	dfp);
		}
		else if (predictor == PredictorEnum.ADAPTIVE)
		{
			// Adaptive data carries its own filter type byte on each row.
			bbuf = PredictorFilter.decodePngPredictors(bbuf, dfp);
		}
		//PNG predictors (10 to 15) put a filter type byte in front of each row
		else if(predictor != PredictorEnum.NONE && predictor != PredictorEnum.TIFFNONE)
		{
			try{
				// Setting the flag makes the rows count as columns plus one bytes. A ParmException
				// is ignored, and the earlier flag stays in place.
				dfp.setPredictorPresent(true);
			}
			catch(ParmException e){ }
			bbuf = PredictorFilter.decodePngPredictors(bbuf, dfp);
		}
		//write out image data
		responseOut.write(bbuf);
	}

	/* (non-Javadoc)
	 * @see com.selverix.d2e.util.compress.StreamDecoder#getImageCompressor()
	 */
	@Override
	public ImageCompressor getImageCompressor()
	{
		// This decoder has no paired ImageCompressor, so callers get null.
		return null;
	}

	/**
     * gets the compression type of this flate compressor
     */
	@Override
	public CompressionType getCompressionType()
	{
		return ImageCompressor.FLATE_COMPRESSION;
	}

	/**
	 * inserts the number of columns (width of image)
	 *
	 * @param columns Columns of this image
	 */
	public void setColumns(int columns)
	{
		//set columns
		if(parm == null)
		{
			parm = new FlateCompressionParm();
		}

		DataFilterParm dfp =
			 ((FlateCompressionParm)parm).getFilter();
		if(dfp ==null)
		{
			dfp = new DataFilterParm();
			((FlateCompressionParm)parm).setFilter(dfp);
		}
		try{
			// An invalid value is dropped silently, and the previous column count stays in place.
			dfp.setColumns(columns);
		}
		catch(ParmException e){ }
	}

	/** sets number of colors that each data predictor element represents */
	public void setColors(int colors)
	{
		//set colors
		if(parm == null)
		{
			parm = new FlateCompressionParm();
		}

		DataFilterParm dfp =
			 ((FlateCompressionParm)parm).getFilter();
		if(dfp ==null)
		{
			dfp = new DataFilterParm();
			((FlateCompressionParm)parm).setFilter(dfp);
		}
		try{
			dfp.setColors(colors);
		}
		catch(ParmException e){}
	}

	private void setPredictor(int predictor)
	{
		//set predictor used for decoding stream
		if(parm == null)
		{
			parm = new FlateCompressionParm();
		}

		DataFilterParm dfp =
			 ((FlateCompressionParm)parm).getFilter();
		if(dfp ==null)
		{
			dfp = new DataFilterParm();
			((FlateCompressionParm)parm).setFilter(dfp);
		}
		try{
			// Only codes 1, 2 and 10 to 15 are mapped, so any other code leaves the predictor
			// unchanged. Code 10 is DEFAULT_PREDICTOR and maps to PNGNONE. Codes 12 and 15 also
			// set predictorPresent here, and the other PNG codes get it in decodeTo.
			switch(predictor)
			{
				case 1:	{
						dfp.setPredictor(PredictorEnum.TIFFNONE);
						break;
					}
				case 2:	{
						dfp.setPredictor(PredictorEnum.TIFFHORIZ);
						break;
					}
				case 10: {
						dfp.setPredictor(PredictorEnum.PNGNONE);
						break;
					}
				case 11: {
						dfp.setPredictor(PredictorEnum.PNGSUB);
						break;
					}
				case 12: {
						dfp.setPredictor(PredictorEnum.PNGUP);
						dfp.setPredictorPresent(true);
						break;
					}
				case 13: {
						dfp.setPredictor(PredictorEnum.PNGAVG);
						break;
					}
				case 14: {
						dfp.setPredictor(PredictorEnum.PNGPAETH);
						break;
					}
				case 15: {
						dfp.setPredictor(PredictorEnum.PNGOPT);
						dfp.setPredictorPresent(true);
						break;
					}
			}
		}
		catch(ParmException e){}
	}

	@Override
	public void saveIntoParm(ParmHandler parmHandler)
		throws ParmException
	{
		((CompressorParm)parmHandler).setCompressorType(CompressorType.FLATE);
		// Without parm only the compressor type is stored, and createFromParm then builds a
		// decoder that only inflates.
		if(parm != null)
		{
			((CompressorParm)parmHandler).setOptions(parm);
		}
	}

	/**
	 * creates a decoder from a CompressorParm, with its Flate options if any
	 *
	 * @param parmHandler the CompressorParm to create the decoder from
	 * @return the FlateDecompressor
	 */
	public static Object createFromParm(ParmHandler parmHandler)
	{
		FlateDecompressor decoder = new FlateDecompressor();
		DataCompressionParm options = ((CompressorParmHandler)parmHandler).getOptions();
		// Options of any other type are ignored, which gives a decoder that only inflates.
		if(options instanceof FlateCompressionParm)
		{
			decoder.setParm(options);
		}
		return decoder;
	}

}
