/*
 * Prints one context's trace lines when Debug.getLevel allows the requested level. Debug creates
 * each instance and keeps it per name.
 */
package com.selverix.d2e.util.debug;

import java.text.MessageFormat;

/**
 * One named trace point. Enabled contexts print entry, exit, log and exception
 * lines to System.err; nothing here throws.
 */
public class DebugContext {
    private final String m_name;

    DebugContext(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /**
     * The system property is read again on each call, so changing it takes effect at once. When
     * tracing is off the level is -1, so even level 0 is disabled.
     */
    public boolean isEnabled(int level) {
        return level <= Debug.getLevel(m_name);
    }

    public void entry() {
        if (isEnabled(0))
            print("entry");
    }

    public void exit() {
        if (isEnabled(0))
            print("exit");
    }

    public void exit(Object result) {
        if (isEnabled(0))
            print("exit: " + result);
    }

    public void log(int level, String text) {
        if (isEnabled(level))
            print(text);
    }

    /**
     * Patterns with a brace go through MessageFormat; otherwise the pattern and args are joined
     * with spaces, so log(1, "size", 3, 4) prints "size 3 4".
     */
    public void log(int level, String pattern, Object... args) {
        if (!isEnabled(level))
            return;
        String text;
        try {
            if (pattern != null && pattern.indexOf('{') >= 0) {
                text = MessageFormat.format(pattern, args);
            } else {
                StringBuffer sb = new StringBuffer(String.valueOf(pattern));
                for (int i = 0; args != null && i < args.length; i++)
                    sb.append(' ').append(args[i]);
                text = sb.toString();
            }
        } catch (RuntimeException e) {
            text = pattern;
        }
        print(text);
    }

    public void exception(Throwable t) {
        if (isEnabled(0))
            print("exception: " + t);
    }

    private void print(String text) {
        try {
            System.err.println("[" + m_name + "] " + text);
        } catch (RuntimeException e) {
            // tracing never fails the caller
        }
    }
}
