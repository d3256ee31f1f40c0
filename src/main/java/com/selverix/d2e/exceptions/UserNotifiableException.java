package com.selverix.d2e.exceptions;

import com.selverix.d2e.mail.messages.Message;
import com.selverix.d2e.mail.messages.locale.MessageLocalizer;
import com.selverix.framework.util.message.BaseMessage;

/**
 * This type of exception indicates to the code which deals with
 *  messages of what user to notify about related problem.
 *  These message have precise text to be logged and displayed, 
 *  and has message ID, which is needed by internal core logic.
 */
public class UserNotifiableException extends Exception
{
	private Message     m_message;
	private BaseMessage m_fwMessage;

	public UserNotifiableException (final Message    msg)
	{
		// With no framework message, the exception text is the brief localized form of msg.
		this (msg, null);
	}//public UserNotifiableException(final Message    msg)

	public UserNotifiableException (final Message      msg
	                               ,final BaseMessage  fmsg
	                               )
	{
		// Must be static because it runs inside the super call, before the fields are assigned.
		// The text comes from fmsg when one is given, otherwise from the brief localized form of
		// msg.
		super (resolveMessageString (msg, fmsg));

		m_message   = msg;
		m_fwMessage = fmsg;
	}//public UserNotifiableException(final Message    msg, final BaseMessage  fmsg)


	public Message getUserMessage ()
	{
		return m_message;
	}//public Message getUserMessage()

	public BaseMessage getFwMessage ()
	{
		return m_fwMessage;
	}//public BaseMessage getFwMessage()

	private static String resolveMessageString (final Message     msg
	                                           ,final BaseMessage fmsg
	                                           )
	{
		return fmsg != null ?
		        fmsg.formatLocalizedMessage() :
		        MessageLocalizer.getInstance().formatBriefMessage(msg);
	}//private static String resolveMessageString(final Message msg, final BaseMessage fmsg)
}//public class UserNotifiableException extends Exception
