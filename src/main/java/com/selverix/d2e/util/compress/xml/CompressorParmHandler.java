package com.selverix.d2e.util.compress.xml;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyItemPrimitive;
import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

/**
 * Parameter object for one compressor: a CompressorType enum, a CompressorSubtype enum and an
 * optional DataCompressionParm options object, written under the node "Compressor".
 */
public abstract class CompressorParmHandler extends 	ParmHandler 
								 implements IHasPreferredDefaults 
{
	// Debug contexts for this module...
	private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e.util.compress.xml.CompressorParmHandler.init");
	private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.compress.xml.CompressorParmHandler.setParmByName");
	private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.d2e.util.compress.xml.CompressorParmHandler.writeXml");
	private static final DebugContext m_dcToString = Debug.getDC("com.selverix.d2e.util.compress.xml.CompressorParmHandler.toString");
	private static final DebugContext m_dcClone = Debug.getDC("com.selverix.d2e.util.compress.xml.CompressorParmHandler.clone");
	private static final DebugContext m_dcGetOptions = Debug.getDC("com.selverix.d2e.util.compress.xml.CompressorParmHandler.getOptions");
	private static final DebugContext m_dcSetOptions = Debug.getDC("com.selverix.d2e.util.compress.xml.CompressorParmHandler.setOptions");
	
	// Constructor
	public CompressorParmHandler()
	{
		// Field initializers have already run here, so both enum properties and the default
		// options object exist before privateInit touches them.
		privateInit(false);
	}
	
	
	/**
	 * Method init - initialize this object using factory defaults. Sub-Class
	 * overrides must call base-class to complete the initialization.
	 */
	public void init()
	{
		DebugContext dc = m_dcInit;
		dc.entry();
		
		// This class's properties are reset before the base class resets its own.
		privateInit(false);
		super.init();
		
		dc.exit();
	}
	
	/**
	 * Method init - initialize this object using either (true) product defaults
	 * or (false) factory defaults. Sub-Class overrides must call base-class 
	 * to complete the initialization.
	 * @param preferred initialize with product-defined preferred defaults
	 */
	public void init(boolean preferred)
    {
		DebugContext dc = m_dcInit;
		dc.entry();
		
		// When the base preferred init fails, it falls back to factory defaults. The second
		// privateInit(true) then reapplies the preferred values, so they win over anything the
		// base init reset.
		privateInit(preferred);
		try
		{
			super.init(preferred);
		}
		catch (Exception e)
		{
			super.init();
		}
		if (preferred)
			privateInit(true);
		
		dc.exit();
    }
	/**
	 * Method initPreferredDefaults - initializes the properties and the
	 * options with the preferred defaults.
	 */
	protected void initPreferredDefaults()
	{
		// Only properties that handle preferred defaults are changed; the others keep their
		// current values. A failure in the base init is swallowed.
		if (m_compressorType.handlesPreferredDefaults())
			m_compressorType.init(true);
		if (m_compressorSubtype.handlesPreferredDefaults())
			m_compressorSubtype.init(true);
		// Options can be null after setOptions(null) or applyParmObjectByName, so every use of
		// them is guarded.
		if (m_options != null)
		{
			if (getOptions().handlesPreferredDefaults())
				getOptions().init(true);
		}
		
		try
		{
			super.init(true);
		}catch (Exception e)
		{
			// ignored
		}
	}
	
	/**
	 * Properties without preferred-default support always get their factory init, whatever the
	 * flag says.
	 */
	private void privateInit(boolean preferred)
	{
		if (m_compressorType.handlesPreferredDefaults())
			m_compressorType.init(preferred);
		else
			m_compressorType.init();
		if (m_compressorSubtype.handlesPreferredDefaults())
			m_compressorSubtype.init(preferred);
		else
			m_compressorSubtype.init();
		if (m_options != null)
		{
			if (m_options.handlesPreferredDefaults())
				m_options.init(preferred);
			else
				m_options.init();
		}
	}
	
	//--- ParmObject methods ---
	
	/**
	 * Override of setParmByName to enable this Object to be
	 * set by a "generalized" interface. A "child" object
	 * should call this method to allow the parent to apply
	 * the parm. If this method is unsuccessful it calls
	 * super's method.
	 * @param name name of parameter
	 * @param value text value of parameter
	 */
	public void setParmByName(String name, String value) throws ParmException
	{
		DebugContext dc = m_dcSetParmByName;
		dc.entry();
		if (dc.isEnabled(5))
			dc.log(5, "name="+name+" : value="+value);

		// Names match case-insensitively. "Options" is not handled here and goes to the base
		// class.
		if (name.equalsIgnoreCase("CompressorType"))
			parseCompressorType(value);
		else
		if (name.equalsIgnoreCase("CompressorSubtype"))
			parseCompressorSubtype(value);
		else
			super.setParmByName(name, value);
		
		dc.exit();
	}
	/**
	 * An Xml Writable Method to write this parm to an Xml Writer
	 * @param writer The writer to write to
	 * @param showClassName true to include the class name, false otherwise
	 * @param nodeName the name to give this node. If null or empty the default node name
	 * is written.
	 */
	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;
	public void toWriter(IParmObjectWriter writer, boolean showClassName, String nodeName)
		throws IOException
	{				
 		// A null or empty node name falls back to "Compressor".
 		if (nodeName == null || nodeName.length() == 0)
			nodeName = getParmDefaultNode();
		writer.setWritingTips(WRITING_TIPS);
 		if (showClassName)
 			writer.startElement(nodeName, this.getClass().getName());
 		else
 			writer.startElement(nodeName);
 		// Primitives are written as attributes, so they go out before any child element.
 		writePrimatives(writer);
 		writeObjects(writer);	
		writer.endElement(nodeName);	
	}

	/**
	 * Write all property primatives.
	 * Note: writer.writePrimative() is available but
 	 * there are corresponding "getValueAsString()" calls
 	 * or something less than the absolute raw value of the
 	 * property. If that is yhe case, write it the "manual" way
 	 * using writer.writePrimativeAsAttribute() or
 	 * writer.writePrimativeAsElement().
	 * @param writer the writer to write with.
	 */
	protected void writePrimatives(IParmObjectWriter writer)
	throws IOException
	{
		boolean wantsDefaults = writer.wantsDefaults();
		// CompressorType - has specific getXxx()
		if (wantsDefaults || m_compressorType.isResolvable() || !isCompressorTypeDefaultValue())
		{
			Object value = m_compressorType.getUnresolvedValue();
					writer.writePrimativeAsAttribute("compressorType", value);
		}
		// CompressorSubtype - has specific getXxx()
		if (wantsDefaults || m_compressorSubtype.isResolvable() || !isCompressorSubtypeDefaultValue())
		{
			Object value = m_compressorSubtype.getUnresolvedValue();
					writer.writePrimativeAsAttribute("compressorSubtype", value);
		}
		super.writePrimatives(writer);
	}
	/**
	 * Write all object properties.
	 * Note: writer.writeObject() is available but
 	 * there are corresponding "getXxx()" calls
 	 * or something less than the absolute raw value of the
 	 * property. If that is true write it the "manual" way
 	 * using writer.writePrimativeAsAttribute() or
 	 * writer.writePrimativeAsElement(). You will have to
 	 * determine if "someone else does it" or if it ends up
 	 * getting written twice.
	 * @param writer the writer to write with.
	 */
	protected void writeObjects(IParmObjectWriter writer)
	throws IOException
	{
		boolean wantsDefaultObjects = writer.wantsDefaultObjects();
		if (m_options != null)
		{
			String subClassName = "com.selverix.d2e.util.compress.parm.DataCompressionParm";
			String resolvedSubType = resolveSubTypes(subClassName);
			// A non-null subtype forces the options to be written even when they hold only
			// defaults.
			boolean isSubType = (resolvedSubType != null);
			if  (isSubType || wantsDefaultObjects || !getOptions().isDefault())
			{
				String subNodeName = "options";
				writeObject(writer, getOptions(), isSubType, subNodeName);
				// The nested write may change the writing tips, so this object's tips are restored
				// before the base class writes.
				writer.setWritingTips(WRITING_TIPS);
			}
				
		}
		super.writeObjects(writer);
	}
	/**
	 * The isDefault method asks the object if it has
	 * any non-default settings. This can be used by
	 * writers or archivers to determine if an object
	 * needs to be written or archived.
	 * @return true if all properties are default values
	 */
	public boolean isDefault()
	{
			// Null options count as default.
			if (!isCompressorTypeDefaultValue())
					return false;	// has some non-default properties
			if (!isCompressorSubtypeDefaultValue())
					return false;	// has some non-default properties
			if (m_options != null)
			{
				if (!getOptions().isDefault())
					return false;	// has some non-default data
			}
		return super.isDefault(); 
	}
    
	/**
     * Implementation of equals.
     */
    public boolean equals(Object object)
    {		
    	if (object == null)
			return false;
		// Any subclass instance can compare equal. The properties are compared first, then the
		// base-class state.
		if(!(object instanceof CompressorParmHandler))
		{	
			return false;
		}
		
		CompressorParmHandler 
		parmHandler = (CompressorParmHandler) object;
		
		
		if(!m_compressorType.equals(parmHandler.m_compressorType))
				return false;
		if(!m_compressorSubtype.equals(parmHandler.m_compressorSubtype))
				return false;
		// Two null options are equal; one null and one non-null are not.
		if(m_options == null ? parmHandler.m_options != null : !m_options.equals(parmHandler.m_options))
				return false;
		
    	return super.equals(object);
    }
    /**
	 * Method used to convert the parameter file to a readable
	 * string, primarily for tracing and debugging.
	 * @param indentation number of pad spaces to left.
	 * @return the converted parm file into a report-formatted string.
	 */
	public String 	toReportString(int indentation)
	{ 
		StringBuffer buf = new StringBuffer(); 
		return toReportString(indentation,buf).toString();
	}
	
	/** Method to fill a string buffer with useful information about the object.
	 *  Useful for debugging and tracing object states.
	 *  @param indentation number of pad spaces to left.
	 *  @param buf the buffer to fill
	 *  @return StringBuffer passed in as parameter.
	 */
	public StringBuffer toReportString(int indentation, StringBuffer buf)
	{
		DebugContext dc = m_dcToString;
		dc.entry();
		
		m_compressorType.fillReportBuffer(buf, indentation);
		buf.append(LINE_SEPARATOR);
			
		m_compressorSubtype.fillReportBuffer(buf, indentation);
		buf.append(LINE_SEPARATOR);
			
		fillWithIndentation(buf, indentation);
		if(m_options != null) 
		{
			buf.append("Options...");
			buf.append(LINE_SEPARATOR);
			getOptions().toReportString(indentation + 4, buf);
		}	
		else
				buf.append("Options = null");
	
		super.toReportString(indentation, buf);
		
		dc.exit();
		return buf;		
	}
	
	public Object clone()
	throws CloneNotSupportedException
	{
		DebugContext dc = m_dcClone;
		dc.entry();
		// The shallow base copy still shares property and options objects with the original. Each
		// property is cloned with the clone as its owner, and the options are copied when present.
		CompressorParmHandler clone = (CompressorParmHandler) super.clone();
		clone.m_compressorType = (CompressorTypeProperty) m_compressorType.clone(clone);
		clone.m_compressorSubtype = (CompressorSubtypeProperty) m_compressorSubtype.clone(clone);

		
		if (m_options != null)
			clone.m_options = (DataCompressionParm) m_options.clone();
		
		dc.exit();
		return clone;
	}
  //======================================================================
	//						Properties
	//======================================================================
	
	// CompressorType - "Enum"
	static final PropertyInfo		
			PROPERTY_INFO_CompressorType = PropertyInfo.newEnum("CompressorType",
				0,new String[] { "NONE", "DCT", "LZW", "RL", "FLATE", "ASCII85", "ASCIIHEX", "METACODE", "BITMAP" },"com.selverix.d2e.util.compress.xml.CompressorType","NONE", "", "NONE"); 

	// Compressor Type
	protected CompressorTypeProperty m_compressorType =
		new CompressorTypeProperty(	this,
									PROPERTY_INFO_CompressorType);

	public CompressorType getCompressorType( ) { return m_compressorType.getValue(); }

	public void setCompressorType( CompressorType value ) throws ParmException
					{ m_compressorType.setValue(value); }
	/**
	 * Method to parse a string into a value for this parameter
	 * and set it.
	 * @param value String representation of the new value.
	 * @throws ParmException unable to convert the string to a value
	 */
	protected void parseCompressorType(String value)
		throws ParmException
	{
		m_compressorType.parse(value);
	}
	/**
	 * Method to access parameter value internally
	 */
	public boolean isCompressorTypeDefaultValue()
	{
		return m_compressorType.isDefaultValue();
	}
	
	/**
	 * Enum property that can hold either a parsed CompressorType or an unresolved reference to be
	 * parsed on read.
	 */
	private class CompressorTypeProperty extends PropertyItemPrimitive
	{
	private CompressorType value = CompressorType.NONE;

		CompressorTypeProperty(ParmHandler parmHandler,
							  PropertyInfo propInfo)
		{
			super(parmHandler, propInfo);
		}
		public void init()
		{
			// Clearing m_resolvable drops any pending reference.
			super.m_resolvable = null;
			value = CompressorType.NONE;
		}
	
		public void init(boolean preferredDefaults)
		{
			super.m_resolvable = null;
			// Both branches give NONE, so preferred and factory defaults are the same.
			if(preferredDefaults)
				value = CompressorType.NONE;
			else
				value = CompressorType.NONE;
		}
		public boolean isDefaultValue()
		{
			// A pending reference is never default, even when it resolves to NONE.
			return (!isResolvable() && getValue() == CompressorType.NONE);
		}
		
		protected void parseResolvedString(String text)
			throws ParmException
		{
			value = 
				CompressorType.parse(text);
		}
		public CompressorType getValue()
		{
			// Any pending reference is resolved and parsed before the value is returned.
			resolveAndParse();
			return value;
		}
		public String getValueAsString()
		{
			String text;
			// While a reference is pending, its text is returned instead of a parsed value.
			if(m_resolvable != null)
				text = m_resolvable.toString();
			else 
				text = value.toString();
			return text;
		}
		public void setValue(CompressorType value)
		{
			// An explicit value replaces any pending reference.
			super.m_resolvable = null;
			this.value = value;
		}
		
		public boolean equals(Object object)
    	{
    		boolean equalValues = false;
    		if (object instanceof CompressorTypeProperty)
    		{
    			CompressorTypeProperty 
    			otherProperty = (CompressorTypeProperty) object;
    			
    			// Both sides are resolved by getValue, so this may parse references. When the
    			// instances differ, the labels are compared instead.
    			if(otherProperty.getValue() == getValue())
    				equalValues = true;
    			else
    				equalValues = 
    				value.matchesLabel(otherProperty.value.toString());
    		}
    		return equalValues;
    	}
		
	} 
			
// CompressorSubtype - "Enum"
	static final PropertyInfo		
			PROPERTY_INFO_CompressorSubtype = PropertyInfo.newEnum("CompressorSubtype",
				0,new String[] { "GROUP31D", "GROUP32D", "GROUP4", "MMR", "PACKBITS", "METACODE", "NONE", "RUNPAIRS" },"com.selverix.d2e.util.compress.xml.CompressorSubtype","NONE", "", "NONE"); 

	// Compressor Subtype
	protected CompressorSubtypeProperty m_compressorSubtype =
		new CompressorSubtypeProperty(	this,
									PROPERTY_INFO_CompressorSubtype);

	public CompressorSubtype getCompressorSubtype( ) { return m_compressorSubtype.getValue(); }

	public void setCompressorSubtype( CompressorSubtype value ) throws ParmException
					{ m_compressorSubtype.setValue(value); }
	/**
	 * Method to parse a string into a value for this parameter
	 * and set it.
	 * @param value String representation of the new value.
	 * @throws ParmException unable to convert the string to a value
	 */
	protected void parseCompressorSubtype(String value)
		throws ParmException
	{
		m_compressorSubtype.parse(value);
	}
	/**
	 * Method to access parameter value internally
	 */
	public boolean isCompressorSubtypeDefaultValue()
	{
		return m_compressorSubtype.isDefaultValue();
	}
	
	/**
	 * Same rules as CompressorTypeProperty, for CompressorSubtype.
	 */
	private class CompressorSubtypeProperty extends PropertyItemPrimitive
	{
	private CompressorSubtype value = CompressorSubtype.NONE;

		CompressorSubtypeProperty(ParmHandler parmHandler,
							  PropertyInfo propInfo)
		{
			super(parmHandler, propInfo);
		}
		public void init()
		{
			super.m_resolvable = null;
			value = CompressorSubtype.NONE;
		}
	
		public void init(boolean preferredDefaults)
		{
			super.m_resolvable = null;
			if(preferredDefaults)
				value = CompressorSubtype.NONE;
			else
				value = CompressorSubtype.NONE;
		}
		public boolean isDefaultValue()
		{
			return (!isResolvable() && getValue() == CompressorSubtype.NONE);
		}
		
		protected void parseResolvedString(String text)
			throws ParmException
		{
			value = 
				CompressorSubtype.parse(text);
		}
		public CompressorSubtype getValue()
		{
			resolveAndParse();
			return value;
		}
		public String getValueAsString()
		{
			String text;
			if(m_resolvable != null)
				text = m_resolvable.toString();
			else 
				text = value.toString();
			return text;
		}
		public void setValue(CompressorSubtype value)
		{
			super.m_resolvable = null;
			this.value = value;
		}
		
		public boolean equals(Object object)
    	{
    		boolean equalValues = false;
    		if (object instanceof CompressorSubtypeProperty)
    		{
    			CompressorSubtypeProperty 
    			otherProperty = (CompressorSubtypeProperty) object;
    			
    			if(otherProperty.getValue() == getValue())
    				equalValues = true;
    			else
    				equalValues = 
    				value.matchesLabel(otherProperty.value.toString());
    		}
    		return equalValues;
    	}
		
	}
    static final PropertyInfo PROPERTY_INFO_Options = 
	    PropertyInfo.newObject(	"Options",
	    						0,
	    						"com.selverix.d2e.util.compress.parm.DataCompressionParm",
	    						resolveSubTypes("com.selverix.d2e.util.compress.parm.DataCompressionParm"),"");
	/**
	 * Options exist by default; equality, reporting and writing all handle them being set to null.
	 */
	protected DataCompressionParm m_options = new DataCompressionParm();
	public DataCompressionParm getOptions()
	{
		DebugContext dc = m_dcGetOptions;
		dc.entry();
		DataCompressionParm value = m_options;
		dc.exit(value);
		return value;
	}
	public void setOptions(DataCompressionParm value)
	{
		DebugContext dc = m_dcSetOptions;
		dc.entry();
		m_options = value;
		if (m_options != null)
			m_options.setPoJobVarResolver(getPoJobVarResolver());
		dc.exit(value);
	}
	//--- ParmObject methods ---
	
    
	public Object getParmByName(String name)
	{
		// The enum values come back as text, including pending reference text. An unknown name, or
		// "options" while they are null, falls through to the base class.
		Object value = null;
		if(name.equalsIgnoreCase("compressorType"))
			value = m_compressorType.getValueAsString();
		else
		if(name.equalsIgnoreCase("compressorSubtype"))
			value = m_compressorSubtype.getValueAsString();
		else	
		if(name.equalsIgnoreCase("options"))
			value = m_options;
		
		if(value == null)
				value = super.getParmByName(name);
		return value;
	}
	/**
	 * getUnresolvedValueByName
	 * @param name
	 * @return value The unresolved value of the named property
	 */
	public Object getUnresolvedValueByName(String name)
	{
		Object value = null;
		// Unlike getParmByName, this never delegates to the base class; an unknown name returns
		// null.
		if(name.equalsIgnoreCase("compressorType"))
			value = m_compressorType.getUnresolvedValue();
		else
		if(name.equalsIgnoreCase("compressorSubtype"))
			value = m_compressorSubtype.getUnresolvedValue();
		else	
		if(name.equalsIgnoreCase("options"))
			value = m_options;
				
		return value;
	}		
	
	
	
	// queries about this object
	public static final CompressorParmInfo
				PARM_INFO = new CompressorParmInfo();
	
	public IParmInfo getParmInfo()
	{
		return PARM_INFO;
	}
	
	public PropertyInfo getParmInfoByName(String name)
	{
		PropertyInfo info = null;
	
		if(name.equalsIgnoreCase("compressorType"))
			info = PROPERTY_INFO_CompressorType;
		else
		if(name.equalsIgnoreCase("compressorSubtype"))
			info = PROPERTY_INFO_CompressorSubtype;
		else
		if(name.equalsIgnoreCase("options"))
							   info = PROPERTY_INFO_Options;
		
		if(info == null)
			 info = super.getParmInfoByName(name);
		
		return info;
	}
	
	/**
	 * Method isStandardStyle
	 * This object always uses the Standard Style.
	 */
	public boolean isStandardStyle()
	{
		return true;
		}
		
	public ParmHandler getParmObjectByName(String name)
 	{
		ParmHandler subObject = null;
		
  
   				 if(name.equalsIgnoreCase("options"))
				    subObject = m_options;
 	   
		// Null options, or any other name, are looked up in the base class.
		if (subObject == null) 
	   	 subObject = super.getParmObjectByName(name);
   	  return subObject;
	 } 
	 
	 public void applyParmObjectByName(String name, ParmHandler value) throws ParmException
	 {	 
  
		// The value must be a DataCompressionParm, or the cast throws ClassCastException. A null
		// value clears the options.
		if(name.equalsIgnoreCase("options"))
			setOptions((DataCompressionParm) value);
		else
     		super.applyParmObjectByName(name, value);
	 }
	/**
	 * Implement IParmObject interface
	 * @return the default node name for this object
	 */
	public String	getParmDefaultNode()
	{
		return "Compressor";
	}
	/**
	 * Method setPoJobVarResolver
	 * Override so the job var resolver is also assigned
	 * to the options object.
	 * @see com.selverix.d2e.parm.ParmHandler#setPoJobVarResolver(JobVarResolver)
	 */
	public void setPoJobVarResolver(JobVarResolver varResolver)
	{
		super.setPoJobVarResolver(varResolver);
		// The resolver is passed on to the options, so references inside them resolve against the
		// same job variables.
		if (m_options != null)
			m_options.setPoJobVarResolver(varResolver);
	}

}
