package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Information object for the Image parm. This object is used by the implementation
 * of the parm. The implementation should override all methods in the interface.
 * Type for this is: com.selverix.d2e.util.image.xml.Image
 */

public class ImageParmInfo implements IParmInfo
{

    /** Overrides getDescription to return the description of the parm */
    public String getDescription() {
        return m_description;
    }
    private static final String m_description = "";

    /** Overrides getName to return the name of the parm */
    public String getName() {
        return m_name;
    }
    private static final String m_name = "com.selverix.d2e.util.image.xml.Image";

    /** Overrides getProperties to return the properties for this parm */
    public PropertyInfo[] getProperties() {
        return m_properties;
    }
    /**
     * Lists the Image properties in this order. Reading these statics initializes ImageParmHandler
     * if it is not initialized yet.
     */
    private static final PropertyInfo[] m_properties = {
        ImageParmHandler.PROPERTY_INFO_Cols,
        ImageParmHandler.PROPERTY_INFO_Rows,
        ImageParmHandler.PROPERTY_INFO_Bpc,
        ImageParmHandler.PROPERTY_INFO_Data,
        ImageParmHandler.PROPERTY_INFO_ImageType,
        ImageParmHandler.PROPERTY_INFO_Compressor,
        ImageParmHandler.PROPERTY_INFO_Mask
    };

}
