package com.selverix.d2e.mail.messages;

/**
 * Identifies a D2E message: ID string, number, type and the default brief and
 * verbose text templates ({@link java.text.MessageFormat} patterns over the
 * message arguments). IDs are constants, compared by identity.
 */
public class MessageID
{
	private final String      m_id;
	private final int         m_number;
	private final MessageType m_type;
	private final String      m_briefTemplate;
	private final String      m_verboseTemplate;

	protected MessageID (final String      id
	                    ,final int         number
	                    ,final MessageType type
	                    ,final String      briefTemplate
	                    ,final String      verboseTemplate
	                    )
	{
		m_id              = id;
		m_number          = number;
		m_type            = type;
		m_briefTemplate   = briefTemplate;
		m_verboseTemplate = verboseTemplate;
	}

	public MessageType getType ()
	{
		return m_type;
	}

	public int getNumber ()
	{
		return m_number;
	}

	public String getBriefTemplate ()
	{
		return m_briefTemplate;
	}

	public String getVerboseTemplate ()
	{
		return m_verboseTemplate;
	}

	public String toString ()
	{
		return m_id;
	}
}
