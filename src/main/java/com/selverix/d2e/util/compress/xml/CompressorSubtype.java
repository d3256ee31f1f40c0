/*
 * Enumeration of compressor subtypes, built as a fixed set of constant instances that each carry
 * an integer code and a label. parse maps text to one of those instances without regard to case,
 * and throws a ParmException with an invalid-enum message for any other text. matchesLabel
 * compares a string with the label exactly. The handler's subtype property compares these values
 * with ==.
 */
package com.selverix.d2e.util.compress.xml;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

public class CompressorSubtype implements Serializable {

    private static final DebugContext parseDc  = Debug.getDC( "com.selverix.d2e.util.compress.xml.CompressorSubtypeEnum.parseString" );

    private static final DebugContext equalsDc = Debug.getDC( "com.selverix.d2e.util.compress.xml.CompressorSubtypeEnum.equals"      );

	public static final CompressorSubtype GROUP31D  = new CompressorSubtype( 1, "GROUP31D"  );
	public static final CompressorSubtype GROUP32D  = new CompressorSubtype( 2, "GROUP32D"  );
	public static final CompressorSubtype GROUP4  = new CompressorSubtype( 3, "GROUP4"  );
	public static final CompressorSubtype MMR  = new CompressorSubtype( 4, "MMR"  );
	public static final CompressorSubtype PACKBITS  = new CompressorSubtype( 5, "PACKBITS"  );
	public static final CompressorSubtype METACODE  = new CompressorSubtype( 6, "METACODE"  );
	/**
	 * NONE is the default of the handler's subtype property, so it decides isDefaultValue and
	 * whether the subtype gets written.
	 */
	public static final CompressorSubtype NONE  = new CompressorSubtype( 7, "NONE"  );
	public static final CompressorSubtype RUNPAIRS  = new CompressorSubtype( 8, "RUNPAIRS"  );

    private int		code;
    private String	label;

    /**
     * Private, so the constants above are the only instances created here.
     */
    private CompressorSubtype( int code, String label ) {
        this.code = code;
        this.label = label;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Tests each label in declaration order without regard to case, so "mmr" or "Mmr" both return
     * MMR. A null argument throws NullPointerException at the first comparison rather than a
     * ParmException.
     */
    public static CompressorSubtype parse ( String s ) throws ParmException {
        DebugContext dc = CompressorSubtype.parseDc;
        dc.entry();
		if ( s.equalsIgnoreCase( "GROUP31D" ) ) {
			return GROUP31D;
		}
		if ( s.equalsIgnoreCase( "GROUP32D" ) ) {
			return GROUP32D;
		}
		if ( s.equalsIgnoreCase( "GROUP4" ) ) {
			return GROUP4;
		}
		if ( s.equalsIgnoreCase( "MMR" ) ) {
			return MMR;
		}
		if ( s.equalsIgnoreCase( "PACKBITS" ) ) {
			return PACKBITS;
		}
		if ( s.equalsIgnoreCase( "METACODE" ) ) {
			return METACODE;
		}
		if ( s.equalsIgnoreCase( "NONE" ) ) {
			return NONE;
		}
		if ( s.equalsIgnoreCase( "RUNPAIRS" ) ) {
			return RUNPAIRS;
		}
		// Reached only when no label matched; the error is passed to the debug context, then
		// thrown.
		ParmException error =
			new ParmException( 
				new ParmMessage( 
					ParmMessageID.INVALID_ENUM,
					"CompressorSubtype",
					s ) );
		dc.exception( error );
		throw error;
    }

    /**
     * Unlike parse, this check is case-sensitive: for NONE, "NONE" gives true but "none" gives
     * false. A null argument gives false.
     */
    public boolean matchesLabel(String value){
        DebugContext dc = CompressorSubtype.equalsDc;
        dc.entry();
        boolean equals = value.equals(label);
        dc.exit(equals);
        return equals;
    }

    public String toString()
    {
        // The label is accepted back by parse, so toString and parse round-trip.
        return label;
    }
}
