package com.selverix.d2e.parm;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;

/**
 * One scalar property value of a parm handler. A value parsed from text that
 * holds a $(name) reference is kept unresolved in m_resolvable and resolved,
 * through the owner's JobVarResolver, on every read.
 */
public abstract class PropertyItemPrimitive implements Cloneable {
    private static final DebugContext m_dcResolve =
        Debug.getDC("com.selverix.d2e.parm.PropertyItemPrimitive.resolveAndParse");

    protected ParmHandler m_owner;
    protected final PropertyInfo m_info;
    /** The unresolved $(name) text, null when the value is plain. */
    protected String m_resolvable;

    protected PropertyItemPrimitive(ParmHandler owner, PropertyInfo info) {
        m_owner = owner;
        m_info = info;
    }

    /** Sets the standard default. */
    public abstract void init();

    /** Sets the preferred (true) or standard (false) default. */
    public abstract void init(boolean preferred);

    /** The value as text; the $(name) text while it is unresolved. */
    public abstract String getValueAsString();

    /** Sets the value from text that holds no $(name) reference. */
    protected abstract void parseResolvedString(String text) throws ParmException;

    public void parse(String text) throws ParmException {
        if (JobVarResolver.containsVariable(text)) {
            m_resolvable = text;
        } else {
            parseResolvedString(text);
            m_resolvable = null;
        }
    }

    /**
     * Resolves an unresolved value through the owner's resolver and parses it.
     * Without a resolver, with variables left or with a bad value, the last value stays.
     */
    protected void resolveAndParse() {
        JobVarResolver resolver = m_owner == null ? null : m_owner.getPoJobVarResolver();
        if (m_resolvable == null || resolver == null)
            return;
        String text = resolver.resolve(m_resolvable);
        if (JobVarResolver.containsVariable(text))
            return;
        try {
            parseResolvedString(text);
        } catch (ParmException e) {
            m_dcResolve.exception(e);
        }
    }

    public boolean isResolvable() {
        return m_resolvable != null;
    }

    public String getUnresolvedValue() {
        return getValueAsString();
    }

    public boolean handlesPreferredDefaults() {
        return true;
    }

    public boolean isDefaultValue() {
        return !isResolvable() && getValueAsString().equals(m_info.getDefaultAsString());
    }

    public boolean isDefault() {
        return isDefaultValue();
    }

    public void fillReportBuffer(StringBuffer sb, int indent) {
        ParmHandler.fillWithIndentation(sb, indent);
        sb.append(m_info.getName()).append(" = ").append(getValueAsString());
    }

    /** A copy owned by newOwner. */
    public Object clone(ParmHandler newOwner) {
        try {
            PropertyItemPrimitive copy = (PropertyItemPrimitive) super.clone();
            copy.m_owner = newOwner;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
