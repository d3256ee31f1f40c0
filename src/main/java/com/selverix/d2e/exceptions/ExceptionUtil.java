package com.selverix.d2e.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Texts of exceptions, for logs and for users.
 */
public class ExceptionUtil
{
	/** The stack trace, causes included. */
	public static String getFullString (final Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** "Class: message" of the innermost cause. */
	public static String getRootCauseDescription (final Throwable t)
	{
		Throwable root = t;
		for (int i = 0; i < 100 && root.getCause() != null && root.getCause() != root; i++)
			root = root.getCause();
		return root.toString();
	}
}
