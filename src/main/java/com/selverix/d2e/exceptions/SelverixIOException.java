package com.selverix.d2e.exceptions;

/**
 * An I/O failure while reading or writing an image.
 */
public class SelverixIOException extends SelverixException
{
	public SelverixIOException (final Throwable cause)
	{
		super (cause);
	}

	public SelverixIOException (final Throwable cause
	                           ,final String    msg
	                           )
	{
		super (cause, msg);
	}
}
