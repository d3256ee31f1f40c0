package com.selverix.framework.util.message;

/**
 * A logger of framework messages; a message is created and logged only
 * when its severity is enabled for its ID.
 */
public interface ISelverixLogger
{
	public boolean isDebugEnabled ();

	public boolean isConfigEnabled (String msgId);

	public boolean isInfoEnabled (String msgId);

	public boolean isSummaryEnabled (String msgId);

	public boolean isWarningEnabled (String msgId);

	public boolean isErrorEnabled (String msgId);

	public boolean isFatalEnabled (String msgId);

	public void log (BaseMessage m);
}
