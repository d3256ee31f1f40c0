/*
 * Five generic message IDs whose brief and verbose templates are both {0}, so their text is just
 * the first argument. For example, a Message of GENERIC_ERROR with argument "Disk full" formats as
 * "Disk full", and its toString gives "GENERIC_ERROR: Disk full".
 */
package com.selverix.d2e.mail.messages;

/**
 * The generic system messages; their one argument is the whole text.
 */
public class SystemMessageID extends MessageID
{
	public static final SystemMessageID GENERIC_INFO    = new SystemMessageID ("GENERIC_INFO",    1, MessageType.INFORMATION);
	public static final SystemMessageID GENERIC_WARNING = new SystemMessageID ("GENERIC_WARNING", 2, MessageType.WARNING);
	public static final SystemMessageID GENERIC_ERROR   = new SystemMessageID ("GENERIC_ERROR",   3, MessageType.ERROR);
	public static final SystemMessageID GENERIC_STATUS  = new SystemMessageID ("GENERIC_STATUS",  4, MessageType.SUCCESS_RESPONSE);
	public static final SystemMessageID GENERIC_HASH    = new SystemMessageID ("GENERIC_HASH",    5, MessageType.HASH);

	private SystemMessageID (final String id, final int number, final MessageType type)
	{
		super (id, number, type, "{0}", "{0}");
	}
}
