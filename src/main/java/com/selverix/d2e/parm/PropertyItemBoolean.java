/*
 * Holds one boolean property value, set to the standard default at construction. Text goes through
 * the inherited parse: plain text is parsed at once, while $(name) text is kept and resolved on
 * each getValue. Equality and default checks work on the text form.
 */
package com.selverix.d2e.parm;

/**
 * A boolean property value; its text is "true" or "false" (any case).
 */
public class PropertyItemBoolean extends PropertyItemPrimitive {
    private boolean m_value;

    public PropertyItemBoolean(ParmHandler owner, PropertyInfoBoolean info) {
        super(owner, info);
        m_value = info.getStandardDefault();
    }

    private PropertyInfoBoolean info() {
        return (PropertyInfoBoolean) m_info;
    }

    public void init() {
        init(false);
    }

    public void init(boolean preferred) {
        m_resolvable = null;
        m_value = preferred ? info().getPreferredDefault() : info().getStandardDefault();
    }

    public boolean getValue() {
        resolveAndParse();
        return m_value;
    }

    public void setValue(boolean value) throws ParmException {
        m_value = value;
        m_resolvable = null;
    }

    protected void parseResolvedString(String text) throws ParmException {
        String t = text.trim();
        // Trims first and ignores case, so " TRUE " is accepted; any other word, such as "yes",
        // throws INVALID_BOOLEAN quoting the untrimmed text.
        if (t.equalsIgnoreCase("true"))
            m_value = true;
        else if (t.equalsIgnoreCase("false"))
            m_value = false;
        else
            throw new ParmException(new ParmMessage(ParmMessageID.INVALID_BOOLEAN, m_info.getName(), text));
    }

    public String getValueAsString() {
        // While a reference is unresolved, this returns the $(name) text, not the last parsed
        // value.
        return m_resolvable != null ? m_resolvable : String.valueOf(m_value);
    }

    public boolean isDefaultValue() {
        return !isResolvable() && getValue() == info().getStandardDefault();
    }

    public boolean equals(Object o) {
        // Compares text forms, so "$(x)" and "true" differ even if x resolves to true.
        return o instanceof PropertyItemBoolean
            && getValueAsString().equals(((PropertyItemBoolean) o).getValueAsString());
    }
}
