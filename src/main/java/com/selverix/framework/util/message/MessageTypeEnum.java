/*
 * A fixed set of nine message types for filter entries: NONE is code 0 and ANY code 1, and codes 2
 * to 8 follow the severities in order from DEBUG to FATAL. Each severity type takes its label from
 * that Severity's name, so renaming a severity also renames the matching type here.
 */
package com.selverix.framework.util.message;

import com.selverix.d2e.util.EnumerationValue;

/**
 * Message type of a filter entry: none (entry not used), any, or one
 * severity (the label is the severity's name).
 */
public final class MessageTypeEnum extends EnumerationValue
{
	public static final MessageTypeEnum NONE        = new MessageTypeEnum (0, "None");
	public static final MessageTypeEnum ANY         = new MessageTypeEnum (1, "Any");
	/**
	 * These labels read the Severity constants, which do not refer back to this class, so both
	 * classes initialise without a cycle.
	 */
	public static final MessageTypeEnum DEBUG       = new MessageTypeEnum (2, Severity.DEBUG.getName ());
	public static final MessageTypeEnum CONFIG      = new MessageTypeEnum (3, Severity.CONFIG.getName ());
	public static final MessageTypeEnum INFORMATION = new MessageTypeEnum (4, Severity.INFORMATION.getName ());
	public static final MessageTypeEnum SUMMARY     = new MessageTypeEnum (5, Severity.SUMMARY.getName ());
	public static final MessageTypeEnum WARNING     = new MessageTypeEnum (6, Severity.WARNING.getName ());
	public static final MessageTypeEnum ERROR       = new MessageTypeEnum (7, Severity.ERROR.getName ());
	public static final MessageTypeEnum FATAL       = new MessageTypeEnum (8, Severity.FATAL.getName ());

	/**
	 * The constructor is private, so the nine constants above are the only instances.
	 */
	private MessageTypeEnum (final int i, final String s)
	{
		super (i, s);
	}
}
