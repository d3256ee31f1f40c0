package com.selverix.d2e.log;

import com.selverix.d2e.util.EnumerationValue;

/**
 * Base class for all component signatures.
 *
 */
public abstract class ComponentSignature
{
	/**
	 * The nested constructor is private, so these two are the only scopes ComponentScope can have
	 * from outside this class, and they can be compared with ==.
	 */
	public static final ComponentScope SYSTEM_SCOPE = new ComponentScope(1, "System scope");
	public static final ComponentScope JOB_SCOPE = new ComponentScope(2, "Job scope");

	/**
	 * Type name, for instance 'stamp'.
	 */
	protected String m_componentTypeName;

	/**
	 * Unique instance name, for instance 'overlay'.
	 */
	protected String m_componentInstanceName;

	/**
	 * Either {@link #SYSTEM_SCOPE} or {@link #JOB_SCOPE}.
	 */
	protected ComponentScope m_componentScope;

	/**
	 * Names are stored in lower case using the default locale. A null name does not clear the
	 * field, so any earlier value is kept.
	 */
	protected void init(	final ComponentScope	scope, 
							final String			type, 
							final String			instance)
	{
		m_componentScope = scope;
		
		if (type != null)
		{
			m_componentTypeName = type.toLowerCase();
		}

		if (instance != null)
		{
			m_componentInstanceName = instance.toLowerCase();
		}
	}

	public ComponentScope getComponentScope()
	{
		return m_componentScope;
	}

	public String getComponentTypeName()
	{
		return m_componentTypeName;
	}

	public String getComponentInstanceName()
	{
		return m_componentInstanceName;
	}
	
	public boolean hasComponentInstanceName()
	{
		// An empty name counts as no name, the same as null.
		return m_componentInstanceName != null && !m_componentInstanceName.equals("");
	}

	/**
	 * objects of this class indicate scope of something it
	 * is used with, it can be any of those:
	 * <ul>
	 * <li>system-wide</li>
	 * <li>job-wide</li>
	 * </ul>
	 */
	public static class ComponentScope extends EnumerationValue
	{
		private ComponentScope(final int i, final String s)
		{
			super(i, s);
		}
	}
}
