package com.selverix.framework.util.message;

/**
 * The older logging calls: plain text and exceptions.
 */
public interface ISelverixLoggerOldway
{
	public void log (String s);

	public void log (Throwable t);
}
