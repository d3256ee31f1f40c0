package com.selverix.d2e.log;

import com.selverix.d2e.mail.messages.Message;
import com.selverix.d2e.mail.messages.MessageType;
import com.selverix.d2e.mail.messages.SystemMessageID;
import com.selverix.d2e.mail.messages.locale.MessageLocalizer;
import com.selverix.framework.util.message.BaseMessage;
import com.selverix.framework.util.tamperProof.TamperProofLog;

/**
 * Collects all messages information to process it one time in {@link LogMessageHandler}.
 * 
 *
 */
public abstract class LogMessage
{
	/**
	 * init(BaseMessage) takes this letter from the severity's compatibility code. The is...Message
	 * checks and the header switch work only when those codes use these same letters.
	 */
	public static final char DEBUG_MESSAGE		= 'D';
	public static final char ERROR_MESSAGE		= 'E';
	public static final char WARNING_MESSAGE	= 'W';
	public static final char INFORMATION_MESSAGE= 'I';
	public static final char OTHER_MESSAGE		= 'O';
	public static final char STATUS_MESSAGE		= 'S';
	public static final char HASH_MESSAGE       = 'H';

	protected long m_timeStamp;

	/**
	 * Signature of the component that generated this message.
	 */
	protected ComponentSignature m_componentSignature;

	/**
	 * Specifies the type of message it is, DEBUG, INFORMATION, WARNING, ERROR, etc..
	 */
	protected char m_messageType;

	/**
	 * The localized brief text.
	 */
	protected String m_briefMessage;

	/**
	 * The verbose localized text.
	 */
	protected String m_verboseMessage;

	/**
	 * Holds the message object related to this log message. The D2E Message object simply holds
	 * the message ID and the message arguments (not the localized text).
	 * 
	 */
	protected Message m_message;

	/**
	 * If base message is used instead of D2E Message, m_message will be <code>null</code>,
	 * and this field will be instantiated instead.
	 */
	protected BaseMessage m_baseMessage;

	/**
	 * If message is simple string, it is stored here. All other message references are set to <code>null</code>.
	 */
	protected String m_stringMessage;

	/**
	 * Initializes this log message from a D2E message; the message type
	 * is derived from the type of the message ID.
	 */
	protected void init(final Message m, final ComponentSignature compSig)
	{
		// Time of creating the log entry, not of the message itself.
		m_timeStamp = System.currentTimeMillis();

		// m must not be null.
		MessageType type = m.getMessageID().getType();
		m_message = m;

		if (type == MessageType.ERROR)
		{
			m_messageType = ERROR_MESSAGE;
		}
		else if (type == MessageType.FAIL_RESPONSE)
		{
			m_messageType = STATUS_MESSAGE;
		}
		else if (type == MessageType.INFORMATION)
		{
			m_messageType = INFORMATION_MESSAGE;
		}
		else if (type == MessageType.REPORT)
		{
			m_messageType = INFORMATION_MESSAGE;
		}
		else if (type == MessageType.REQUEST)
		{
			m_messageType = STATUS_MESSAGE;
		}
		else if (type == MessageType.SUCCESS_RESPONSE)
		{
			m_messageType = STATUS_MESSAGE;
		}
		else if (type == MessageType.WARNING)
		{
			m_messageType = WARNING_MESSAGE;
		}
		else if (type == MessageType.HASH)
		{
			m_messageType = HASH_MESSAGE;
		}
		else
		{
			// Unknown message type, use 'Other'
			m_messageType = OTHER_MESSAGE;
		}

		m_componentSignature = compSig;
	}

	/**
	 * Initializes this log message from a framework message; time-stamp
	 * and message type are taken from the message.
	 */
	protected void init(final BaseMessage m, final ComponentSignature compSig)
	{
		// Keeps the message's own time-stamp rather than the time it was logged.
		m_timeStamp = m.getTimeStamp();
		m_messageType = m.getSeverity()
			.getCompatibilityCode();
		m_baseMessage = m;
		m_componentSignature = compSig;
	}

	protected void init(final String msg, final ComponentSignature compSig)
	{
		m_timeStamp = System.currentTimeMillis();
		m_stringMessage = msg;
		// Plain strings are always logged as information.
		m_messageType = INFORMATION_MESSAGE;
		m_componentSignature = compSig;
	}

	protected void init(final String msgText, final String secretKey, final ComponentSignature compSig)
	{
		m_timeStamp = System.currentTimeMillis();
		// Only the hashed text is kept, never msgText itself.
		m_stringMessage = TamperProofLog.getHashedMessage (msgText, secretKey);
		m_messageType = HASH_MESSAGE;
		m_componentSignature = compSig;
	}

	/**
	 * Returns the numeric message ID object related to this log message object.
	 */
	public int getMessageID()
	{
		// 0 for framework and string messages, unless getMessage has already stored a generic
		// message.
		int res=0;
		
		if (m_message != null)
		{
			res = m_message.getMessageID()
				.getNumber();
		}
		
		return res;
	}//public int getMessageID()

	public String getMessageIDString ()
	{
		// null for plain string messages, unless getMessage has already stored a generic message.
		String res=null;

		if (m_message != null)
		{
			res = m_message.getMessageID().toString();
		}
		else if (m_baseMessage != null)
		{
			res = m_baseMessage.getId();
		}

		return res;
	}

	public Throwable getRelatedException ()
	{
		Throwable res=null;

		if (m_baseMessage != null)
		{
			res = m_baseMessage.getRelatedException();
		}
		
		return res;
	}

	/**
	 * Returns the D2E message object related to this log message. If none
	 * was set, a generic message matching the message type is created.
	 */
	public Message getMessage()
	{
		/*
		 * Create message on the fly.
		 */
		if (m_message == null)
		{
			String s = "Unknown message text";
			if (m_baseMessage != null)
			{
				s = m_baseMessage.getId() + ": " + m_baseMessage.getLocalizedMessage ();
			}
			else if (m_stringMessage != null)
			{
				s = "(Debug) " + m_stringMessage;
			}
			// default also catches any letter from a framework severity that is not listed here.
			switch (m_messageType)
			{
				case INFORMATION_MESSAGE:
				case OTHER_MESSAGE:
				case DEBUG_MESSAGE:
				default:
					m_message = new Message(SystemMessageID.GENERIC_INFO, s);
					break;
				case WARNING_MESSAGE:
					m_message = new Message(SystemMessageID.GENERIC_WARNING, s);
					break;
				case ERROR_MESSAGE:
					m_message = new Message(SystemMessageID.GENERIC_ERROR, s);
					break;
				case STATUS_MESSAGE:
					m_message = new Message(SystemMessageID.GENERIC_STATUS, s);
					break;
				case HASH_MESSAGE:
					m_message = new Message(SystemMessageID.GENERIC_HASH, s);
					break;
			}
		}

		return m_message;
	}

	public BaseMessage getBaseMessage ()
	{
		return m_baseMessage;
	}
	
	public String getStringMessage ()
	{
		return m_stringMessage;
	}

	/**
	 * Returns the type of the component that generated this message
	 */
	public String getComponentTypeName()
	{
		// Fails with NullPointerException if init was given a null signature.
		return m_componentSignature.getComponentTypeName();
	}

	/**
	 * Returns the name of the component that generated this message.
	 */
	public String getComponentInstanceName()
	{
		// An empty name is returned as null, matching hasComponentInstanceName.
		String s = m_componentSignature.getComponentInstanceName();
		if (s == null)
		{
			return null;
		}
		else if (s.equals(""))
		{
			return null;
		}
		return s;
	}

	/**
	 * Returns true if this object represents an
	 * error message, otherwise false.
	 */
	public boolean isErrorMessage()
	{
		return m_messageType == ERROR_MESSAGE;
	}

	/**
	 * Return true if this is object represents
	 * a warning message.
	 */
	public boolean isWarningMessage()
	{
		return m_messageType == WARNING_MESSAGE;
	}

	/**
	 * Returns true if this object represents
	 * an informational message, otherwise false.
	 */
	public boolean isInfoMessage()
	{
		return m_messageType == INFORMATION_MESSAGE;
	}

	/**
	 * Returns true if this object represents
	 * a status message, otherwise false.
	 */
	public boolean isStatusMessage()
	{
		return m_messageType == STATUS_MESSAGE;
	}

	/**
	 * Returns the brief localized message string.
	 */
	public String getLocalizedMessage()
	{
		// Cached on first use. The base and string messages are checked before m_message because
		// getMessage may have filled m_message with a generic message for them.
		if (m_briefMessage == null)
		{
			if (m_baseMessage != null)
			{
				m_briefMessage = m_baseMessage.getLocalizedMessage ();
			}
			else if (m_stringMessage != null)
			{
				m_briefMessage = m_stringMessage;
			}
			else
			{
				// format message when used for the first time.
				m_briefMessage = MessageLocalizer.getInstance()
					.formatBriefMessage(m_message);
			}
		}

		return m_briefMessage;
	}

	/**
	 * Returns the verbose localized message string.
	 */
	public String getVerboseLocalizedMessage()
	{
		if (m_verboseMessage == null)
		{
			if (m_baseMessage != null)
			{
				// For base and string messages, the verbose text is the same as the brief text.
				m_verboseMessage = m_baseMessage.getLocalizedMessage ();
			}
			else if (m_stringMessage != null)
			{
				m_verboseMessage = m_stringMessage;
			}
			else
			{
				// format message 
				m_verboseMessage = MessageLocalizer.getInstance()
					.formatVerboseMessage(m_message);
			}
		}
		return m_verboseMessage;
	}

	public char getMessageType()
	{
		return m_messageType;
	}

	/**
	 * Each message has a header to identify it's type.
	 */
	protected String formatMessageHeader()
	{
		StringBuffer msgHeader = new StringBuffer(100);

		// The header depends on the class name: any class whose name contains "JobLogMessage" gets
		// the job header.
		if (getClass().getName()
			.indexOf("JobLogMessage") >= 0)
		{
			// Both prefixes are 18 characters and every type tag is 17, so headers line up in
			// columns.
			msgHeader.append("**  Job Message   ");
		}
		else
		{
			msgHeader.append("** System Message ");
		}

		if (m_baseMessage != null)
		{
			// Framework messages use their severity's own header instead of the switch below.
			msgHeader.append (m_baseMessage.getSeverity().getHeader ());
		}
		else
		{
			switch (m_messageType)
			{
				case DEBUG_MESSAGE:
					msgHeader.append("**    DEBUG    **");
					break;
	
				case ERROR_MESSAGE:
					msgHeader.append("**    ERROR    **");
					break;
	
				case HASH_MESSAGE:
					msgHeader.append("**    HASH     **");
					break;
	
				case WARNING_MESSAGE:
					msgHeader.append("**   WARNING   **");
					break;
	
				case INFORMATION_MESSAGE:
					msgHeader.append("** INFORMATION **");
					break;
	
				case STATUS_MESSAGE:
					msgHeader.append("**   STATUS    **");
					break;
	
				case OTHER_MESSAGE:
				default:
					msgHeader.append("**    OTHER    **");
					break;
			}
		}

		return msgHeader.toString();
	}

	/**
	 * Returns the time-stamp of this message measured as the number of
	 * milliseconds since January 1, 1970 GMT.
	 */
	public long getTimeStamp()
	{
		return m_timeStamp;
	}
}
