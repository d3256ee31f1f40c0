/*
 * Records each IParmObjectWriter callback as a string array whose first element marks its kind:
 * "<" for a start (with the class name when given), "/" for an end, "@" and "#" for attribute and
 * CDATA values, and "[count" and "]" for arrays. toString joins the events into one line. readInto
 * replays them onto ParmHandler objects through a stack of open elements.
 */
package com.selverix.d2e.parm;

import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Test writer: records the calls a parm tree makes as text, and replays them
 * into parm objects the way a reader would (setParmByName, getParmObjectByName
 * or the class attribute, applyParmObjectByName).
 */
public class RecordingWriter implements IParmObjectWriter {
    private final boolean m_defaults;
    private final List<String[]> m_events = new ArrayList<>();

    public RecordingWriter(boolean wantsDefaults) {
        m_defaults = wantsDefaults;
    }

    public boolean wantsDefaults() { return m_defaults; }
    /**
     * Both default questions answer with the flag passed to the constructor.
     */
    public boolean wantsDefaultObjects() { return m_defaults; }
    public void setWritingTips(WritingTips tips) { }
    public void startElement(String name) { m_events.add(new String[] {"<", name}); }
    public void startElement(String name, String className) { m_events.add(new String[] {"<", name, className}); }
    public void endElement(String name) { m_events.add(new String[] {"/", name}); }
    /**
     * Values are kept as String.valueOf text, so a null value is recorded as "null".
     */
    public void writePrimativeAsAttribute(String name, Object value) { m_events.add(new String[] {"@", name, String.valueOf(value)}); }
    public void writePrimativeAsCData(String name, Object value) { m_events.add(new String[] {"#", name, String.valueOf(value)}); }
    public void beginArray(int count) { m_events.add(new String[] {"[" + count}); }
    public void endArray() { m_events.add(new String[] {"]"}); }

    /** The events, e.g. "<Compressor @compressorType=DCT <options:cls @quality=8 /options /Compressor". */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] e : m_events) {
            sb.append(sb.length() == 0 ? "" : " ").append(e[0]);
            if (e.length > 1)
                sb.append(e[1]);
            // A third field follows ":" when it is a class name and "=" when it is a value.
            if (e.length > 2)
                sb.append(e[0].equals("<") ? ":" : "=").append(e[2]);
        }
        return sb.toString();
    }

    /** Reads the recorded tree into root. */
    public void readInto(ParmHandler root) throws Exception {
        Deque<ParmHandler> stack = new ArrayDeque<>();
        for (String[] e : m_events) {
            if (e[0].equals("<")) {
                // The first start element is root itself, whatever its name. A nested element with
                // a class name is built by its no-argument constructor; otherwise the parent
                // supplies it by name.
                ParmHandler child = stack.isEmpty() ? root : e.length > 2
                    ? (ParmHandler) Class.forName(e[2]).getDeclaredConstructor().newInstance()
                    : stack.peek().getParmObjectByName(e[1]);
                stack.push(child);
            } else if (e[0].equals("@") || e[0].equals("#")) {
                stack.peek().setParmByName(e[1], e[2]);
            } else if (e[0].equals("/")) {
                // On close, the finished child is handed to its parent under the element name;
                // closing root empties the stack and applies nothing. Array events are skipped in
                // replay.
                ParmHandler child = stack.pop();
                if (!stack.isEmpty())
                    stack.peek().applyParmObjectByName(e[1], child);
            }
        }
    }
}
