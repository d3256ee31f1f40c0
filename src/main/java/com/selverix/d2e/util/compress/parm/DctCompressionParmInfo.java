package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Object information for the DctCompressionParm object.
 */
public class DctCompressionParmInfo implements IParmInfo
{

    private static final String m_name = "com.selverix.d2e.util.compress.parm.DctCompression";
    private static final String m_description = "";

    /**
     * Parent properties come first and this class's own follow. With n parent properties the array
     * has n+1 entries and Quality sits at index n.
     */
    private static final PropertyInfo[] m_properties;
    static
    {
    	// Reading PROPERTY_INFO_Quality can trigger initialization of the handler class, whose
    	// PARM_INFO builds this class. This works only while PROPERTY_INFO_Quality is declared
    	// above PARM_INFO there.
    	PropertyInfo[] thisProps =
			new PropertyInfo[]{
				DctCompressionParmHandler.PROPERTY_INFO_Quality};
        PropertyInfo[] parentProps = DataCompressionParmHandler.PARM_INFO.getProperties();

        m_properties = new PropertyInfo[thisProps.length + parentProps.length];
        System.arraycopy(parentProps, 0, m_properties, 0, parentProps.length);
        System.arraycopy(thisProps, 0, m_properties, parentProps.length, thisProps.length);
    }

    /**
     *  Return the description text for the object info object.
     */
    public String getDescription()
    {
        return m_description;
    }


    /**
     *  Return the name for the object info object.
     */
    public String getName()
    {
        return m_name;
    }


    /**
     * @see com.selverix.d2e.parm.IParmInfo#getProperties()
     */
    public PropertyInfo[] getProperties()
    {
        // The same array instance is returned on every call.
        return m_properties;
    }

}
