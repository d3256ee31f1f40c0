package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

/**
 * This class is used as the datatype for Compression Type that can be
 * read from and written to XML files.
 */
public class CompressOptionsEnum implements Serializable {
	private static final DebugContext m_dcParseString = Debug.getDC("com.selverix.d2e.util.compress.parm.CompressOptionsEnum.parseString");
	private static final DebugContext m_dcEquals = Debug.getDC("com.selverix.d2e.util.compress.parm.CompressOptionsEnum.equals");

	/** Standard Compression */
	public static final CompressOptionsEnum CCITT_STANDARD = new CompressOptionsEnum(1, "CCITT_STANDARD");
	/** Tiff Type Compression 2 */
	public static final CompressOptionsEnum TIFF_TYPE2 = new CompressOptionsEnum(2, "TIFF_TYPE2");

	private int m_id;
	private String m_name;

	/** Make it so that only this class instantiates new instances of a compression type */
	private CompressOptionsEnum(int id, String name) {
		m_id = id;
		m_name = name;
	}
	
	public final int getId() {
		// The value is 1 for CCITT_STANDARD and 2 for TIFF_TYPE2.
		return m_id;		
	}
	
	public static CompressOptionsEnum parseString(String value) throws ParmException {
		DebugContext dc = m_dcParseString;
	    dc.entry();
				// Matching is case-insensitive, so "tiff_type2" gives TIFF_TYPE2. A null value
				// throws NullPointerException.
				if (value.equalsIgnoreCase("CCITT_STANDARD")) return CCITT_STANDARD;
		else 	if (value.equalsIgnoreCase("TIFF_TYPE2")) return TIFF_TYPE2;

		// Any other text, including an empty string, throws a ParmException with INVALID_ENUM.
		ParmException e = new ParmException(new ParmMessage(ParmMessageID.INVALID_ENUM, "CompressOptions", value));
		dc.exception(e);
		throw e;
	}

	/**
	 * This overloads equals with a String argument and does not override Object.equals. It is
	 * case-sensitive, unlike parseString.
	 */
	public boolean equals(String value) {
		DebugContext dc = m_dcEquals;
		dc.entry();
		boolean v = value.equals(m_name);
		dc.exit(v);
		return v;
	}

	public String toString() {
		return m_name;
	}
}
