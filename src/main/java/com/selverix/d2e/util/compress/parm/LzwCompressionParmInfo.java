/*
 * Describes the LZW compression parameters: a fixed name, an empty description and a property list
 * built once when the class loads. The list holds the parent compression handler's properties
 * followed by EarlyChange and Filter, and every instance returns that same array.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

public class LzwCompressionParmInfo implements IParmInfo {

    private static final String m_name = "com.selverix.d2e.util.compress.parm.LzwCompression";

    
    private static final String m_description = "";
    
    private static final PropertyInfo[] m_properties;
    static { 
        PropertyInfo[] myProps = {
            LzwCompressionParmHandler.PROPERTY_INFO_EarlyChange,
            LzwCompressionParmHandler.PROPERTY_INFO_Filter
        };
        
        PropertyInfo[] pProps = DataCompressionParmHandler.PARM_INFO.getProperties();
        
        // Parent properties come first, then the two LZW ones; for example, with three parent
        // entries the array has five, with EarlyChange at index 3 and Filter at index 4.
        m_properties = new PropertyInfo[myProps.length + pProps.length];
        System.arraycopy(pProps, 0, m_properties, 0, pProps.length);
        System.arraycopy(myProps, 0, m_properties, pProps.length, myProps.length);
        
    }
        
	public LzwCompressionParmInfo() {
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
