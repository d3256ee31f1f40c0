package com.selverix.d2e.parm;

/**
 * Meta data of one property of a parm class: name, flags (bit 0: a list),
 * description, standard default as text, and for enums and objects the class.
 */
public class PropertyInfo {
    public static final int MULTIPLE = 1;

    private final String m_name;
    private final int m_flags;
    private final String m_description;
    private final String m_defaultAsString;
    private String m_className;
    private String m_subTypes;
    private String[] m_enumItems;

    protected PropertyInfo(String name, int flags, String description, String defaultAsString) {
        m_name = name;
        m_flags = flags;
        m_description = description;
        m_defaultAsString = defaultAsString;
    }

    public static PropertyInfo newEnum(String name, int flags, String[] enumItems, String enumClassName,
                                       String defaultName, String description, String stdDefaultValueAsString) {
        PropertyInfo info = new PropertyInfo(name, flags, description, stdDefaultValueAsString);
        info.m_enumItems = enumItems;
        info.m_className = enumClassName;
        return info;
    }

    /** @param subTypes ParmHandler.resolveSubTypes(className): null when the class has no subclasses */
    public static PropertyInfo newObject(String name, int flags, String className, String subTypes,
                                         String description) {
        PropertyInfo info = new PropertyInfo(name, flags, description, null);
        info.m_className = className;
        info.m_subTypes = subTypes;
        return info;
    }

    /** A byte array property, written as Base64. */
    public static PropertyInfo newBytes(String name, String description) {
        return new PropertyInfo(name, 0, description, "");
    }

    public String getName() {
        return m_name;
    }

    public boolean isMultiple() {
        return (m_flags & MULTIPLE) != 0;
    }

    public String getDescription() {
        return m_description;
    }

    public String getDefaultAsString() {
        return m_defaultAsString;
    }

    /** The enum or parm class of the property, null for other kinds. */
    public String getClassName() {
        return m_className;
    }

    public String getSubTypes() {
        return m_subTypes;
    }

    public String[] getEnumItems() {
        return m_enumItems;
    }
}
