package com.selverix.d2e.parm;

import com.selverix.framework.util.JobVarResolver;

import java.util.Vector;

/**
 * A list of int values of one property, each within the property's range.
 * Each element is kept as text: a checked decimal or an unresolved $(name).
 */
public class PropertyItemIntVector implements Cloneable {
    private ParmHandler m_owner;
    private final PropertyInfoInt m_info;
    private Vector m_texts = new Vector();

    public PropertyItemIntVector(ParmHandler owner, PropertyInfoInt info) {
        m_owner = owner;
        m_info = info;
    }

    public void init() {
        m_texts.clear();
    }

    public void init(boolean preferred) {
        init();
    }

    public boolean handlesPreferredDefaults() {
        return true;
    }

    public int size() {
        return m_texts.size();
    }

    /** The element's value; an element that cannot be resolved yet reads as the standard default. */
    public int get(int index) {
        String text = getUnresolvedValue(index);
        if (!JobVarResolver.containsVariable(text))
            return Integer.parseInt(text);
        JobVarResolver resolver = m_owner == null ? null : m_owner.getPoJobVarResolver();
        try {
            return PropertyItemInt.parseChecked(m_info, resolver == null ? text : resolver.resolve(text));
        } catch (ParmException e) {
            return m_info.getStandardDefault();
        }
    }

    public String getUnresolvedValue(int index) {
        return (String) m_texts.elementAt(index);
    }

    public void add(int value) throws ParmException {
        m_texts.addElement(String.valueOf(PropertyItemInt.check(m_info, value)));
    }

    public void modify(int index, int value) throws ParmException {
        m_texts.setElementAt(String.valueOf(PropertyItemInt.check(m_info, value)), index);
    }

    public void modify(int index, String text) throws ParmException {
        m_texts.setElementAt(checkText(text), index);
    }

    /** Appends one element given as text. */
    public void parse(String text) throws ParmException {
        m_texts.addElement(checkText(text));
    }

    private String checkText(String text) throws ParmException {
        return JobVarResolver.containsVariable(text) ? text : String.valueOf(PropertyItemInt.parseChecked(m_info, text));
    }

    public void remove(int index) {
        m_texts.removeElementAt(index);
    }

    public void removeAll() {
        m_texts.removeAllElements();
    }

    /** The values as Integers, resolved. */
    public Vector getValuesAsVector() {
        Vector values = new Vector();
        for (int i = 0; i < size(); i++)
            values.addElement(Integer.valueOf(get(i)));
        return values;
    }

    /** The values as text, $(name) references unresolved. */
    public Vector getUnresolvedValuesAsVector() {
        return new Vector(m_texts);
    }

    public void fillReportBuffer(StringBuffer sb, int indent) {
        ParmHandler.fillWithIndentation(sb, indent);
        sb.append(m_info.getName()).append(" = ").append(m_texts);
    }

    /** A copy, with its own list, owned by newOwner. */
    public Object clone(ParmHandler newOwner) {
        try {
            PropertyItemIntVector copy = (PropertyItemIntVector) super.clone();
            copy.m_owner = newOwner;
            copy.m_texts = new Vector(m_texts);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object o) {
        return o instanceof PropertyItemIntVector && m_texts.equals(((PropertyItemIntVector) o).m_texts);
    }
}
