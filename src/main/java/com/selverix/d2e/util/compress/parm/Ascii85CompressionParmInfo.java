/*
 * Describes the Ascii85 compression parm for generic parm handling: a fixed name, an empty
 * description and a property list built once when the class loads.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class Ascii85CompressionParmInfo implements IParmInfo {
	private static final String m_name = "com.selverix.d2e.util.compress.parm.Ascii85Compression";
	private static final String m_description = "";
	private static final PropertyInfo[] m_properties;

	static {
		// the ancestor's properties followed by our own
		PropertyInfo[] local = { /* none */};
		// The ancestor's properties come first and local ones after; with no local entries, the
		// array holds the same PropertyInfo objects as DataCompressionParmHandler's list, in the
		// same order.
		PropertyInfo[] superProps = DataCompressionParmHandler.PARM_INFO.getProperties();
		m_properties = new PropertyInfo[local.length + superProps.length];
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
