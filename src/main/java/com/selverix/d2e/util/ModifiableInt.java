package com.selverix.d2e.util;

/**
 * A mutable int, for counters kept in collections and positions passed by reference.
 */
public class ModifiableInt {
    public int m_i;

    public ModifiableInt(int i) {
        m_i = i;
    }

    public String toString() {
        return String.valueOf(m_i);
    }
}
