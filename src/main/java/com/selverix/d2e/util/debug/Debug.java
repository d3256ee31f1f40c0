package com.selverix.d2e.util.debug;

import java.util.Hashtable;

/**
 * Registry of debug contexts. Tracing is off unless the system property
 * <code>d2e.debug</code> holds <code>&lt;context-name-prefix&gt;:&lt;level&gt;</code>;
 * a context whose name starts with the prefix is then enabled up to that level.
 */
public class Debug {
    public static final String PROPERTY_NAME = "d2e.debug";

    private static final Debug s_instance = new Debug();

    private final Hashtable m_contexts = new Hashtable();

    public static Debug getInstance() {
        return s_instance;
    }

    public static DebugContext getDC(String name) {
        return s_instance.getContext(name);
    }

    public static DebugContext getDC(DebugContext parent, String childName) {
        return getDC(parent == null ? childName : parent.getName() + "." + childName);
    }

    public synchronized DebugContext getContext(String name) {
        String key = String.valueOf(name);
        DebugContext dc = (DebugContext) m_contexts.get(key);
        if (dc == null) {
            dc = new DebugContext(key);
            m_contexts.put(key, dc);
        }
        return dc;
    }

    /** The level up to which the named context traces, or -1 when it is off. */
    static int getLevel(String name) {
        try {
            String setting = System.getProperty(PROPERTY_NAME);
            if (setting == null)
                return -1;
            int colon = setting.lastIndexOf(':');
            String prefix = colon < 0 ? setting : setting.substring(0, colon);
            int level = colon < 0 ? Integer.MAX_VALUE : Integer.parseInt(setting.substring(colon + 1).trim());
            return name.startsWith(prefix.trim()) ? level : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
