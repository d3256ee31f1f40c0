package com.selverix.framework.util.message;

/**
 * Base of the framework messages: an ID of the form <code>Name(PartOf)</code>,
 * a severity, and a localized text formatted on first use.
 */
public abstract class BaseMessage
{
	/**
	 * The localized text, set by {@link #formatLocalizedMessage()}.
	 */
	protected String m_localizedMessage;

	private final long m_timeStamp = System.currentTimeMillis();

	private Throwable m_relatedException;

	public abstract String getId ();

	public abstract Severity getSeverity ();

	public abstract String getName ();

	public abstract String getPartOf ();

	/**
	 * The ID and the arguments, e.g. <code>"ID, arg=value, ..."</code>.
	 */
	public abstract String formatShortMessage ();

	/**
	 * Formats the localized text and keeps it in {@link #m_localizedMessage}.
	 */
	public abstract String formatLocalizedMessage ();

	public String getLocalizedMessage ()
	{
		if (m_localizedMessage == null)
		{
			formatLocalizedMessage ();
		}
		return m_localizedMessage;
	}

	public long getTimeStamp ()
	{
		return m_timeStamp;
	}

	public Throwable getRelatedException ()
	{
		return m_relatedException;
	}

	public void setRelatedException (final Throwable t)
	{
		m_relatedException = t;
	}
}
