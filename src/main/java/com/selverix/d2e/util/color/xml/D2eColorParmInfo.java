/*
 * Describes the color parameter to the parm framework: a fixed name and description plus the red,
 * green and blue descriptors taken from D2eColorParmHandler.
 */
package com.selverix.d2e.util.color.xml;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class D2eColorParmInfo implements IParmInfo
{
	private static final String m_name        = "com.selverix.d2e.util.color.xml.D2eColor";
	private static final String m_description = "RGB Color with 0-255 value range for the Red Green and Blue components.";

	public String getDescription()
	{
		return m_description;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	/**
	 * getProperties returns this same array on every call, in red, green, blue order.
	 */
	private static final PropertyInfo[] m_properties = new PropertyInfo[]{ 
                                                         D2eColorParmHandler.PROPERTY_INFO_Red, 
                                                         D2eColorParmHandler.PROPERTY_INFO_Green, 
                                                         D2eColorParmHandler.PROPERTY_INFO_Blue};
	
	public PropertyInfo[] getProperties()
	{
		return m_properties;
	}
}
