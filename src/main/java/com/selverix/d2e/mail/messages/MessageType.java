/*
 * Eight fixed message types, each with a number from 1 to 8 and a display name handed to
 * EnumerationValue. The class is final and the constructor is private, so these constants are the
 * only instances. MessageID.getType returns one of them.
 */
package com.selverix.d2e.mail.messages;

import com.selverix.d2e.util.EnumerationValue;

/**
 * Type of a D2E message ID.
 */
public final class MessageType extends EnumerationValue
{
	public static final MessageType ERROR            = new MessageType (1, "Error");
	public static final MessageType FAIL_RESPONSE    = new MessageType (2, "Fail response");
	public static final MessageType INFORMATION      = new MessageType (3, "Information");
	public static final MessageType REPORT           = new MessageType (4, "Report");
	public static final MessageType REQUEST          = new MessageType (5, "Request");
	public static final MessageType SUCCESS_RESPONSE = new MessageType (6, "Success response");
	public static final MessageType WARNING          = new MessageType (7, "Warning");
	public static final MessageType HASH             = new MessageType (8, "Hash");

	private MessageType (final int i, final String s)
	{
		super (i, s);
	}
}
