/*
 * Abstract logger base that subclasses complete with the actual logging overloads, while this
 * class adds filtering and quota counting for framework messages. log(BaseMessage, props) first
 * asks isFiltered, and only messages that pass are counted by the transmit counter and handed to
 * the abstract log(BaseMessage). Filter entries are copied from the filter parameter on the first
 * check and discarded whenever setMessageFilter installs a new one. A message is dropped when some
 * entry matches its severity, category, name and localized text at once.
 */
package com.selverix.d2e.log;

import com.selverix.d2e.mail.messages.Message;
import com.selverix.d2e.mail.messages.MessageID;
import com.selverix.d2e.util.EnumerationValue;
import com.selverix.framework.util.message.BaseMessage;
import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.framework.util.message.ISelverixLoggerOldway;
import com.selverix.framework.util.message.MessageFilterEntryParm;
import com.selverix.framework.util.message.MessageFilterParm;
import com.selverix.framework.util.message.MessageTypeEnum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LogMessageHandler
	implements ISelverixLogger, ISelverixLoggerOldway
{
	/**
	 * Specifies the level of scope to this logger object.
	 */
	public static class ComponentScope extends EnumerationValue
	{
		private ComponentScope(final int i, final String s)
		{
			super(i, s);
		}
	}

	/**
	 * Specifies the level of scope to this logger object. Possible values are<ul>
	 * <li>System scope (shared)</li>
	 * <li>Job Scope</li>
	 * </ul>
	 */
	private ComponentScope m_componentScope;

	public ComponentScope getComponentScope ()
	{
		return m_componentScope;
	}

	abstract public void logMessage (Message msg);

	abstract public void logMessage (Message msg
									,LogMessageTransmitProperties logTransProps
									);

	abstract public void logMessage (Message msg, Throwable t);

	abstract public void logMessage (Message msg, Throwable t, LogMessageTransmitProperties logTransProps);

	abstract public void logMessage (MessageID msgID, Object[] parms);

	/**
	 * Use this method to post simple debugging log entries.
	 */
	abstract public void logSimpleMessage (char type, String text);

	abstract public ComponentSignature getComponentSignature();

	abstract public boolean isLoggingEnabled (char msgType);

	abstract public boolean isVerboseLoggingEnabled();

	/**
	 * Checks if message with given message id has reached its quota.
	 */
	public boolean hasMessageReachedQuota (final Message msg, final LogMessageTransmitProperties logTransProps)
	{
		// Unpacks the D2E message into its ID and argument array so that subclasses implement a
		// single quota check.
		return hasMessageReachedQuota(msg.getMessageID(), msg.getObjectArray(), logTransProps);
	}

	/**
	 * Checks if message with given message id has reached its quota.
	 */
	public abstract boolean hasMessageReachedQuota (MessageID msgID, Object[] msgParms, LogMessageTransmitProperties logTransProps);

	/**
	 * Counts the framework messages logged with transmit properties.
	 */
	private final LogMessageTransmitCounter m_transmitCounter = new LogMessageTransmitCounter();

	public boolean hasMessageReachedQuota (final BaseMessage m, final LogMessageTransmitProperties logTransProps)
	{
		// The counter only sees messages that log(BaseMessage, props) passed to trackMessage.
		return m_transmitCounter.hasMessageReachedQuota(m, logTransProps);
	}

	abstract public void forceMessage (String msg, String secretKey);

	public abstract void log (String s);

	public abstract void log (BaseMessage bdm);

	public abstract void log (Throwable t);

	public void log (final BaseMessage bdm, final LogMessageTransmitProperties logTransProps)
	{
		// Filtering comes before tracking, so a filtered message never counts toward its quota.
		if (!isFiltered(bdm))
		{
			m_transmitCounter.trackMessage(bdm, logTransProps);
			log(bdm);
		}
	}

	//================ FILTERING section

	private static final String STAR     = "*";
	private static final String DOT_STAR = ".*";

	/**
	 * Localized text is split on the platform line separator so that a text pattern can be tested
	 * one line at a time.
	 */
	private static final Pattern LINE_SEPARATOR_PATTERN =
		Pattern.compile (System.getProperty ("line" + ".separator"));

	protected MessageFilterParm m_msgFilter;

	/**
	 * Filter entries, read from the message filter on first use.
	 */
	protected MessageFilterEntryParm[] m_msgFilterEntries;

	public synchronized void setMessageFilter (final MessageFilterParm parm)
	{
		m_msgFilter = parm;
		// Dropping the cached entries makes the next isFiltered call reload them from the new
		// parameter.
		m_msgFilterEntries = null;
	}

	protected synchronized boolean isFiltered (final BaseMessage m)
	{
		boolean res = false;
		if (m_msgFilter != null && m_msgFilter.getEnabled())
		{
			synchronized (this)
			{
				if (m_msgFilterEntries == null)
				{
					// The copied array is reused by every later call until setMessageFilter resets
					// it.
					int cnt = m_msgFilter.getFilterEntryCount();
					MessageFilterEntryParm[] tmp = new MessageFilterEntryParm[cnt];
					for (int i = 0; i < cnt; ++i)
					{
						tmp[i] = m_msgFilter.getFilterEntry(i);
					}
					m_msgFilterEntries = tmp;
				}
			}

			for (int i = 0; i < m_msgFilterEntries.length; ++i)
			{
				MessageFilterEntryParm mfe = m_msgFilterEntries[i];
				{
					MessageTypeEnum mt = mfe.getMessageType();
					// A NONE entry matches nothing. ANY accepts every severity; any other type
					// must equal the severity name.
					if (mt == MessageTypeEnum.NONE)
					{
						continue;
					}

					if (mt != MessageTypeEnum.ANY)
					{
						if (!m.getSeverity()
							.getName()
							.equals(mt.toString()))
						{
							continue;
						}
					}
				}

				{
					String partOf = mfe.getCategoryName();
					Matcher g = null;
					boolean ws_r = false;
					// "*" and ".*" match any category. Otherwise exact equality is tried before
					// the regex, which must match the whole value: with partOf "log", the entry
					// "log" matches directly and "lo.*" matches through the pattern.
					if (!(partOf.equals(STAR) || partOf.equals(DOT_STAR)))
					{
						if (m.getPartOf()
							.equals(partOf))
						{
							//no regex checking needed
							ws_r = true;
						}
						else
						{
							//regex checking needed
							g = mfe.getCategoryNamePattern()
								.matcher(m.getPartOf());
							ws_r = g.matches();
						}
					}
					else
					{
						//wildcard matches everything
						ws_r = true;
					}

					// A failed field test moves on to the next entry, so an entry filters a
					// message only when all four tests pass.
					if (!ws_r)
					{
						continue;
					}
				}

				{
					String msgName = mfe.getMessageName();
					Matcher g = null;
					boolean ws_r = false;
					if (!(msgName.equals(STAR) || msgName.equals(DOT_STAR)))
					{
						if (m.getName()
							.equals(msgName))
						{
							//no regex checking needed
							ws_r = true;
						}
						else
						{
							//regex checking needed
							g = mfe.getMessageNamePattern()
								.matcher(m.getName());
							ws_r = g.matches();
						}
					}
					else
					{
						//wildcard matches everything
						ws_r = true;
					}

					if (!ws_r)
					{
						continue;
					}
				}

				{
					String msgText = mfe.getMessageText();
					Matcher g = null;
					String localized;
					boolean ws_r = false;
					if (!(msgText.equals(STAR) || msgText.equals(DOT_STAR)))
					{
						localized = m.getLocalizedMessage();
						// Unlike category and name, the text test first accepts a plain substring
						// of the localized message.
						if (localized.indexOf(msgText) >= 0)
						{
							//no regex checking needed
							ws_r = true;
						}
						else
						{
							//regex checking needed, line by line
							Pattern mtext = mfe.getMessageTextPattern();
							// The pattern must match one entire line: for the text "a" + separator
							// + "Warn x", the pattern "Warn.*" matches the second line.
							String[] lines = LINE_SEPARATOR_PATTERN.split(localized);

							for (int k = 0; k < lines.length; ++k)
							{
								g = mtext.matcher(lines[k]);
								if (g.matches())
								{
									ws_r = true;
									break;
								}
							}
						}
					}
					else
					{
						//wildcard matches everything
						ws_r = true;
					}

					// The first entry that passes every test filters the message, and the
					// remaining entries are not checked.
					if (ws_r)
					{
						res = true;
						break;
					}
				}
			}
		}
		// Returns false when the filter is null or disabled, or when no entry matches.
		return res;
	}
}
