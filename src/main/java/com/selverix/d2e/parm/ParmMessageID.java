package com.selverix.d2e.parm;

/**
 * The kinds of parm errors, each with its text template ({0} the property or
 * enumeration name, {1} the value, {2} and {3} further details).
 */
public enum ParmMessageID {
    INVALID_ENUM("\"{1}\" is not a valid value of enumeration {0}"),
    INVALID_INT("\"{1}\" is not a valid integer for {0}"),
    INT_OUT_OF_RANGE("{1} is outside the range {2}..{3} of {0}"),
    INVALID_BOOLEAN("\"{1}\" is not a valid boolean for {0}"),
    UNKNOWN_PARM("Unknown parameter {0}"),
    UNKNOWN_PARM_OBJECT("Unknown parameter object {0}");

    private final String m_template;

    ParmMessageID(String template) {
        m_template = template;
    }

    public String getTemplate() {
        return m_template;
    }
}
