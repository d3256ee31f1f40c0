/*
 * Meta data for a boolean property. It holds the standard default as a value (and, through
 * PropertyInfo, as text) plus a preferred default.
 */
package com.selverix.d2e.parm;

/**
 * Meta data of a boolean property: its standard and preferred defaults.
 */
public class PropertyInfoBoolean extends PropertyInfo {
    private final boolean m_stdDefault;
    private final boolean m_preferredDefault;

    /**
     * stdDefaultAsString becomes the text that PropertyItemPrimitive.isDefaultValue compares a
     * value's text against.
     */
    public PropertyInfoBoolean(String name, int flags, String defaultDetail, String description,
                               boolean stdDefault, String stdDefaultAsString, boolean preferredDefault) {
        super(name, flags, description, stdDefaultAsString);
        m_stdDefault = stdDefault;
        m_preferredDefault = preferredDefault;
    }

    public boolean getStandardDefault() {
        return m_stdDefault;
    }

    public boolean getPreferredDefault() {
        return m_preferredDefault;
    }
}
