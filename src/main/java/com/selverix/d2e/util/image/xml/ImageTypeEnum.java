/*
 * Typesafe enumeration of image types whose eight public constants, each with a numeric id and a
 * name, are the only instances the private constructor allows. parseString maps a name to its
 * constant without regard to case, or throws a ParmException with an invalid-enum message.
 * readResolve reuses parseString so that deserialized values come back as the shared constants,
 * which keeps comparisons by == valid.
 */
package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

////////////////////////////////////////////////////////////////////////////////
//                         E N U M E R A T I O N                              //
////////////////////////////////////////////////////////////////////////////////
/**
 * This class is a Enumeration for ImageType.
 */
public class ImageTypeEnum implements Serializable {

    /**
     * Returns the unique id of the enum.
     */
    public final int getId() {
        return m_id;
    }

    private int m_id;
    private String m_name;

    private ImageTypeEnum(int id, String name) {
    	m_id = id;
    	m_name = name;
    }

    /**
     * Ids run from 1 to 8 in declaration order and are what getId returns.
     */
    public static final ImageTypeEnum ONEBIT = new ImageTypeEnum(1, "ONEBIT");
    public static final ImageTypeEnum RGB = new ImageTypeEnum(2, "RGB");
    public static final ImageTypeEnum CMYK = new ImageTypeEnum(3, "CMYK");
    public static final ImageTypeEnum INDEXED = new ImageTypeEnum(4, "INDEXED");
    public static final ImageTypeEnum GRAY = new ImageTypeEnum(5, "GRAY");
    public static final ImageTypeEnum DUOTONE = new ImageTypeEnum(6, "DUOTONE");
    public static final ImageTypeEnum COMPOSITE_CMYK = new ImageTypeEnum(7, "COMPOSITE_CMYK");
    public static final ImageTypeEnum COMPOSITE_RGB = new ImageTypeEnum(8, "COMPOSITE_RGB");

    /**
     * Parses a string to the corresponding enum value.
     */
    public static ImageTypeEnum parseString(String parmStr) throws ParmException  {
 	DebugContext dc = m_dcParseString;
 	dc.entry();

        // Each test ignores case, so "rgb" and "Rgb" both return RGB; the first match returns at
        // once.
        if (parmStr.equalsIgnoreCase("ONEBIT")) {
            return ONEBIT;
        }
        if (parmStr.equalsIgnoreCase("RGB")) {
            return RGB;
        }
        if (parmStr.equalsIgnoreCase("CMYK")) {
            return CMYK;
        }
        if (parmStr.equalsIgnoreCase("INDEXED")) {
            return INDEXED;
        }
        if (parmStr.equalsIgnoreCase("GRAY")) {
            return GRAY;
        }
        if (parmStr.equalsIgnoreCase("DUOTONE")) {
            return DUOTONE;
        }
        if (parmStr.equalsIgnoreCase("COMPOSITE_CMYK")) {
            return COMPOSITE_CMYK;
        }
        if (parmStr.equalsIgnoreCase("COMPOSITE_RGB")) {
            return COMPOSITE_RGB;
        }

        // If we reach here, then the string must not be a valid enum member.

        ParmException e = new ParmException(
      			  new ParmMessage(
				    ParmMessageID.INVALID_ENUM,
	      			    "ImageType",
				    parmStr));
	// The failure is reported to the debug context before it is thrown to the caller.
	dc.exception(e);
	throw e;
}
    private static final DebugContext m_dcParseString =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageTypeEnum.parseString");

    /**
     * Returns true if given string equals this member name string.
     */
    public boolean equals(String s) {
        DebugContext dc = m_dcEquals;
        dc.entry();

        // Unlike parseString, this comparison is case-sensitive: RGB.equals("rgb") is false.
        boolean equals = s.equals(m_name);

        dc.exit(equals);
        return equals;
    }
    private static final DebugContext m_dcEquals =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageTypeEnum.equals");

    /**
     * Returns the exact constant name, so parseString(x.toString()) gives back x for every
     * constant.
     */
    public String toString() {
        return m_name;
    }

    /** A deserialized value is the defined constant of its name. */
    private Object readResolve() throws ObjectStreamException {
        try {
            // Without this, deserialization would make a new object distinct from the constant,
            // and == against RGB and the others would fail.
            return parseString(m_name);
        } catch (ParmException e) {
            // readResolve may throw only ObjectStreamException, so an unknown name is rethrown as
            // InvalidObjectException.
            throw new InvalidObjectException(m_name);
        }
    }
}
