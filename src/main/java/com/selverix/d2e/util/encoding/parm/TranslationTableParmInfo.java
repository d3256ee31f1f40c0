package com.selverix.d2e.util.encoding.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Represents TranslationTable IParmInfo.
 */
public class TranslationTableParmInfo implements IParmInfo
{
    /** Name: **/
    private static final String m_name = "com.selverix.d2e.util.encoding.parm.TranslationTable";
    /** Description: **/
    private static final String m_description = "A table of Unicode translations";
    /** Member Properties: **/
    private static final PropertyInfo[] m_properties =
        {
			TranslationTableParmHandler.PROPERTY_INFO_Name,

			TranslationTableParmHandler.PROPERTY_INFO_HexMaps,

			TranslationTableParmHandler.PROPERTY_INFO_Rasters
		};

    /**
     * Get description for the type of object. This is intended e.g. for graphical displays.
     *
     * @return String
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Get Name of type
     * @return String
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Get PropertyInfo for all properties that belong to this parm type.
     * @return the property infos
     */
    public PropertyInfo[] getProperties()
    {
        // This returns the shared static array itself, not a copy, so a caller's change is seen by
        // every later caller. The order is Name, HexMaps, Rasters.
        return m_properties;
    }
}
