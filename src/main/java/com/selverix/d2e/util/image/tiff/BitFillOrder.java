package com.selverix.d2e.util.image.tiff;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

/**
 * Fixed set of two fill orders. The constructor is private, so LEFT_RIGHT and RIGHT_LEFT are the
 * only instances made here. Since equals is not overridden, comparisons go by identity.
 */
public class BitFillOrder implements Serializable {
	
	private static final DebugContext parseContext = Debug.getDC("com.selverix.d2e.dcom.BitFillOrderEnum.parseString");
	private static final DebugContext matchesContext = Debug.getDC("com.selverix.d2e.dcom.BitFillOrderEnum.equals");







	public static final BitFillOrder LEFT_RIGHT = new BitFillOrder( 1, "LEFTRIGHT" );
	public static final BitFillOrder RIGHT_LEFT = new BitFillOrder( 2, "RIGHTLEFT" );

	private int value;
	private String name;

	/*
	 * Private constructor to prevent instantiation by others.
	 */
	private BitFillOrder( int value, String name ) {
	   this.value = value;
	   this.name = name;
	}

	public final int getValue() {
	   return this.value;
	}

	/**
	 * Parse the string parameter and return the corresponding BitFillOrder type.
	 * 
	 * @param bitFillOrderName name of the bitfillorder type to return.
	 * 
	 * @return BitFillOrderType
	 * 
	 * @exception ParmException The method will throw this exception if the bitfillorderName
	 * parameter is not valid.
	 */
	public static BitFillOrder parse( String bitFillOrderName ) throws ParmException {
	   
		parseContext.entry();
		
		// Matching ignores case, so "leftright" is accepted. A null name throws
		// NullPointerException here, before any message is built.
		if (bitFillOrderName.equalsIgnoreCase( "LEFTRIGHT" ))
		{	
		
			return BitFillOrder.LEFT_RIGHT;
		
		}
		else if (bitFillOrderName.equalsIgnoreCase( "RIGHTLEFT" ))
		{
			
			return BitFillOrder.RIGHT_LEFT;
		
		}
		else 
		{
					
			// Any other name, including the empty string, ends in a ParmException that carries the
			// rejected value.
			ParmException arge = new ParmException( new ParmMessage( ParmMessageID.INVALID_ENUM, "BitFillOrder", bitFillOrderName ));
			parseContext.exception(arge);
			throw arge;
	
		}

	}

	/**
	 * Check if the string parameter identifies the same string as this BitFillOrder type
	 * with its String name.
	 * 
	 * @param bitFillOrderName name to compare with this BitFillOrder type name.
	 * 
	 * @return boolean true if the bitfillorderName parameter is an exact match to this
	 * BitFillOrder type name.
	 */
	public boolean matchesName(String bitFillOrderName)
	{
	
		matchesContext.entry();
		// Unlike parse, this is case-sensitive: "leftright" does not match LEFT_RIGHT. A null
		// argument yields false.
		boolean bEQ = (bitFillOrderName.equals(name));

		matchesContext.exit(bEQ);
		return bEQ;
	
	}
	

	public String toString() 
	{
	
		return this.name;
	
	}
	
}
