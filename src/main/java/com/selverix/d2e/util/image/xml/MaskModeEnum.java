package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmMessage;
import com.selverix.d2e.parm.ParmMessageID;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.Serializable;

/**
 * MaskMode Enumeration.
 *
 */
public class MaskModeEnum implements Serializable
{
    private static final DebugContext m_dcParseString = Debug.getDC("com.selverix.d2e." +
    "util.image.xml.MaskModeEnum.parseString");
    
    private static final DebugContext m_dcEquals = Debug.getDC("com.selverix.d2e." +
    "util.image.xml.MaskModeEnum.equals");
    
    //--------------------
 // Defined Enums
 //--------------------
    
 /** COLOR value */
 public final static MaskModeEnum COLOR = 
     new MaskModeEnum(1, "COLOR");
 
 /** INDEX value */
 public final static MaskModeEnum INDEX = 
     new MaskModeEnum(2, "INDEX");
 
 /** COLORRANGE value */
 public final static MaskModeEnum COLORRANGE = 
     new MaskModeEnum(3, "COLORRANGE");
 
 /** INDEXRANGE value */
 public final static MaskModeEnum INDEXRANGE = 
     new MaskModeEnum(4, "INDEXRANGE");
 
 /** ALPHA value */
 public final static MaskModeEnum ALPHA = 
     new MaskModeEnum(5, "ALPHA");
 
 //------------------
 // Implementation
 //------------------
 
 /** Id for this enum */
 private int m_id;
 
 /** Name for this enum */
 private String m_name;

 /** Constructor.
     *
     * @param id    enum id
     * @param name  enum name
     */
 private MaskModeEnum(int id, String name)
 {
     // Ids run from 1 to 5 in declaration order, and each id appears once.
     m_id = id;
     m_name = name;
 }

 /**
     * @return id for this enum
     */
 public final int getId()
 {
     return m_id;
 }
 
    /**
     * Parse string to enum.
     *
     * @param  name  string value to be parsed
     *
     * @return MaskModeEnum
     * @throws ParmException Parm exception
     */
 public static MaskModeEnum parseString(String name) throws ParmException
 {
     DebugContext dc = m_dcParseString;
     dc.entry();
     // Names match case-insensitively, so "color" yields COLOR; a null name throws
     // NullPointerException.
     if (name.equalsIgnoreCase("COLOR"))
     {
         return COLOR;
     }

     if (name.equalsIgnoreCase("INDEX"))
     {
         return INDEX;
     }

     if (name.equalsIgnoreCase("COLORRANGE"))
     {
         return COLORRANGE;
     }

     if (name.equalsIgnoreCase("INDEXRANGE"))
     {
         return INDEXRANGE;
     }

     if (name.equalsIgnoreCase("ALPHA"))
     {
         return ALPHA;
     }

     // Any other name is logged and rejected with INVALID_ENUM, reporting the type "MaskMode" and
     // the given name.
     ParmException exception = 
         new ParmException(new ParmMessage(ParmMessageID.INVALID_ENUM, "MaskMode", name) );
     dc.exception(exception);
     throw exception;
 }

 /**
  * Test if the name is equal to this enums name
  *
  * @param name  name to compare
  *
  * @return <code>true</code> if the name is equal to this enums name
  */
 public boolean equals(String name)
 {
     // This overloads Object.equals and does not override it, so comparing two MaskModeEnum
     // objects still uses identity.
     DebugContext dc = m_dcEquals;
     dc.entry();
     // Case-sensitive, unlike parseString, so COLOR.equals("color") is false even though
     // parseString("color") returns COLOR. A null name throws NullPointerException.
     boolean retValue = name.equals(m_name);
     dc.exit(retValue);
     return retValue;
 }
 
 /**
     * @return name for this enum
     */
 public String toString()
 {
     return m_name;
 }
 
}
