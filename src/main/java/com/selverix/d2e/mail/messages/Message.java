package com.selverix.d2e.mail.messages;

import com.selverix.d2e.mail.messages.locale.MessageLocalizer;

/**
 * A D2E message: a message ID and its arguments (not the localized text).
 */
public class Message
{
	private final MessageID m_messageID;
	private final Object[]  m_args;

	public Message (final MessageID id, final Object... args)
	{
		m_messageID = id;
		m_args      = args == null ? new Object[0] : args;
	}

	public MessageID getMessageID ()
	{
		return m_messageID;
	}

	public Object[] getObjectArray ()
	{
		return m_args;
	}

	/**
	 * The ID and the brief localized text.
	 */
	public String toString ()
	{
		return m_messageID + ": " + MessageLocalizer.getInstance ().formatBriefMessage (this);
	}
}
