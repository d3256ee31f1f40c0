package com.selverix.framework.util.message;

import java.util.ArrayList;
import java.util.List;

/**
 * A message filter: when enabled, a message matching any of its entries
 * is filtered out.
 */
public class MessageFilterParm
{
	private boolean m_enabled = true;

	private final List<MessageFilterEntryParm> m_entries = new ArrayList<MessageFilterEntryParm> ();

	public boolean getEnabled ()
	{
		return m_enabled;
	}

	public void setEnabled (final boolean enabled)
	{
		m_enabled = enabled;
	}

	public int getFilterEntryCount ()
	{
		return m_entries.size ();
	}

	public MessageFilterEntryParm getFilterEntry (final int i)
	{
		return m_entries.get (i);
	}

	public void addFilterEntry (final MessageFilterEntryParm entry)
	{
		m_entries.add (entry);
	}
}
