/*
 * Describes the compressor parameter object to the parm framework: a fixed name, an empty
 * description, and the three property descriptors (type, subtype, options) declared by the
 * handler. The handler exposes one shared instance of this class through getParmInfo.
 */
package com.selverix.d2e.util.compress.xml;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class CompressorParmInfo implements IParmInfo
{
	private static final String  m_name          = "com.selverix.d2e.util.compress.xml.Compressor";
	private static final String  m_description   = "";

	private static final PropertyInfo[] m_properties  = 
	{
     CompressorParmHandler.PROPERTY_INFO_CompressorType, 
     CompressorParmHandler.PROPERTY_INFO_CompressorSubtype, 
     CompressorParmHandler.PROPERTY_INFO_Options 
	};
	public String getDescription()
	{
		return m_description;
	}

	/**
	 * ________________________________
	 * Returns: 	The name of this class.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * ________________________________
	 * Returns: 	The properties for the class.
	 */
	public PropertyInfo[] getProperties()
	{
		// The same array instance is returned on every call.
		return m_properties;
	}

}
