package com.selverix.framework.util.parmobject;

import java.io.IOException;

/**
 * Receives a parm object tree as elements, attributes and arrays
 * (see ParmHandler.toWriter); the caller supplies the implementation.
 */
public interface IParmObjectWriter {
    /** True to have properties written even when they hold their default value. */
    boolean wantsDefaults();

    /** True to have child objects written even when they are in their default state. */
    boolean wantsDefaultObjects();

    void setWritingTips(WritingTips tips);

    void startElement(String name) throws IOException;

    /** Starts an element that records the class of the object written. */
    void startElement(String name, String className) throws IOException;

    void endElement(String name) throws IOException;

    void writePrimativeAsAttribute(String name, Object value) throws IOException;

    void writePrimativeAsCData(String name, Object value) throws IOException;

    /** Starts a list of count objects or values. */
    void beginArray(int count) throws IOException;

    void endArray() throws IOException;
}
