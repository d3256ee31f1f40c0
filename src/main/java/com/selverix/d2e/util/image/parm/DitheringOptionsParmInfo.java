package com.selverix.d2e.util.image.parm;

import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.PropertyInfo;

/** IParmInfo metadata object */
public class DitheringOptionsParmInfo implements IParmInfo {
    private static final String m_name = "com.selverix.d2e.util.image.parm.DitheringOptions";

    private static final String m_description = "Various options to control dithering techniques.";

    /**
     * The same PropertyInfo instance the handler uses, so both report one definition of
     * DitheringAlgorithm.
     */
    private static final PropertyInfo[] m_properties = {DitheringOptionsParmHandler.PROPERTY_INFO_DitheringAlgorithm};

    /** Gets the <i>human readable</i> description of this parm */
    public String getDescription() {
        return m_description;
    }

    /** Gets the fully qualified name of the parm */
    public String getName() {
        return m_name;
    }

    /** Gets the PropertyInfo objects for the properties of this Parm */
    public PropertyInfo[] getProperties() {
        // Returns the shared array itself, so changes to it are seen by every caller.
        return m_properties;
    }

}
