package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * IndexedImage parm info
 *
 */
public class IndexedImageParmInfo implements IParmInfo
{
    /** Parm Name */
    private static final String m_name = "com.selverix.d2e.util.image.xml.IndexedImage";

    /** Parm Description */
    private static final String m_description = "";

    /** Properties */
    private static final PropertyInfo[] m_properties;

    /**
     * Properties of the super parm come first, then this parm's own. For example, 5 super
     * properties give an array of 6 with Palette at index 5.
     */
    static
    {
        // Initialize m_properties to be all of the properties in this parm
        // and its super parm.
        //-------------------------------------------------------------------
        PropertyInfo[] thisProperties =
                new PropertyInfo[]
                {
                    IndexedImageParmHandler.PROPERTY_INFO_Palette
                };

        PropertyInfo[] superProperties = ImageParmHandler.PARM_INFO.getProperties();

        m_properties = new PropertyInfo[thisProperties.length + superProperties.length];
        System.arraycopy(superProperties, 0, m_properties, 0, superProperties.length);
        System.arraycopy(thisProperties, 0,
                         m_properties, superProperties.length,
                         thisProperties.length);
    }

    //------------------------------------------------------------------------
    // IParmInfo
    //------------------------------------------------------------------------

    /** @return parm description */
    public String getDescription()
    {
        return m_description;
    }

    /** @return fully qualified class name of parm */
    public String getName()
    {
        return m_name;
    }

    /** @return properties info array */
    public PropertyInfo[] getProperties()
    {
        // The shared array itself is returned, so a change made by any caller is seen by all.
        return m_properties;
    }
}
