/*
 * Describes the DataFilter parameter set: a fixed name, an empty description, and
 * DataFilterParmHandler's five property infos in a single shared array. getProperties returns that
 * array itself, not a copy.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class DataFilterParmInfo implements IParmInfo
{
	private static final String m_name = "com.selverix.d2e.util.compress.parm.DataFilter";
	private static final String m_description = "";
	private static final PropertyInfo[] m_properties =
	{
		DataFilterParmHandler.PROPERTY_INFO_Columns,
		DataFilterParmHandler.PROPERTY_INFO_Predictor,
		DataFilterParmHandler.PROPERTY_INFO_PredictorPresent,
		DataFilterParmHandler.PROPERTY_INFO_Colors,
		DataFilterParmHandler.PROPERTY_INFO_BitsPerComponent
	};
	public String getDescription()
	{
		return m_description;
	}
	public String getName()
	{
		return m_name;
	}
	public PropertyInfo[] getProperties()
	{
		return m_properties;
	}
}
