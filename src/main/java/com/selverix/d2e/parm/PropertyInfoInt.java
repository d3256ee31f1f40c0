/*
 * Meta data for an int property: the range minimum..maximum and two defaults, standard and
 * preferred. The standard default is also kept as text in PropertyInfo.
 */
package com.selverix.d2e.parm;

/**
 * Meta data of an int property: its range and its standard and preferred defaults.
 */
public class PropertyInfoInt extends PropertyInfo {
    private final int m_stdDefault;
    private final int m_minimum;
    private final int m_maximum;
    private final int m_preferredDefault;

    public PropertyInfoInt(String name, int flags, String defaultDetail, String description, int stdDefault,
                           int minimum, int maximum, String stdDefaultAsString, int preferredDefault) {
        super(name, flags, description, stdDefaultAsString);
        m_stdDefault = stdDefault;
        m_minimum = minimum;
        m_maximum = maximum;
        m_preferredDefault = preferredDefault;
    }

    /**
     * PropertyItemIntVector.get returns this value when an element's $(name) text resolves to
     * something that fails the checked parse.
     */
    public int getStandardDefault() {
        return m_stdDefault;
    }

    public int getPreferredDefault() {
        return m_preferredDefault;
    }

    public int getMinimum() {
        return m_minimum;
    }

    public int getMaximum() {
        return m_maximum;
    }
}
