package com.selverix.d2e.util.image.tiff;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

/**
 * Fixed set of four compression choices, created only here. Since equals is not overridden,
 * comparisons are by identity with these constants.
 */
public class Compress implements Serializable {
	
	// Debug Contexts
	// *******************************************************************
	private static final DebugContext parseContext = Debug.getDC("com.selverix.d2e.dcom.CompressEnum.parseString");
	private static final DebugContext matchesContext = Debug.getDC("com.selverix.d2e.dcom.CompressEnum.equals");
	// *******************************************************************







	public static final Compress PACKBITS = new Compress( 1, "Packbits" );
	public static final Compress GROUP4 = new Compress( 2, "Group4" );
	public static final Compress GROUP31D = new Compress( 3, "Group31D" );
	public static final Compress NONE = new Compress( 4, "None" );

	private int value;
	private String name;

	/*
	 * Private constructor to prevent instantiation by others.
	 */
	private Compress( int value, String name ) {
	   this.value = value;
	   this.name = name;
	}

	/**
	 * The numbers 1 to 4 only tell the choices apart. They are not TIFF Compression codes;
	 * TiffWriter picks the written code per constant.
	 */
	public final int getValue() {
	   return this.value;
	}

	/**
	 * Parse the string parameter and return the corresponding Compress type.
	 * 
	 * @param compressName name of the compress type to return.
	 * 
	 * @return CompressType
	 * 
	 * @exception ParmException The method will throw this exception if the compressionName
	 * parameter is not valid.
	 */
	public static Compress parse( String compressName ) throws ParmException {
	   
		parseContext.entry();
		
		// Matching ignores case, so "GROUP4" and "group4" both parse. A null name throws
		// NullPointerException.
		if (compressName.equalsIgnoreCase( "Packbits" ))
		{	
		
			return Compress.PACKBITS;
		
		}
		else if (compressName.equalsIgnoreCase( "Group4" ))
		{
			
			return Compress.GROUP4;
		
		}
		else if (compressName.equalsIgnoreCase( "Group31D" ))
		{
			
			return Compress.GROUP31D;
		
		}
		else if (compressName.equalsIgnoreCase( "None" ))
		{
			
			return Compress.NONE;
		
		}
		else 
		{
					
			// Anything else, including an empty string, raises a ParmException carrying the
			// rejected name.
			ParmException arge = new ParmException( new ParmMessage( ParmMessageID.INVALID_ENUM, "Compress", compressName ));
			parseContext.exception(arge);
			throw arge;
	
		}

	}

	/**
	 * Check if the string parameter identifies the same string as this Compress type
	 * with its String name.
	 * 
	 * @param compressName name to compare with this compress type name.
	 * 
	 * @return boolean true if the compressionName parameter is an exact match to this
	 * CompressType name.
	 */
	public boolean matchesName(String compressName)
	{
	
		matchesContext.entry();
		// Case-sensitive, unlike parse: "group4" does not match GROUP4, and null gives false.
		boolean bEQ = (compressName.equals(name));

		matchesContext.exit(bEQ);
		return bEQ;
	
	}
	

	public String toString() 
	{
	
		return this.name;
	
	}
	
}
