/*
 * Defines a fixed set of predictor choices as shared constants, each with a numeric id and a name.
 * The private constructor limits instances to the ten declared here, with ids 1 to 10 in
 * declaration order. parseString maps text to a constant case-insensitively and rejects anything
 * else with a ParmException; toString gives back the name.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

public class PredictorEnum implements Serializable {

    private static final DebugContext m_dcParseString = Debug.getDC("com.selverix.d2e.util.compress.parm.PredictorEnum.parseString");
    private static final DebugContext m_dcEquals = Debug.getDC("com.selverix.d2e.util.compress.parm.PredictorEnum.equals");


    /**
     * Ids are unique across the constants and are what getId returns; names match the text
     * parseString accepts.
     */
    public static final PredictorEnum NONE = new PredictorEnum(1, "NONE");
    public static final PredictorEnum TIFFNONE = new PredictorEnum(2, "TIFFNONE");
    public static final PredictorEnum TIFFHORIZ = new PredictorEnum(3, "TIFFHORIZ");
    public static final PredictorEnum PNGNONE = new PredictorEnum(4, "PNGNONE");
    public static final PredictorEnum PNGSUB = new PredictorEnum(5, "PNGSUB");
    public static final PredictorEnum PNGUP = new PredictorEnum(6, "PNGUP");
    public static final PredictorEnum PNGAVG = new PredictorEnum(7, "PNGAVG");
    public static final PredictorEnum PNGPAETH = new PredictorEnum(8, "PNGPAETH");
    public static final PredictorEnum PNGOPT = new PredictorEnum(9, "PNGOPT");
    public static final PredictorEnum ADAPTIVE = new PredictorEnum(10, "ADAPTIVE");

    private int m_id;
    private String m_name;
    
    private PredictorEnum(int id, String name) {
        m_id = id;
        m_name = name;
    }
    
    public final int getId() { return m_id; }

    public static PredictorEnum parseString(String parmValue)
    throws ParmException {
        DebugContext dc = m_dcParseString;
        dc.entry();
        // Matching ignores case, so "pngSub" returns PNGSUB; a null value throws
        // NullPointerException at this first comparison. Each match returns the shared constant,
        // so results can be compared with ==.
        if (parmValue.equalsIgnoreCase("NONE")) {
            return NONE;
        }
        else if (parmValue.equalsIgnoreCase("TIFFNONE")) {
            return TIFFNONE;
        }
        else if (parmValue.equalsIgnoreCase("TIFFHORIZ")) {
            return TIFFHORIZ;
        }
        else if (parmValue.equalsIgnoreCase("PNGNONE")) {
            return PNGNONE;
        }
        else if (parmValue.equalsIgnoreCase("PNGSUB")) {
            return PNGSUB;
        }
        else if (parmValue.equalsIgnoreCase("PNGUP")) {
            return PNGUP;
        }
        else if (parmValue.equalsIgnoreCase("PNGAVG")) {
            return PNGAVG;
        }
        else if (parmValue.equalsIgnoreCase("PNGPAETH")) {
            return PNGPAETH;
        }
        else if (parmValue.equalsIgnoreCase("PNGOPT")) {
            return PNGOPT;
        }
        else if (parmValue.equalsIgnoreCase("ADAPTIVE")) {
            return ADAPTIVE;
        }
        // Any text that matches no name ends here: the exception is logged on the debug context
        // and thrown with the label "Predictor" and the rejected value.
        ParmException ex = new ParmException(new ParmMessage(ParmMessageID.INVALID_ENUM, "Predictor", parmValue));
        dc.exception(ex);
        throw ex;
    }


	/**
	 * This overloads rather than overrides Object.equals, so equals(Object) keeps identity
	 * comparison. Unlike parseString the match is case-sensitive: PNGSUB.equals("PNGSUB") is true
	 * but PNGSUB.equals("pngsub") is false, and a null argument throws NullPointerException.
	 */
	public boolean equals(String strObject) {
        DebugContext dc = m_dcEquals;
        dc.entry();
		boolean retVal = strObject.equals(m_name);
        dc.exit(retVal);
        return retVal;
	}
	
	public String toString() {
		return m_name;
	}

}
