/*
 * Describes the raster parm to the parm framework: a fixed name, an empty description and a
 * property list built once when the class loads. The list is the image parm's properties followed
 * by the three rotated-data properties of RasterParmHandler.
 */
package com.selverix.d2e.util.raster.xml;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.util.image.xml.ImageParmHandler;

public class RasterParmInfo implements IParmInfo
{
    private static final String m_name = "com.selverix.d2e.util.raster.xml.Raster";
    private static final String m_description = "";
    private static final PropertyInfo[] m_properties;
    
	static
    {
	    final PropertyInfo[] myProperties = 
	    {        
   	        RasterParmHandler.PROPERTY_INFO_DataRotated90,
   	        RasterParmHandler.PROPERTY_INFO_DataRotated180,
   	        RasterParmHandler.PROPERTY_INFO_DataRotated270

	    };
        // Order is inherited properties first, then 90, 180 and 270. If the parent lists 5
        // properties, the array has 8 entries and the raster entries occupy indices 5 to 7.
        final PropertyInfo[] superProperties = ImageParmHandler.PARM_INFO.getProperties();
        
        m_properties = new PropertyInfo[myProperties.length+superProperties.length];
        
        // Add the inherited properties first, then add our new properties.
        System.arraycopy( superProperties, 0, m_properties, 0, superProperties.length );
        System.arraycopy( myProperties, 0, m_properties, superProperties.length, myProperties.length );
    }
    
	/* (non-Javadoc)
	 * @see com.selverix.d2e.parm.IParmInfo#getDescription()
	 */
	public String getDescription()
	{
		return m_description;
	}

	/* (non-Javadoc)
	 * @see com.selverix.d2e.parm.IParmInfo#getName()
	 */
	public String getName()
	{
		return m_name;
	}
	
	/* (non-Javadoc)
	 * @see com.selverix.d2e.parm.IParmInfo#getProperties()
	 */
	public PropertyInfo[] getProperties()
	{
		// Returns the shared array itself, so changing an element changes it for every caller.
		return m_properties;
	}
}
