package com.selverix.framework.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds a job's variables and resolves $(name) references to them.
 */
public class JobVarResolver {
    private static final Pattern VARIABLE = Pattern.compile("\\$\\(([^)]*)\\)");

    private final Map m_variables = new HashMap();

    public void setVariable(String name, String value) {
        m_variables.put(name, value);
    }

    /** True if the text holds a $(name) reference. */
    public static boolean containsVariable(String text) {
        return text != null && VARIABLE.matcher(text).find();
    }

    /** Replaces each defined $(name) by its value; undefined ones stay as they are. */
    public String resolve(String text) {
        Matcher m = VARIABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = m_variables.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
