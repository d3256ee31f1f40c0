/*
 * A checked exception that carries a message, a cause, or both.
 */
package com.selverix.d2e.exceptions;

/**
 * The library's checked exception.
 */
public class SelverixException extends Exception
{
	public SelverixException (final String msg)
	{
		super (msg);
	}

	public SelverixException (final Throwable cause)
	{
		super (cause);
	}

	/**
	 * The cause comes first and the message second, which is the reverse of Exception's own
	 * (message, cause) order.
	 */
	public SelverixException (final Throwable cause
	                         ,final String    msg
	                         )
	{
		super (msg, cause);
	}
}
