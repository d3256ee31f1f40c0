/*
 * Holds an RGB color as three integer property items, red, green and blue, and plugs them into the
 * ParmHandler framework. Through the framework they can be set by name from text, written as
 * attributes of a D2eColor element, compared, cloned and reported. Each name-based method matches
 * the three names case-insensitively and passes any other name to the base class, except
 * getUnresolvedValueByName, which returns null for them. Field initializers create the items, and
 * privateInit resets them; the constructor and both init methods call it around the base
 * initialization.
 */
package com.selverix.d2e.util.color.xml;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoInt;
import com.selverix.d2e.parm.PropertyItemInt;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

public abstract class D2eColorParmHandler extends ParmHandler implements IHasPreferredDefaults 
{
	private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e.util.color.xml.D2eColorParmHandler.init");
	private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.color.xml.D2eColorParmHandler.setParmByName");
	private static final DebugContext m_dcWriteXml     = Debug.getDC("com.selverix.d2e.util.color.xml.D2eColorParmHandler.writeXml");
	private static final DebugContext m_dcToString     = Debug.getDC("com.selverix.d2e.util.color.xml.D2eColorParmHandler.toString");
	private static final DebugContext m_dcClone        = Debug.getDC("com.selverix.d2e.util.color.xml.D2eColorParmHandler.clone");

	/**
	 * Writing tips that toWriter applies before it starts the element.
	 */
	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

	/**
	 * Field initializers have already created m_red, m_green and m_blue when this body runs, so
	 * privateInit can reset them here.
	 */
	public D2eColorParmHandler()
	{
		privateInit(false);
	}

	public void init()
	{
		m_dcInit.entry();

		privateInit(false);
		
		super.init();

	    m_dcInit.exit();
	}

	/**
	 * Components are reset before the base init and, when preferred defaults are wanted, again
	 * after it, so they end on their preferred defaults whatever the base init did. If the boolean
	 * form of the base init throws any exception, its plain init runs instead.
	 */
	public void init(boolean preferredDefaults)
	{
		m_dcInit.entry();

		privateInit(preferredDefaults);
		
		try {super.init(preferredDefaults);}
		catch (Exception e) { super.init();}

		if (preferredDefaults)
		{
			privateInit(preferredDefaults);
		}

		m_dcInit.exit();
	}
	/**
	 * Unlike init(boolean), this leaves components without preferred-default support untouched and
	 * ignores any exception from the base init.
	 */
	protected void initPreferredDefaults()
	{
		// Re-initializes the properties that handle preferred defaults to their
		// preferred default values, then does the same for the base class.

		if (m_red.handlesPreferredDefaults()) m_red.init(true);
		if (m_green.handlesPreferredDefaults()) m_green.init(true);
		if (m_blue.handlesPreferredDefaults()) m_blue.init(true);

		try {super.init(true);}
		catch (Exception e) {}
	}
	/**
	 * A component takes the preferred-default path only if its item supports it; otherwise the
	 * flag is ignored and the item gets its plain init.
	 */
	private void privateInit(boolean preferredDefaults)
	{
		/*#INIT-INTERNAL*/
		if (m_red.handlesPreferredDefaults()) m_red.init(preferredDefaults);
		else                                  m_red.init();

		if (m_green.handlesPreferredDefaults()) m_green.init(preferredDefaults);
		else                                    m_green.init();

		if (m_blue.handlesPreferredDefaults()) m_blue.init(preferredDefaults);
		else                                   m_blue.init();

		/*EOF#INIT-INTERNAL*/
	}
	
	/**
	 * "RED", "red" and "Red" all parse into the red item; a ParmException from the item's parse
	 * propagates to the caller.
	 */
	public void setParmByName(String parmName, String parmValue)
	throws ParmException
	{
		m_dcSetParmByName.entry();
		if (m_dcSetParmByName.isEnabled(5)) m_dcSetParmByName.log(5,"name="+parmName+" : value="+parmValue);

		/*#SET-PARM-IMP*/
		if (parmName.equalsIgnoreCase("Red")) parseRed(parmValue);
		else if (parmName.equalsIgnoreCase("Green")) parseGreen(parmValue);
		else if (parmName.equalsIgnoreCase("Blue")) parseBlue(parmValue);
		else super.setParmByName(parmName,parmValue);
		/*EOF#SET-PARM-IMP*/

		m_dcSetParmByName.exit();
	}

	/**
	 * The node is nodeName when it is non-null and non-empty, else "D2eColor", and the class name
	 * goes into the start tag only on request. Attributes are written before nested objects, and
	 * the element is closed with the same node name; for example, toWriter(w, false, null) opens
	 * and closes a D2eColor element.
	 */
	public void toWriter(IParmObjectWriter destWriter, boolean writeTheClassName, String nodeName)
	throws IOException
	{
		String sNode;
		if (nodeName != null && nodeName.length() != 0)
		{
			sNode = nodeName;	
		}
		else
		{
			sNode = getParmDefaultNode();
		}
		
		destWriter.setWritingTips(WRITING_TIPS);
			
		if (writeTheClassName)	destWriter.startElement(sNode,this.getClass().getName());
		else                  	destWriter.startElement(sNode);
  
		writePrimatives(destWriter);
  
		writeObjects(destWriter);

		destWriter.endElement(sNode);
	}

	protected void writePrimatives(IParmObjectWriter destWriter)
	throws IOException
	{
		/*#WRITE-PRIMATIVES*/
		/*#RED*/
		boolean wantsDefaults = destWriter.wantsDefaults();

		// A component is written when the writer wants defaults, when its value is resolvable, or
		// when it is not at its default, and its unresolved text is the value written. Example:
		// with defaults not wanted, a red still at its default and not resolvable is omitted,
		// while red set to 128 is written as red="128".
		if (wantsDefaults || m_red.isResolvable() || (!isRedDefaultValue()))
		{
			destWriter.writePrimativeAsAttribute("red", m_red.getUnresolvedValue());
		}
		/*EOF#RED*/
		/*#GREEN*/
		if (wantsDefaults || m_green.isResolvable() || (!isGreenDefaultValue()))
		{
			destWriter.writePrimativeAsAttribute("green", m_green.getUnresolvedValue());
		}
		/*EOF#GREEN*/
		/*#BLUE*/
		if (wantsDefaults || m_blue.isResolvable() || (!isBlueDefaultValue()))
		{
			destWriter.writePrimativeAsAttribute("blue", m_blue.getUnresolvedValue());
		}
		/*EOF#BLUE*/
		/*EOF#WRITE-PRIMATIVES*/
		super.writePrimatives(destWriter);
	}

	/**
	 * A color holds no nested objects, so only the base class writes any.
	 */
	protected void writeObjects(IParmObjectWriter destWriter)
	throws IOException
	{
		/*#WRITE-OBJECTS*/
		destWriter.wantsDefaultObjects();

		/*EOF#WRITE-OBJECTS*/
		super.writeObjects(destWriter);
	}

	/**
	 * True only when all three components and the base state are at their defaults; the first
	 * component not at its default ends the check.
	 */
	public boolean isDefault()
	{
		/*#IS-DEFAULT*/
		if (!isRedDefaultValue()) return false;
		if (!isGreenDefaultValue()) return false;
		if (!isBlueDefaultValue()) return false;

		/*EOF#IS-DEFAULT*/		
		return super.isDefault();
	}

	/**
	 * An instance of any D2eColorParmHandler subclass can compare equal; components are compared
	 * in red, green, blue order, and the base class decides last.
	 */
	public boolean equals(Object comparisonValue)
	{
		if (comparisonValue == null) return false;
		if (comparisonValue instanceof D2eColorParmHandler == false) return false;

		D2eColorParmHandler rhs = (D2eColorParmHandler) comparisonValue;

		if (
		/*#EQUALS*/
		!m_red.equals(rhs.m_red))  return false;
		if (!m_green.equals(rhs.m_green))  return false;
		if (!m_blue.equals(rhs.m_blue))  return false;

		/*EOF#EQUALS*/
		return super.equals(comparisonValue);
	}

	public String toReportString(int indent)
	{
		StringBuffer buffer = new StringBuffer(); 
		buffer = toReportString(indent, buffer);
		return buffer.toString();
	}

	/**
	 * Appends each component's report at the given indent, with a line separator after red and
	 * after green but none after blue, then the base report, and returns the same buffer it was
	 * given.
	 */
	public StringBuffer toReportString(int indent, StringBuffer buffer)
	{
		m_dcToString.entry();

		/*#REPORT*/
		/*#RED*/
		m_red.fillReportBuffer(buffer,indent);
		buffer.append(LINE_SEPARATOR);
		/*EOF#RED*/
		/*#GREEN*/
		m_green.fillReportBuffer(buffer,indent);
		buffer.append(LINE_SEPARATOR);
		/*EOF#GREEN*/
		/*#BLUE*/
		m_blue.fillReportBuffer(buffer,indent);
		/*EOF#BLUE*/
		/*EOF#REPORT*/

		super.toReportString(indent,buffer);

		m_dcToString.exit();
		return buffer;
		
	}

	public Object clone()
	throws CloneNotSupportedException
	{
		m_dcClone.entry();
		 
		// After the base copy, each component item is cloned with the copy as owner, so the copy
		// holds its own items and setting a component on one object leaves the other unchanged.
		D2eColorParmHandler rhs = (D2eColorParmHandler) super.clone();

		/*#CLONE*/
		rhs.m_red = (PropertyItemInt) m_red.clone(rhs);
		rhs.m_green = (PropertyItemInt) m_green.clone(rhs);
		rhs.m_blue = (PropertyItemInt) m_blue.clone(rhs);

		/*EOF#CLONE*/
		m_dcClone.exit();
		 
		return rhs;
	}

	/*#ACCESSOR-CLASS-MEMBERS*/

	static final PropertyInfoInt PROPERTY_INFO_Red = new PropertyInfoInt("Red",0,"",
			"Red RGB component 0-255",0,0,255,"0",0);
	
	/**
	 * Per-instance red item built on the shared PROPERTY_INFO_Red descriptor; getRed, setRed,
	 * parseRed and isRedDefaultValue all go through it, and green and blue follow the same
	 * pattern.
	 */
	protected PropertyItemInt m_red = new PropertyItemInt(this,PROPERTY_INFO_Red);

	public int getRed() {return m_red.getValue();	}
	public void setRed(int value) throws ParmException { m_red.setValue(value); }

	protected void parseRed(String parmValue) throws ParmException
	{m_red.parse(parmValue);}

	public boolean isRedDefaultValue() {return m_red.isDefaultValue();}

	static final PropertyInfoInt PROPERTY_INFO_Green = new PropertyInfoInt("Green",0,"",
			"Green RGB component 0-255",0,0,255,"0",0);
	
	protected PropertyItemInt m_green = new PropertyItemInt(this,PROPERTY_INFO_Green);

	public int getGreen() {return m_green.getValue();	}
	public void setGreen(int value) throws ParmException { m_green.setValue(value); }

	protected void parseGreen(String parmValue) throws ParmException
	{m_green.parse(parmValue);}

	public boolean isGreenDefaultValue() {return m_green.isDefaultValue();}

	static final PropertyInfoInt PROPERTY_INFO_Blue = new PropertyInfoInt("Blue",0,"",
			"Blue RGB component 0-255",0,0,255,"0",0);
	
	protected PropertyItemInt m_blue = new PropertyItemInt(this,PROPERTY_INFO_Blue);

	public int getBlue() {return m_blue.getValue();	}
	public void setBlue(int value) throws ParmException { m_blue.setValue(value); }

	protected void parseBlue(String parmValue) throws ParmException
	{m_blue.parse(parmValue);}

	public boolean isBlueDefaultValue() {return m_blue.isDefaultValue();}

	/**
	 * Returns the component's value as a string; any other name, or a component whose string is
	 * null, falls back to the base class.
	 */
	public Object getParmByName(String parmName)
	{
		Object rc = null;

		/*#GET-PARM-IMP*/
		if (parmName.equalsIgnoreCase("red")) rc = m_red.getValueAsString();
		else if (parmName.equalsIgnoreCase("green")) rc = m_green.getValueAsString();
		else if (parmName.equalsIgnoreCase("blue")) rc = m_blue.getValueAsString();
		
		/*EOF#GET-PARM-IMP*/		
		if (rc == null) rc = super.getParmByName(parmName);
		
		return rc;
	}

	/**
	 * Gives a component's raw text before resolution; unlike getParmByName, any other name returns
	 * null without asking the base class.
	 */
	public Object getUnresolvedValueByName(String parmName)
	{
		String unresolvedValue = null;

		/*#GET-UNRESOLVED-VALUE*/
		if (parmName.equalsIgnoreCase("red")) unresolvedValue = m_red.getUnresolvedValue();
		else if (parmName.equalsIgnoreCase("green")) unresolvedValue = m_green.getUnresolvedValue();
		else if (parmName.equalsIgnoreCase("blue")) unresolvedValue = m_blue.getUnresolvedValue();
		
		/*EOF#GET-UNRESOLVED-VALUE*/		
		return unresolvedValue;
	}
	public static final D2eColorParmInfo PARM_INFO = new D2eColorParmInfo();

	public IParmInfo getParmInfo()
	{
		return PARM_INFO;
	}
    /**
     * Looks up the static descriptors case-insensitively and falls back to the base class for
     * other names.
     */
    public PropertyInfo getParmInfoByName(String strName)
    {
    	PropertyInfo rc = null;
    	
		/*#GET-PROPERTY-INFO*/
		if (strName.equalsIgnoreCase("red")) rc = PROPERTY_INFO_Red;
		else if (strName.equalsIgnoreCase("green")) rc = PROPERTY_INFO_Green;
		else if (strName.equalsIgnoreCase("blue")) rc = PROPERTY_INFO_Blue;
		
		/*EOF#GET-PROPERTY-INFO*/		
		if (rc == null) rc = super.getParmInfoByName(strName);
		
		return rc;
    	
    }

	public boolean isStandardStyle() {return true;}

	/*EOF#ACCESSOR-CLASS-MEMBERS*/

	public ParmHandler getParmObjectByName(String parmName)
	{
	    // No nested objects are known here, so every name is delegated to the base class.
	    ParmHandler rc = null;

	    /*#GET-PARMOBJECT-IMP*/
	    
	    /*EOF#GET-PARMOBJECT-IMP*/
	    if (rc == null) rc = super.getParmObjectByName(parmName);

	    return rc;
	}
	
	/**
	 * A color takes no nested objects of its own; every call goes to the base class.
	 */
	public void applyParmObjectByName(String parmName,ParmHandler parmObject) 
	throws ParmException
	{

	    /*#APPLY-PARMOBJECT-IMP*/
	    
	    /*EOF#APPLY-PARMOBJECT-IMP*/
	    super.applyParmObjectByName(parmName, parmObject);
	}

	public String getParmDefaultNode() {return "D2eColor";}

	/**
	 * Only passes the resolver to the base class; no component item is given it here.
	 */
	public void setPoJobVarResolver(JobVarResolver jobVarResolver)
	{
		super.setPoJobVarResolver(jobVarResolver);
		
		/*#JOBVAR-RESOLVER*/
		/*EOF#JOBVAR-RESOLVER*/
	}

	/*EOF#ACCESSOR-CLASS*/
}
