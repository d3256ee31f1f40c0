package com.selverix.d2e.exceptions;

import com.selverix.framework.util.message.BaseMessage;

/**
 * An unchecked failure described by a framework message; its text is the message's localized text.
 */
public class SelverixRuntimeException extends RuntimeException
{
	public SelverixRuntimeException (final Throwable   cause
	                                ,final BaseMessage msg
	                                )
	{
		super (msg.getLocalizedMessage (), cause);
	}
}
