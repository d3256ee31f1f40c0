package com.selverix.d2e.util;

/**
 * Base of the type-safe int-and-label enumerations; instances are compared by identity.
 */
public abstract class EnumerationValue {
    private final int m_value;
    private final String m_description;

    protected EnumerationValue(int value, String description) {
        m_value = value;
        m_description = description;
    }

    public int getValue() {
        return m_value;
    }

    public String toString() {
        return m_description;
    }
}
