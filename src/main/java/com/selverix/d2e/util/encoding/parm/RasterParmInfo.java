package com.selverix.d2e.util.encoding.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Static description of the Raster parm, which has only the In property.
 */
public class RasterParmInfo implements IParmInfo {
    /**
     * m_name
     */
    private static final String m_name = "com.selverix.d2e.util.encoding.parm.Raster";
    private static final String m_description = "Causes a Unicode value to be rastered";

    /**
     * Holds the handler's own PropertyInfo instance. The same array is returned to every caller.
     */
    private static final PropertyInfo[] m_properties = { RasterParmHandler.PROPERTY_INFO_In };

    /**
     * Method getDescription().
     * 
     * @return java.lang.String The description of this parm set.
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * Method getName().
     * 
     * @return java.lang.String The fully qualified name of the parm set.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Retrieve an array of all properties.
     * 
     * @return array of property info components
     */
    public PropertyInfo[] getProperties() {
        return m_properties;
    }

}
