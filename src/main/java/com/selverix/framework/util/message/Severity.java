/*
 * A fixed set of seven message severities, each with a display name, a one-character code and a
 * 17-character banner. toString gives the name, and MessageTypeEnum reuses that name as its
 * labels.
 */
package com.selverix.framework.util.message;

/**
 * Severity of a framework message: its name, its one-letter code for
 * the D2E log (see <code>LogMessage</code>) and its 17-character banner.
 */
public final class Severity
{
	public static final Severity DEBUG       = new Severity ("Debug",       'D', "**    DEBUG    **");
	public static final Severity CONFIG      = new Severity ("Config",      'O', "**   CONFIG    **");
	public static final Severity INFORMATION = new Severity ("Information", 'I', "** INFORMATION **");
	/**
	 * The codes are not unique: SUMMARY shares 'I' with INFORMATION, and FATAL shares 'E' with
	 * ERROR, so a code alone cannot tell these severities apart.
	 */
	public static final Severity SUMMARY     = new Severity ("Summary",     'I', "**   SUMMARY   **");
	public static final Severity WARNING     = new Severity ("Warning",     'W', "**   WARNING   **");
	public static final Severity ERROR       = new Severity ("Error",       'E', "**    ERROR    **");
	public static final Severity FATAL       = new Severity ("Fatal",       'E', "**    FATAL    **");

	private final String m_name;
	private final char   m_compatibilityCode;
	private final String m_header;

	/**
	 * The constructor is private, so these constants are the only instances and can be compared
	 * with ==.
	 */
	private Severity (final String name, final char code, final String header)
	{
		m_name              = name;
		m_compatibilityCode = code;
		m_header            = header;
	}

	public String getName ()
	{
		return m_name;
	}

	public char getCompatibilityCode ()
	{
		return m_compatibilityCode;
	}

	public String getHeader ()
	{
		return m_header;
	}

	public String toString ()
	{
		return m_name;
	}
}
