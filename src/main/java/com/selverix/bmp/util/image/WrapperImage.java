/*
 * Pairs an InvertibleImage with a tint colour and hands almost all image work to that source. This
 * includes decoders, conversions, resizing, rotation, flipping, cropping and rendering. The
 * wrapper holds no pixel data of its own: only its dimensions and component count come from the
 * source. The tint is stored, returned and cloned, and nothing else in this class reads it.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.log.LogMessageHandler;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.StreamDecoder;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class WrapperImage extends BaseImage
{
	private RgbColor tint = null;
	private InvertibleImage source = null;
	private InvertibleImage cachedSource = null;

	public WrapperImage(InvertibleImage source, RgbColor tint)
	{
		// The source must not be null, since its dimensions are read here. The wrapper's own data
		// is null.
		super(source.cols, source.rows, 1, null);
		this.tint = tint;
		this.source = source;
	}

	/***************************************************************************
	 * setLogHandler - initializes the log handler with which to log events and object states.
	 * 
	 * @param lh
	 ***************************************************************************/
	public void setLogHandler(LogMessageHandler lh)
	{
		super.setLogHandler(lh);
		// The handler is passed to the source as well, so events from the delegated work go to the
		// same log.
		source.setLogHandler(lh);
	}

	public Exception getDecodeException()
	{
		// The wrapper's own decode error wins, and the source's error is returned only when the
		// wrapper has none.
		if ( decodeException == null )
			return source.getDecodeException();
		else
			return decodeException;
	}

	public RgbColor getTint()
	{
		return tint;
	}

	public void addCompressor(StreamDecoder d)
	{
		// Decoders go to the source, because the source holds the data they decode.
		source.addCompressor(d);
	}

	public int getImageType()
	{
		return TYPE_WRAPPER;
	}

	protected BaseImage convertToOneBit()
	{
		return source.convertToOneBit();
	}

	protected BaseImage convertToGray()
	{
		return source.convertToGray();
	}

	protected final BaseImage convertToRgb()
	{
		return source.convertToRgb();
	}
	
	protected final BaseImage convertToCmyk() { return null; }

	protected final BaseImage createResized(int newCols, int newRows)
	{
		return source.createResized(newCols, newRows);
	}

	protected final BaseImage createRotated(int angle)
	{
		return source.createRotated(angle);
	}

	protected void cropTo(int x, int y, int width, int height)
	{
		try
		{
			// The source's public crop is used here, and its IOException is rethrown unchecked
			// with the root cause's description.
			source.crop(x, y, width, height);
		}
		catch (IOException e)
		{
			throw new SelverixRuntimeException(e, new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(e)));
		}
	}

	public final BufferedImage toBufferedImage() throws IOException
	{
		return source.toBufferedImage();
	}

	public final BufferedImage renderAt(int type) throws IOException
	{
		return source.renderAt(type);
	}

	protected final BaseImage createFlipped(int direction) throws IOException
	{
		return source.createFlipped(direction);
	}

	protected final BaseImage createEmpty()
	{
		InvertibleImage clonedSource = null;
		if ( source != null )
		{
			// The source is copied through its own createEmpty, and the tint is cloned, so the new
			// wrapper does not share the tint object with this one.
			clonedSource = (InvertibleImage)source.createEmpty();
		}
		RgbColor cloneTint = null;
		if ( tint != null )
		{
			cloneTint = (RgbColor) tint.clone();
		}
		return new WrapperImage(clonedSource, cloneTint);
	}

	/*************************************************************************
	 * getSource - return the one-bit contained inside.
	 * @return InvertibleImage
	 ************************************************************************/
	public InvertibleImage getSource()
	{
		return source;
	}
	
	public StreamDecoder getFirstCompressor()
	{
		// With no source, there is no first decoder to report.
		if ( source != null )
			return source.getFirstCompressor();
		else
			return null;
	}
	
	public String getSourceName()
	{
		// With no source, the wrapper's own source name is used.
		if ( source != null )
			return source.getSourceName();
		else
			return this.sourceName;
	}
}
