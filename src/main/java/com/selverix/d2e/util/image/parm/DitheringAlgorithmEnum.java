/*
 * Defines a fixed set of dithering algorithm values, each carrying an integer id and a display
 * name. parseString turns a name, ignoring case, into one of the shared constants, or throws a
 * ParmException naming the DitheringAlgorithm enum. readResolve sends deserialized objects back
 * through parseString, so a deserialized value is the same instance as its constant and can be
 * compared with ==. Debug contexts trace parsing and string comparison.
 */
package com.selverix.d2e.util.image.parm;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

/** Enumeration of the dithering algorithms. */
public class DitheringAlgorithmEnum implements Serializable {
    /**
     * Looked up once when the class loads and reused by every parseString call.
     */
    private static final DebugContext m_dcParseString = Debug.getDC("com.selverix.d2e.util.image.parm.DitheringAlgorithmEnum.parseString");

    private static final DebugContext m_dcEquals = Debug.getDC("com.selverix.d2e.util.image.parm.DitheringAlgorithmEnum.equals");

    // ================================================
    //
    //  Defined enum values
    //
    // ================================================

    public static final DitheringAlgorithmEnum DEFAULT = new DitheringAlgorithmEnum(1, "Default");

    public static final DitheringAlgorithmEnum FLOYDSTEINBERG = new DitheringAlgorithmEnum(2, "FloydSteinberg");

    public static final DitheringAlgorithmEnum JARVISJUDICEANDNINKE = new DitheringAlgorithmEnum(3, "JarvisJudiceAndNinke");

    public static final DitheringAlgorithmEnum STUCKI = new DitheringAlgorithmEnum(4, "Stucki");

    public static final DitheringAlgorithmEnum BURKES = new DitheringAlgorithmEnum(5, "Burkes");

    public static final DitheringAlgorithmEnum SIERRA3D = new DitheringAlgorithmEnum(6, "Sierra3D");

    public static final DitheringAlgorithmEnum SIERRA2D = new DitheringAlgorithmEnum(7, "Sierra2D");

    public static final DitheringAlgorithmEnum BILLATKINSON = new DitheringAlgorithmEnum(8, "BillAtkinson");

    public static final DitheringAlgorithmEnum STEVENSONARCE = new DitheringAlgorithmEnum(9, "StevensonArce");

    // ================================================
    //
    //  Implementation
    //
    // ================================================

    private int m_id;

    private String m_name;

    /**
     * Private, so outside deserialization the nine constants below are the only instances.
     */
    private DitheringAlgorithmEnum(int id, String name) {
        m_id = id;
        m_name = name;
    }

    /** Returns the id of the enum value. */
    public final int getId() {
        // Ids run from 1 for DEFAULT to 9 for STEVENSONARCE, in declaration order.
        return m_id;
    }

    /**
     * Checks the names in declaration order, ignoring case, and returns the first match; for
     * example "sierra3d" returns SIERRA3D. A null value throws NullPointerException at the first
     * check.
     */
    public static DitheringAlgorithmEnum parseString(String value) throws ParmException {
        // -------------------------------------------------------
        //  Lookup the string and return the value if found
        // -------------------------------------------------------
        DebugContext dc = m_dcParseString;
        dc.entry();
        if (value.equalsIgnoreCase("Default")) {
            return DEFAULT;
        }
        if (value.equalsIgnoreCase("FloydSteinberg")) {
            return FLOYDSTEINBERG;
        }
        if (value.equalsIgnoreCase("JarvisJudiceAndNinke")) {
            return JARVISJUDICEANDNINKE;
        }
        if (value.equalsIgnoreCase("Stucki")) {
            return STUCKI;
        }
        if (value.equalsIgnoreCase("Burkes")) {
            return BURKES;
        }
        if (value.equalsIgnoreCase("Sierra3D")) {
            return SIERRA3D;
        }
        if (value.equalsIgnoreCase("Sierra2D")) {
            return SIERRA2D;
        }
        if (value.equalsIgnoreCase("BillAtkinson")) {
            return BILLATKINSON;
        }
        if (value.equalsIgnoreCase("StevensonArce")) {
            return STEVENSONARCE;
        }
        //  Throw a parm exception
        ParmException exc = new ParmException(new ParmMessage(ParmMessageID.INVALID_ENUM, "DitheringAlgorithm", value));
        // Records the exception in the debug context before throwing it, so the failed lookup
        // shows up in the trace.
        dc.exception(exc);
        throw exc;
    }

    /**
     * Equality.
     * @param str The string to compare.
     */
    public boolean equals(String str) {
        DebugContext dc = m_dcEquals;
        dc.entry();
        // Overloads rather than overrides Object.equals, and matches case-sensitively, unlike
        // parseString: FLOYDSTEINBERG.equals("floydsteinberg") is false. A null str throws
        // NullPointerException.
        boolean rc = str.equals(m_name);
        dc.exit(rc);
        return rc;
    }

    /**
     * Gets a string representation of this enumeration value.
     * @return The enumerated value as a string
     */
    @Override
    public String toString() {
        // Returns the same name that parseString accepts, so toString and parseString round-trip.
        return m_name;
    }

    /** A deserialized value is the defined constant of its name. */
    private Object readResolve() throws ObjectStreamException {
        try {
            // Replaces the new copy made by deserialization with the matching shared constant; a
            // stream name with no matching constant becomes an InvalidObjectException.
            return parseString(m_name);
        } catch (ParmException e) {
            throw new InvalidObjectException(m_name);
        }
    }

}
