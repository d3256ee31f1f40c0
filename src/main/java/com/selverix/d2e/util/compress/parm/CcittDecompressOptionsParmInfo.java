package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Options for decompressing CCITT compressed file data.
 */

public class CcittDecompressOptionsParmInfo implements IParmInfo {

	// parm info
	private static final String m_name = "com.selverix.d2e.util.compress.parm.CcittDecompressOptions";

	// parm description
	private static final String m_description = 
		"" +
		"";

	// The properties supported by this parm
	private static final PropertyInfo m_properties[] = {
				 CcittDecompressOptionsParmHandler.PROPERTY_INFO_HasEndOfLine
				,CcittDecompressOptionsParmHandler.PROPERTY_INFO_IsByteAligned
				,CcittDecompressOptionsParmHandler.PROPERTY_INFO_HasEndOfBlock
				,CcittDecompressOptionsParmHandler.PROPERTY_INFO_Is1DCompressed
	};

	/**
	* Get the name of this IParmInfo object
	*/
	public String getName() {
		return m_name;
	}

	/**
	* Get the description of this IParmInfo object
	*/
	public String getDescription() {
		return m_description;
	}

	/**
	* Get the properties supported by this IParmInfo object.
	*/
	public PropertyInfo[] getProperties() {
		// This returns the shared static array itself, in the order the handler declares its
		// properties. Changing its contents changes it for every caller.
		return m_properties;
	}

}
