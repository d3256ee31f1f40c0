/*
 * Holds one string property value and accepts any text without validation. Plain text is stored as
 * it is, while $(name) text is kept and resolved on each getValue. There are no preferred
 * defaults, so both init forms restore the PropertyInfo default.
 */
package com.selverix.d2e.parm;

/**
 * A string property value; any text is accepted.
 */
public class PropertyItemString extends PropertyItemPrimitive {
    private String m_value;

    public PropertyItemString(ParmHandler owner, PropertyInfoString info) {
        super(owner, info);
        m_value = info.getDefaultAsString();
    }

    public void init() {
        m_resolvable = null;
        m_value = m_info.getDefaultAsString();
    }

    public void init(boolean preferred) {
        init();
    }

    public String getValue() {
        resolveAndParse();
        return m_value;
    }

    public void setValue(String value) throws ParmException {
        m_value = value;
        // Setting a value directly drops any pending $(name) reference.
        m_resolvable = null;
    }

    protected void parseResolvedString(String text) {
        m_value = text;
    }

    public String getValueAsString() {
        return m_resolvable != null ? m_resolvable : m_value;
    }

    public boolean isDefaultValue() {
        // A pending reference is never default; otherwise the resolved value is compared with the
        // default text.
        return !isResolvable() && m_info.getDefaultAsString().equals(getValue());
    }

    public boolean equals(Object o) {
        // String.valueOf makes two null values compare equal instead of failing.
        return o instanceof PropertyItemString
            && String.valueOf(getValueAsString()).equals(String.valueOf(((PropertyItemString) o).getValueAsString()));
    }
}
