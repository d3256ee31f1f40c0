/*
 * Holds one int property value, checked against its PropertyInfoInt's inclusive minimum and
 * maximum whenever it is set or parsed. Plain text is parsed at once, while $(name) text is
 * resolved on each getValue through the inherited resolveAndParse. The static check and
 * parseChecked helpers are also used by PropertyItemIntVector for its elements.
 */
package com.selverix.d2e.parm;

/**
 * An int property value, kept within the range of its PropertyInfoInt.
 */
public class PropertyItemInt extends PropertyItemPrimitive {
    private int m_value;

    public PropertyItemInt(ParmHandler owner, PropertyInfoInt info) {
        super(owner, info);
        m_value = info.getStandardDefault();
    }

    private PropertyInfoInt info() {
        return (PropertyInfoInt) m_info;
    }

    public void init() {
        init(false);
    }

    public void init(boolean preferred) {
        m_resolvable = null;
        // The default is taken as stored and is not passed through check.
        m_value = preferred ? info().getPreferredDefault() : info().getStandardDefault();
    }

    public int getValue() {
        resolveAndParse();
        return m_value;
    }

    public void setValue(int value) throws ParmException {
        // check throws before the assignment, so a rejected value leaves both the old value and
        // any pending reference unchanged.
        m_value = check(info(), value);
        m_resolvable = null;
    }

    protected void parseResolvedString(String text) throws ParmException {
        m_value = parseChecked(info(), text);
    }

    public String getValueAsString() {
        return m_resolvable != null ? m_resolvable : String.valueOf(m_value);
    }

    public boolean isDefaultValue() {
        // An unresolved reference never counts as default, because the && stops before getValue is
        // called.
        return !isResolvable() && getValue() == info().getStandardDefault();
    }

    public boolean equals(Object o) {
        if (!(o instanceof PropertyItemInt))
            return false;
        PropertyItemInt other = (PropertyItemInt) o;
        return getValueAsString().equals(other.getValueAsString());
    }

    /** Returns the value, or throws if it lies outside the property's range. */
    static int check(PropertyInfoInt info, int value) throws ParmException {
        // The bounds are inclusive: with range 0..100, both 0 and 100 pass, while 101 throws
        // INT_OUT_OF_RANGE with the arguments name, "101", "0" and "100".
        if (value < info.getMinimum() || value > info.getMaximum())
            throw new ParmException(new ParmMessage(ParmMessageID.INT_OUT_OF_RANGE, info.getName(),
                String.valueOf(value), String.valueOf(info.getMinimum()), String.valueOf(info.getMaximum())));
        return value;
    }

    /** Parses a decimal integer and checks its range. */
    static int parseChecked(PropertyInfoInt info, String text) throws ParmException {
        try {
            // Text that is not a decimal int, such as "12a", or a number beyond the int range,
            // such as "3000000000", makes parseInt fail and ends as INVALID_INT rather than out of
            // range.
            return check(info, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            throw new ParmException(new ParmMessage(ParmMessageID.INVALID_INT, info.getName(), text));
        }
    }
}
