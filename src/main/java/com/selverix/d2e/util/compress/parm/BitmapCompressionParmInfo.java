/*
 * Describes the bitmap compression parm: a fixed name, an empty description, and a property array
 * built once when the class loads from the ancestor's properties followed by the four bitmap ones.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class BitmapCompressionParmInfo implements IParmInfo {
	private static final String m_name = "com.selverix.d2e.util.compress.parm.BitmapCompression";
	private static final String m_description = "";
	private static final PropertyInfo[] m_properties;

	static {
		// the ancestor's properties followed by our own
		PropertyInfo[] local = { //
		BitmapCompressionParmHandler.PROPERTY_INFO_IsPacked, //
				BitmapCompressionParmHandler.PROPERTY_INFO_Columns, //
				BitmapCompressionParmHandler.PROPERTY_INFO_Rows, //
				BitmapCompressionParmHandler.PROPERTY_INFO_Bpp, //
		};
		PropertyInfo[] superProps = DataCompressionParmHandler.PARM_INFO.getProperties();
		m_properties = new PropertyInfo[local.length + superProps.length];
		// Ancestor properties fill the front of the array and local ones the rest. For example, if
		// the ancestor lists N properties, the array has N+4 entries, with IsPacked at index N and
		// Bpp at index N+3.
		System.arraycopy(superProps, 0, m_properties, 0, superProps.length);
		System.arraycopy(local, 0, m_properties, superProps.length, local.length);
	}

	public String getDescription() {
		return m_description;
	}

	public String getName() {
		return m_name;
	}

	public PropertyInfo[] getProperties() {
		return m_properties;
	}
}
