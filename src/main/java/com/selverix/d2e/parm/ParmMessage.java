package com.selverix.d2e.parm;

import java.text.MessageFormat;

/**
 * A parm error: its id and the values filled into the id's template.
 */
public class ParmMessage {
    private final ParmMessageID m_id;
    private final Object[] m_args;

    public ParmMessage(ParmMessageID id, String... args) {
        m_id = id;
        m_args = args;
    }

    public String getText() {
        return MessageFormat.format(m_id.getTemplate(), m_args);
    }

    public String toString() {
        return getText();
    }
}
