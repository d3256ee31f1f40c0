package com.selverix.framework.util;

import java.util.ResourceBundle;

/**
 * Names a resource bundle and loads it on first use, for the default locale
 * (the JDK caches the bundle per locale).
 */
public class ResourceBundleWrapper
{
	private final String m_baseName;

	private ResourceBundleWrapper (final String baseName)
	{
		m_baseName = baseName;
	}

	public static ResourceBundleWrapper getBundleWrapper (final String baseName)
	{
		return new ResourceBundleWrapper (baseName);
	}

	public ResourceBundle getBundle ()
	{
		return ResourceBundle.getBundle (m_baseName);
	}
}
