/*
 * Turns a Message into text by running java.text.MessageFormat over its ID's brief or verbose
 * template with the message's arguments. getInstance returns one shared instance, created when the
 * class loads.
 */
package com.selverix.d2e.mail.messages.locale;

import com.selverix.d2e.mail.messages.Message;

import java.text.MessageFormat;

/**
 * Formats D2E messages: the message ID's template over the message arguments.
 */
public class MessageLocalizer
{
	private static final MessageLocalizer s_instance = new MessageLocalizer ();

	public static MessageLocalizer getInstance ()
	{
		return s_instance;
	}

	public String formatBriefMessage (final Message m)
	{
		return MessageFormat.format (m.getMessageID ().getBriefTemplate (), m.getObjectArray ());
	}

	public String formatVerboseMessage (final Message m)
	{
		return MessageFormat.format (m.getMessageID ().getVerboseTemplate (), m.getObjectArray ());
	}
}
