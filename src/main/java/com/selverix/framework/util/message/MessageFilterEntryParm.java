package com.selverix.framework.util.message;

import java.util.regex.Pattern;

/**
 * One entry of a {@link MessageFilterParm}: message type, category (part-of name),
 * message name and message text. A name is matched exactly or as a regular
 * expression, the text as a substring or as a regular expression for one line;
 * <code>"*"</code> or <code>".*"</code> (or null) matches anything.
 */
public class MessageFilterEntryParm
{
	private final MessageTypeEnum m_messageType;
	private final String          m_categoryName;
	private final Pattern         m_categoryNamePattern;
	private final String          m_messageName;
	private final Pattern         m_messageNamePattern;
	private final String          m_messageText;
	private final Pattern         m_messageTextPattern;

	public MessageFilterEntryParm (final MessageTypeEnum type
	                              ,final String          categoryName
	                              ,final String          messageName
	                              ,final String          messageText
	                              )
	{
		m_messageType         = type == null ? MessageTypeEnum.ANY : type;
		m_categoryName        = categoryName == null ? "*" : categoryName;
		m_categoryNamePattern = Pattern.compile (m_categoryName.equals ("*") ? ".*" : m_categoryName);
		m_messageName         = messageName == null ? "*" : messageName;
		m_messageNamePattern  = Pattern.compile (m_messageName.equals ("*") ? ".*" : m_messageName);
		m_messageText         = messageText == null ? "*" : messageText;
		m_messageTextPattern  = Pattern.compile (m_messageText.equals ("*") ? ".*" : m_messageText);
	}

	public MessageTypeEnum getMessageType ()
	{
		return m_messageType;
	}

	public String getCategoryName ()
	{
		return m_categoryName;
	}

	public Pattern getCategoryNamePattern ()
	{
		return m_categoryNamePattern;
	}

	public String getMessageName ()
	{
		return m_messageName;
	}

	public Pattern getMessageNamePattern ()
	{
		return m_messageNamePattern;
	}

	public String getMessageText ()
	{
		return m_messageText;
	}

	public Pattern getMessageTextPattern ()
	{
		return m_messageTextPattern;
	}
}
