/*
 * Describes the CompositeImage parameter type by its name and its property list. The list is built
 * once at class load: the ImageParmHandler properties come first, followed by Layer and
 * CompositionMode.
 */
package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/**
 *
 * Class for finding information about an object type.返回解析对象的提示信息<br>
 *
 *
 */
public class CompositeImageParmInfo
    implements IParmInfo
{
    private static final String m_name =
        "com.selverix.d2e.util.image.xml.CompositeImage";

    public String getName()
    {
        return m_name;
    }

    private static final String m_description =
        "";

    public String getDescription()
    {
        return m_description;
    }

    private static final PropertyInfo[] m_properties;

    static
    {
        PropertyInfo[] temp =
            {
                CompositeImageParmHandler.PROPERTY_INFO_Layer,
                CompositeImageParmHandler.PROPERTY_INFO_CompositionMode
            };

        // With n parent entries, Layer ends up at index n and CompositionMode at n+1.
        PropertyInfo[] parent = ImageParmHandler.PARM_INFO.getProperties();
        m_properties =
            new PropertyInfo[temp.length + parent.length];
        System.arraycopy( parent, 0, m_properties, 0, parent.length );
        System.arraycopy( temp, 0, m_properties, parent.length, temp.length );
    }

    public PropertyInfo[] getProperties()
    {
        // Returns the same array on every call, so all callers share it.
        return m_properties;
    }
}
