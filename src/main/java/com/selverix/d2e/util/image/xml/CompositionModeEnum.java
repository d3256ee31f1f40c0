/*
 * Type-safe enumeration of the two composition modes, each with a numeric id and a name.
 * parseString maps text to a constant in any letter case and rejects anything else with a
 * ParmException. readResolve passes deserialized instances through parseString, so the two
 * constants stay the only instances in use.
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

public class CompositionModeEnum
    implements Serializable
{

    public static final CompositionModeEnum ADDITIVE =
        new CompositionModeEnum( 1, "ADDITIVE" );
    public static final CompositionModeEnum SUBTRACTIVE =
        new CompositionModeEnum( 2, "SUBTRACTIVE" );

    public final int getId( )
    {
        return m_id;
    }

    private CompositionModeEnum( int id, String name )
    {
        m_id = id;
        m_name = name;
    }

    public static CompositionModeEnum parseString( String value )
        throws ParmException
    {

        m_dcParseString.entry();

        CompositionModeEnum ret = null;
        // For example, "subtractive" gives SUBTRACTIVE, while a null value throws
        // NullPointerException rather than ParmException.
        if ( value.equalsIgnoreCase( "ADDITIVE" ) )
        {
            ret = ADDITIVE;
        }
        else
        if ( value.equalsIgnoreCase( "SUBTRACTIVE" ) )
        {
            ret = SUBTRACTIVE;
        }

        if ( ret == null )
        {
            ParmMessage pm = new ParmMessage(
                ParmMessageID.INVALID_ENUM,
                "CompositionMode",
                value );
            ParmException pe = new ParmException( pm );
            // Unknown text is logged to the debug context before the exception is thrown.
            m_dcParseString.exception( pe );
            throw pe;
        }

        m_dcParseString.exit( ret );
        return ret;
    }

    private static final DebugContext m_dcParseString =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositionModeEnum.parseString" );

    /**
     * Case-sensitive, unlike parseString: "ADDITIVE" matches ADDITIVE but "additive" does not.
     * This overloads Object.equals rather than overriding it, so comparing two constants as
     * Objects still uses identity.
     */
    public boolean equals( String s )
    {
        m_dcEquals.entry();

        boolean ret = s.equals( m_name );

        m_dcEquals.exit( ret );

        return ret;
    }

    public String toString( )
    {
        return m_name;
    }

    /** A deserialized value is the defined constant of its name. */
    private Object readResolve( )
        throws ObjectStreamException
    {
        try
        {
            return parseString( m_name );
        }
        catch ( ParmException pe )
        {
            // An unknown name in the stream is reported as InvalidObjectException, carrying the
            // name as its message.
            throw new InvalidObjectException( m_name );
        }
    }

    private int m_id;
    private String m_name;

    private static final DebugContext m_dcEquals =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositionModeEnum.equals" );
}
