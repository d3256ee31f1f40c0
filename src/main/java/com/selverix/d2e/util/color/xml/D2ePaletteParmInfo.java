/*
 * Describes the D2ePalette parm to the parm framework with a fixed name, an empty description and
 * one property, the Entry property info from D2ePaletteParmHandler.
 */
package com.selverix.d2e.util.color.xml;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 * Parm information for D2e palettes.
 */
public class D2ePaletteParmInfo implements IParmInfo
{
    private final static String m_name = "com.selverix.d2e.util.color.xml.D2ePalette";
    private final static String m_description = "";
    private final static PropertyInfo[] m_properties = new PropertyInfo[] { D2ePaletteParmHandler.PROPERTY_INFO_Entry };

    public String getDescription()
    {
        return m_description;
    }

    public String getName()
    {
        return m_name;
    }

    public PropertyInfo[] getProperties()
    {
        // Returns the shared static array itself, so a change to an element is seen by every
        // caller.
        return m_properties;
    }
}
