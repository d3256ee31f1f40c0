package com.selverix.d2e.util.compress.parm;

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

/**
 *  A suite of parameters describing dct compression.
 */
public abstract class DctCompressionParmHandler
    extends DataCompressionParm implements IHasPreferredDefaults
{

	private static final DebugContext m_dcInit =
		Debug.getDC("com.selverix.d2e.util.compress.parm.DctCompressionParmHandler.init");

	private static final DebugContext m_dcSetParmByName =
		Debug.getDC("com.selverix.d2e.util.compress.parm.DctCompressionParmHandler.setParmByName");

	private static final DebugContext m_dcWriteXml =
		Debug.getDC("com.selverix.d2e.util.compress.parm.DctCompressionParmHandler.writeXml");

	private static final DebugContext m_dcToString =
		Debug.getDC("com.selverix.d2e.util.compress.parm.DctCompressionParmHandler.toString");

	private static final DebugContext m_dcClone =
		Debug.getDC("com.selverix.d2e.util.compress.parm.DctCompressionParmHandler.clone");

	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;


	/**
	 * Field initializers run before this body, so m_quality already exists when privateInit reads
	 * it.
	 */
	public DctCompressionParmHandler()
	{
	    privateInit(false);
	}


	/**
	 *  Initialize the parameter object.
	 */
	public void init()
	{
		DebugContext dc = m_dcInit;
		dc.entry();
		
	    // This class's items are initialized before the parent's init, the same order the
	    // constructor and init(boolean) keep.
	    privateInit(false);
        super.init();

		dc.exit();
	}

	/**
	 *  Initialize the parameter object.
	 */
	public void init(boolean selectPreferred)
	{
		DebugContext dc = m_dcInit;
		dc.entry();
		
		// First pass: for preferred defaults this may only reach items that handle them; the
		// parent still has to be set up below.
		privateInit(selectPreferred);
		
		// Now initialize the parent class.  If we are selecting the preferred
		// default values, we first initialize the parent class using the
		// normal default values.  If any of these parameters use other
		// parameter classes as defaults, all of them need to be initialized
		// before any of them can get their preferred defaults.  Then we re-do
		// the initialization of this class and all the class parameter objects
		// using the preferred defaults.
		try { super.init(selectPreferred); } catch (Exception e) { super.init(); }
		// Second pass runs only for preferred defaults, so quality gets them after the parent has
		// finished its own init. If the parent's preferred init threw, the parent fell back to its
		// regular init above, but this pass still applies.
		if (selectPreferred) { privateInit(selectPreferred); }

		dc.exit();
	}


    /**
     * Quality is moved to preferred defaults only when its item supports them. Any exception from
     * the parent's preferred init is dropped, leaving the parent as it was.
     */
    protected void initPreferredDefaults()
    {
        // Now initialize the parent class preferred defaults.
        if (m_quality.handlesPreferredDefaults())
        {
        	m_quality.init(true);
        }
        try { super.init(true); } catch (Exception e) { }
    }

	/**
	 *  Perform private part of initialization.  If selectPreferred is
	 *  false, perform initialization of all parameter objects as indicated
	 *  by the DTD, including init() calls on each parameter object.  If
	 *  selectPreferred is true, do nothing for default values that just hold
	 *  a primitive.  For default values that hold objects that are handlers,
	 *  we only call init(true).
	 *
	 *  @param  selectPreferred  True if we are to select the preferred
	 *          value, and false if we are to select the regular values.
	 */
	private void privateInit(boolean selectPreferred)
	{
		// First initialize this class.
		
		if (m_quality.handlesPreferredDefaults()) m_quality.init(selectPreferred); else m_quality.init();
	}


	/**
	 *  Parse a parameter and value pair into our object.
	 *
	 *  @param  name    The parameter name (without the object prefix).
	 *  @param  value   The value of the parameter as a string.
	 */
	public void setParmByName(String name, String value)	throws ParmException
	{
		DebugContext dc = m_dcSetParmByName;
		dc.entry();

		// Log the inputs
		if (dc.isEnabled(5))
		{
			dc.log(5,"name=" + name + " : value=" + value);
		}
		
		// The name match ignores case, so "quality" and "QUALITY" both land here. Every other
		// name, including unknown ones, goes to the parent.
		if (name.equalsIgnoreCase("Quality"))
		{
			parseQuality(value);
		}
		else
		{
			super.setParmByName(name, value);
		}
		
		dc.exit();
	}
    
    
    /**
     *  Write out this parmobject to a ParmObject Writer.
     */
    public void toWriter(IParmObjectWriter writer, boolean writeType, String node)
    	throws IOException
    {
    	String currentName;
    	// A null or empty node falls back to the default element name, "DctCompression".
    	if (node != null && node.length() != 0)
    	{
    		currentName = node;
    	}
    	else
    	{
    		currentName = getParmDefaultNode();
    	}
    	// Tips are set before the element starts so they govern this element's attributes.
    	writer.setWritingTips(WRITING_TIPS);
    	if(writeType)
    	{
    		// Records the runtime class name, which is a concrete subclass since this class is
    		// abstract.
    		writer.startElement(currentName,this.getClass().getName());
    	}
    	else
    	{
    		writer.startElement(currentName);
    	}
    	// Primitives go out as attributes before any nested objects are written, then the element
    	// is closed.
    	writePrimatives(writer);
    	writeObjects(writer);
    	writer.endElement(currentName);
    }

    
    /**
     *  Write out the primative items that make up this ParmObject.
     */
    protected void writePrimatives(IParmObjectWriter writer)
    	throws IOException
    {
    	// Quality is skipped only when the writer omits defaults, the value is default, and it
    	// holds nothing to resolve. The unresolved form is written so a resolvable value keeps its
    	// unresolved form on output instead of its current number.
    	if(writer.wantsDefaults() || m_quality.isResolvable() || !isQualityDefaultValue())
    	{
    		writer.writePrimativeAsAttribute(
    			"quality", m_quality.getUnresolvedValue());
    	}
    	
    	super.writePrimatives(writer);
    }

    
    /**
     *  Write out all the objects that make up this parmobject.
     */
    protected void writeObjects(IParmObjectWriter writer)
    	throws IOException
    {
		// Do we write defaults?
		writer.wantsDefaultObjects();
	    
    	super.writeObjects(writer);
    }	    

    /**
     *  Return true iff this object is in the default state.
     */
    public boolean isDefault()
    {
        // Check primitive members.
        if (!isQualityDefaultValue()) return false;

        return super.isDefault();
    }

    /**
     *  Check to see if this object is equal to another.
     */
    public boolean equals(Object obj)
    {
        // Uses instanceof, so an instance of any subclass can compare equal when quality and the
        // parent's members match.
        if (obj == null) return false;
        if (obj instanceof DctCompressionParmHandler == false) return false;
        DctCompressionParmHandler that = (DctCompressionParmHandler) obj;
        
        // Do member-by-member comparison here, then let the base class
        // compare its own members.
		if (!this.m_quality.equals(that.m_quality)) return false;
		
		// Quality is compared first, so a mismatch there skips the parent's comparison.
		return super.equals(obj);
    }

    /**
     *  Return a report string showing this object's value.
     */
    public String toReportString(int indent)
    {
        // Builds a fresh buffer, so each call returns an independent string.
        return toReportString(indent, new StringBuffer()).toString();
    }

	/**
     * Put a representation of this object, and any objects it may contain, into
     * the passed StringBuffer.
     *
	 * @param indent
	 * @param sb
	 * @return StringBuffer
	 */
	public StringBuffer toReportString(int indent, StringBuffer sb)
	{
		DebugContext dc = m_dcToString;
		dc.entry();
		
		// Dump out our values
		m_quality.fillReportBuffer(sb, indent);
		
		// Now get parent class report strings.
		super.toReportString(indent, sb);
		
		dc.exit();
		
		// Return the String Buffer.
		return sb;
	}
	
    /**
     *  Return an exact copy of this object.
     */
    public Object clone() throws CloneNotSupportedException
    {
        DebugContext dc = m_dcClone;
        dc.entry();

		// Clone all members here.
    	DctCompressionParmHandler that = (DctCompressionParmHandler) super.clone();
		// super.clone copies the field reference, so the copy would share its quality item with
		// the original. Cloning it with the copy as owner gives each object its own item.
		that.m_quality = (PropertyItemInt) this.m_quality.clone(that);

        dc.exit();

        return that;
    }
    
   	/************************************************************************
	 * Property Accessors.
     ************************************************************************ */

	static final PropertyInfoInt PROPERTY_INFO_Quality =
		new PropertyInfoInt(
							"Quality",
							0,
							"5",
							"Image quality as a value between 1 and 10, "
							+ "where 10 indicates best quality (least amount of compression) "
							+ "and 1 indicates maximum compression (lowest quality)",
							5,
							1,
							10,
							"5",
							5);

	/**
	 * Bounds and defaults come from PROPERTY_INFO_Quality: 1 to 10, default 5.
	 */
	protected PropertyItemInt m_quality =
		new PropertyItemInt(this, PROPERTY_INFO_Quality);

	/**
	* Returns the image quality.
	*
	* @return Returns the image quality.
	*/
	public int getQuality()
	{
		return m_quality.getValue();
	}

	/**
	* Sets the image quality.
	*
	* @param quality
	* Image quality as a value between 1 and 10, where 10 indicates
	* best quality (least amount of compression) and 1 indicates
	* maximum compression (lowest quality)
	*/
	public void setQuality(int quality)
		throws ParmException
	{
		// Any ParmException raised by the item for the given value reaches the caller.
		m_quality.setValue(quality);
	}

	/**
	* Parse a string value for Quality.
	* @param value String value for Quality
	*/
	protected void parseQuality(String value)
		throws ParmException
	{
		// Parsing, and any ParmException it raises, is left to the item.
		m_quality.parse(value);
	}

	/**
	* Returns true if the parameter object is the default value.
	* @return Returns true if the parameter object is the default value.
	*/
	public boolean isQualityDefaultValue()
	{
		return m_quality.isDefaultValue();
	}
   	/************************************************************************
	 *  Property Accessors.
	 *
	 ************************************************************************
	 */
   
	/**
	 *  This method may be called to ask for a parameter's value as an Object
	 *  given a string that has the name of the parameter.  This method should
	 *  always be implemented in the most derived parameter class given the
	 *  parameters defined in that class. If the name of the parameter is not
	 *  one that is known by this class, it should pass the request up the
	 *  inheritance chain.  If the class does not have such a parameter and
	 *  thus returns null, the base parameter class getParmByName() for
	 *  parameters that don't specify a particular class should be called. If
	 *  this finally returns null or the name passed in really does not
	 *  reference a known parameters, then null should be returned.
	 */
	public Object getParmByName(String name)
	{
		// Quality is returned as a string, "5" with the defaults. Unknown names go to the parent,
		// and the result can still be null.
		Object result = null;
		
		// Find a match and extract it.;
		if (name.equalsIgnoreCase("quality"))
		{
			// Use Value represented as String.
			result = m_quality.getValueAsString();
		}

		// If no match
		if(result == null)
		{
			// Pass results through super classes.
			result = super.getParmByName(name);
		}
		
		// Return result.
		return result;
	}

	/**
	 *  Return the unresolved value of the named parameter.
	 */
	public Object getUnresolvedValueByName(String name)
	{
		// Returns the value as stored before resolution. A null result here also falls through to
		// the parent.
		Object result = null;
		
		// Find a match and extract it.;
		if (name.equalsIgnoreCase("quality"))
		{
			// Use the unresolved value.
			result = m_quality.getUnresolvedValue();
		}

		// If no match
		if(result == null)
		{
			// Pass results through super classes.
			result = super.getUnresolvedValueByName(name);
		}
		
		// Return result.
		return result;
	}

	/**
	 *  The parameter property information for this parameter object.
	 */
	public static final DctCompressionParmInfo PARM_INFO =
		new DctCompressionParmInfo();

	/**
	 *  This method may be called to get the parm info object for this parameter
	 *  object.  This is a static object that describes this parameter.
	 */
	public IParmInfo getParmInfo() { return PARM_INFO; }

	/**
	 *  Returns the <code>PropertyInfo</code> by a given name, null if the
	 * property does not exist.  PropertyInfo holds information on property
	 * value defaults and the bounds of property values.
	 *
	 * @param name The name of the property to find
	 * @return The PropertyInfo object, null if the property cannot be found
	 */
	public PropertyInfo getParmInfoByName(String name) {
		
		PropertyInfo result = null;

		// Find a match and extract it.;
		if (name.equalsIgnoreCase("quality"))
		{
			// Returns the shared static info, with bounds 1 to 10 and default 5.
			result = PROPERTY_INFO_Quality;
		}

		// If no match
		if(result == null)
		{
			// Pass results through super classes.
			result = super.getParmInfoByName(name);
		}
		
		// Return result.
		return result;
		
	}

	/**
	 *  Return whether DOM usage style is standard, and does not use the
	 *  "properties" element.
	 */
	public boolean isStandardStyle() { return true; }


	/**
	 * @see com.selverix.d2e.parm.ParmHandler#getParmObjectByName(java.lang.String)
	 */
	public ParmHandler getParmObjectByName(String name)
	{
		// This class holds no object-valued members, so every lookup is answered by the parent.
		ParmHandler ph = null;
		if (ph == null) ph = super.getParmObjectByName(name);
		return ph;
	}

	/**
	 * @see com.selverix.d2e.parm.ParmHandler#applyParmObjectByName
	 */
	public void applyParmObjectByName(String name, ParmHandler ph) throws ParmException
	{
		super.applyParmObjectByName(name, ph);
	}


	/**
	 * @see com.selverix.d2e.parm.ParmHandler#getParmDefaultNode()
	 */
	public String getParmDefaultNode()
	{
		// Element name used by toWriter when no node name is given.
		return "DctCompression";
	}


	/**
	 * @see com.selverix.d2e.parm.ParmHandler#setPoJobVarResolver(com.selverix.framework.util.JobVarResolver)
	 */
	public void setPoJobVarResolver(JobVarResolver jobVarResolver)
	{
		// No child objects here need the resolver, so it only goes to the parent.
		super.setPoJobVarResolver(jobVarResolver);
	}
}
