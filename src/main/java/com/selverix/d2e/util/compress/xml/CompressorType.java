/*
 * Names the compressors that can be chosen in configuration, as nine fixed instances. Parse maps a
 * label to its instance regardless of case and throws a ParmException for any other text.
 * matchesLabel compares a string with the label exactly. Calls to parse and matchesLabel are
 * traced through two debug contexts.
 */
package com.selverix.d2e.util.compress.xml;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

public class CompressorType implements Serializable {

    /**
     * Trace output goes under these context names as written, so a d2e.debug prefix must match
     * them rather than the class name.
     */
    private static final DebugContext parseDc  = Debug.getDC( "com.selverix.d2e.util.compress.xml.CompressorTypeEnum.parseString" );

    private static final DebugContext equalsDc = Debug.getDC( "com.selverix.d2e.util.compress.xml.CompressorTypeEnum.equals"      );

	public static final CompressorType NONE  = new CompressorType( 1, "NONE"  );
	public static final CompressorType DCT  = new CompressorType( 2, "DCT"  );
	public static final CompressorType LZW  = new CompressorType( 3, "LZW"  );
	public static final CompressorType RL  = new CompressorType( 4, "RL"  );
	public static final CompressorType FLATE  = new CompressorType( 5, "FLATE"  );
	public static final CompressorType ASCII85  = new CompressorType( 6, "ASCII85"  );
	public static final CompressorType ASCIIHEX  = new CompressorType( 7, "ASCIIHEX"  );
	public static final CompressorType METACODE  = new CompressorType( 8, "METACODE"  );
	public static final CompressorType BITMAP  = new CompressorType( 9, "BITMAP"  );

    private int		code;
    private String	label;

    private CompressorType( int code, String label ) {
        this.code = code;
        this.label = label;
    }

    public final int getCode() {
        return code;
    }

    /**
     * A null s throws NullPointerException from equalsIgnoreCase.
     */
    public static CompressorType parse ( String s ) throws ParmException {
        DebugContext dc = CompressorType.parseDc;
        dc.entry();
		// Matching ignores case, so "dct" and "Dct" both return DCT.
		if ( s.equalsIgnoreCase( "NONE" ) ) {
			return NONE;
		}
		if ( s.equalsIgnoreCase( "DCT" ) ) {
			return DCT;
		}
		if ( s.equalsIgnoreCase( "LZW" ) ) {
			return LZW;
		}
		if ( s.equalsIgnoreCase( "RL" ) ) {
			return RL;
		}
		if ( s.equalsIgnoreCase( "FLATE" ) ) {
			return FLATE;
		}
		if ( s.equalsIgnoreCase( "ASCII85" ) ) {
			return ASCII85;
		}
		if ( s.equalsIgnoreCase( "ASCIIHEX" ) ) {
			return ASCIIHEX;
		}
		if ( s.equalsIgnoreCase( "METACODE" ) ) {
			return METACODE;
		}
		if ( s.equalsIgnoreCase( "BITMAP" ) ) {
			return BITMAP;
		}
		// The message carries the type name and the rejected text, for example "CompressorType"
		// and "ZIP".
		ParmException error =
			new ParmException( 
				new ParmMessage( 
					ParmMessageID.INVALID_ENUM,
					"CompressorType",
					s ) );
		// The error is traced before it is thrown, so it shows in the debug output even if a
		// caller catches it.
		dc.exception( error );
		throw error;
    }

    public boolean matchesLabel(String value){
        DebugContext dc = CompressorType.equalsDc;
        dc.entry();
        // Unlike parse, this is case-sensitive: on DCT, matchesLabel("dct") is false. A null value
        // throws NullPointerException.
        boolean equals = value.equals(label);
        dc.exit(equals);
        return equals;
    }

    public String toString()
    {
        return label;
    }
}
