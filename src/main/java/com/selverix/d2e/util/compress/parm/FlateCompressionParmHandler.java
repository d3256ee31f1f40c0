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
 *  A suite of parameters describing Flate compression.
 */
public abstract class FlateCompressionParmHandler
    extends DataCompressionParm
    implements IHasPreferredDefaults
{
	private static final DebugContext m_dcInit =
		Debug.getDC("com.selverix.d2e.util.compress.parm.FlateCompressionParmHandler.init");

	private static final DebugContext m_dcSetParmByName =
		Debug.getDC("com.selverix.d2e.util.compress.parm.FlateCompressionParmHandler.setParmByName");

	private static final DebugContext m_dcWriteXml =
		Debug.getDC("com.selverix.d2e.util.compress.parm.FlateCompressionParmHandler.writeXml");

	private static final DebugContext m_dcToString =
		Debug.getDC("com.selverix.d2e.util.compress.parm.FlateCompressionParmHandler.toString");

	private static final DebugContext m_dcClone =
		Debug.getDC("com.selverix.d2e.util.compress.parm.FlateCompressionParmHandler.clone");

	private static final DebugContext m_dcGetFilter =
		Debug.getDC("com.selverix.d2e.util.compress.parm.FlateCompressionParmHandler.getFilter");

	private static final DebugContext m_dcSetFilter =
		Debug.getDC("com.selverix.d2e.util.compress.parm.FlateCompressionParmHandler.setFilter");

	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

	public FlateCompressionParmHandler()
	{
	    // Field initializers have already created m_level and m_filter, so both exist here.
	    privateInit(false);	// Must be done before super.init()
	}


	/**
	 *  Initialize the parameter object.
	 */
	public void init()
	{
		DebugContext dc = m_dcInit;
		dc.entry();

	    privateInit(false);	// Must be done before super.init()
        super.init();

		dc.exit();
	}


	/**
	 *  Initialize the parameter object.
	 *  @param  selectPreferred  True if we are to select the preferred
	 *            value, and false if we are to select the regular values.
	 */
	public void init(boolean selectPreferred)
	{
		DebugContext dc = m_dcInit;
		dc.entry();
		
		// For preferred defaults this first pass only reaches items that handle them; the parent
		// is initialized next.
		privateInit(selectPreferred);	// Must be done before super.init()

		// Now initialize the parent class.  If we are selecting the preferred
		// default values, we first initialize the parent class using the
		// normal default values.  If any of these parameters use other
		// parameter classes as defaults, all of them need to be initialized
		// before any of them can get their preferred defaults.  Then we re-do
		// the initialization of this class and all the class parameter objects
		// using the preferred defaults.
		try { super.init(selectPreferred); } catch (Exception e) { super.init(); }
		// Re-applies preferred defaults to level and filter after the parent's init, whether that
		// init succeeded or fell back to regular values.
		if (selectPreferred) { privateInit(selectPreferred); }

		dc.exit();
	}

	
    /**
     * Level and filter are moved to preferred defaults only when they support them. A null filter
     * is skipped, and exceptions from the parent's preferred init are dropped.
     */
    protected void initPreferredDefaults()
    {
        // Now initialize the parent class preferred defaults.
        if (m_level.handlesPreferredDefaults())
        {
        	m_level.init(true);
        }
        if (m_filter != null)
        {
        	// Goes through the getter, which adds debug entry and exit logging around the same
        	// field.
        	if (getFilter().handlesPreferredDefaults()) getFilter().init(true);
        }
        try { super.init(true); } catch (Exception e) { }
    }

	/**
	 *  Perform private part of initialization.
	 *  If selectPreferred is false, perform initialization of all parameter objects as indicated by the DTD,
	 *  including init() calls on each parameter object.
	 *  If selectPreferred is true, do nothing for default values that just hold
	 *  a primitive.  For default values that hold objects that are handlers,
	 *  we only call init(true).
	 *
	 *  @param  selectPreferred  True if we are to select the preferred
	 *          value, and false if we are to select the regular values.
	 */
	private void privateInit(boolean selectPreferred)
	{
		// First initialize this class.
		if (m_level.handlesPreferredDefaults()) m_level.init(selectPreferred); else m_level.init();
		// The filter can be null after setFilter(null) or applyParmObjectByName with null, so it
		// is guarded here and wherever else it is used.
		if (m_filter != null)
		{
			if (m_filter.handlesPreferredDefaults()) m_filter.init(selectPreferred); else m_filter.init();
		}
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

		// Only Level is parsed from a string. The filter is an object and is set through
		// applyParmObjectByName instead.
		if (name.equalsIgnoreCase("Level"))
		{
			parseLevel(value);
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
    	// A null or empty node falls back to "FlateCompression".
    	if (node != null && node.length() != 0)
    	{
    		currentName = node;
    	}
    	else
    	{
    		currentName = getParmDefaultNode();
    	}
    	writer.setWritingTips(WRITING_TIPS);
    	if(writeType)
    	{
    		// Records the runtime class name, which is a concrete subclass since this class is
    		// abstract.
    		writer.startElement(currentName, this.getClass().getName());
    	}
    	else
    	{
    		writer.startElement(currentName);
    	}
    	// Attributes are written before the nested filter element, then the element is closed.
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
    	// Level is skipped only when the writer omits defaults, the value is default, and it holds
    	// nothing to resolve. The unresolved form is written so a resolvable value keeps that form
    	// on output.
    	if(writer.wantsDefaults() || m_level.isResolvable() || !isLevelDefaultValue())
    	{
    		writer.writePrimativeAsAttribute(
    			"level", m_level.getUnresolvedValue());
    	}
    	
    	super.writePrimatives(writer);
    }


    /**
     *  Write out all the objects that make up this parmobject.
     */
    protected void writeObjects(IParmObjectWriter writer)
    	throws IOException
    {
		boolean wantDefault = writer.wantsDefaultObjects();
    	
		if(m_filter != null)
		{
			// Using abstract parameter?
			boolean writeType =
					resolveSubTypes("com.selverix.d2e.util.compress.parm.DataFilterParm") != null;
			// The filter's type is written whenever DataFilterParm has subtypes, so the concrete
			// class can be rebuilt. When that happens the filter is also written even if it holds
			// defaults.
			if( writeType || wantDefault || !getFilter().isDefault() )
			{
				writeObject(
    				writer,
    				getFilter(),
    				writeType,
    				"filter");

				// The nested write may set its own tips, so this object's tips are restored before
				// the parent writes its objects.
				writer.setWritingTips(WRITING_TIPS);
			}
		}
    	
    	super.writeObjects(writer);
    }

    
    /**
     *  Return true iff this object is in the default state.
     */
    public boolean isDefault()
    {
        // Check primitive members.
        if (!isLevelDefaultValue()) return false;

        // Check aggregated objects.
        if (m_filter != null)
        {
        	// A null filter counts as default. Otherwise the filter must itself be default.
        	if (!getFilter().isDefault()) return false;
        }

        return super.isDefault();
    }


    /**
     *  Check to see if this object is equal to another.
     */
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (obj instanceof FlateCompressionParmHandler == false) return false;
        FlateCompressionParmHandler that = (FlateCompressionParmHandler) obj;
        
        // Do member-by-member comparison here, then let the base class
        // compare its own members.
		if (!this.m_level.equals(that.m_level)) return false;
		// Two null filters are equal. A null filter never equals a non-null one.
		if (this.m_filter == null ? that.m_filter != null : !this.m_filter.equals(that.m_filter)) return false;
		
		return super.equals(obj);
    }


    /**
     *  Return a report string showing this object's value.
     */
    public String toReportString(int indent)
    {
        return toReportString(indent, new StringBuffer()).toString();
    }

    /**
	 * @param indent
	 * @param sb
	 * @return StringBuffer
	 */
	public StringBuffer toReportString(int indent, StringBuffer sb)
	{
		DebugContext dc = m_dcToString;
		dc.entry();
		
		// Dump out our values
		m_level.fillReportBuffer(sb, indent);
		// Each part of the report starts on a new line, indented to the given level. The filter's
		// own entries are indented four more.
		sb.append(LINE_SEPARATOR);

		fillWithIndentation(sb, indent);
		if (m_filter != null)
		{
			sb.append("Filter...").append(LINE_SEPARATOR);
			getFilter().toReportString(indent + 4, sb);
		}
		else
		{
			sb.append("Filter = null");
		}
		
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
    	FlateCompressionParmHandler that = (FlateCompressionParmHandler) super.clone();
		// Each copy gets its own level item, owned by the copy rather than shared with the
		// original.
		that.m_level = (PropertyItemInt) this.m_level.clone(that);
		// Without this the copy and the original would share one filter object. A null filter
		// stays null in the copy.
		if (this.m_filter != null) that.m_filter = (DataFilterParm) this.m_filter.clone();
		
        dc.exit();

        return that;
    }
    
    
   	/************************************************************************
	 * Property Accessors.
     ************************************************************************ */

	static final PropertyInfoInt PROPERTY_INFO_Level =
		new PropertyInfoInt(
			"Level",
			0,
			"5",
			"Compression level, from 0 to 10.",
			5,
			0,
			10,
			"5",
			5);

	/**
	 * Bounds and defaults come from PROPERTY_INFO_Level: 0 to 10, default 5.
	 */
	protected PropertyItemInt m_level = new PropertyItemInt(this, PROPERTY_INFO_Level);

	/**
	* Returns the compression level.
	* @return Returns the compression level.
	*/
	public int getLevel()
	{
		return m_level.getValue();
	}

	/**
	* Sets the compression level.
	* @param level
	*/
	public void setLevel(int level)
		throws ParmException
	{
		// Any ParmException raised by the item for the given value reaches the caller.
		m_level.setValue(level);
	}

	/**
	* Parse a string value for Level.
	* @param value String value for Level
	*/
	protected void parseLevel(String value)
		throws ParmException
	{
		m_level.parse(value);
	}

	/**
	* Returns true if the parameter object is the default value.
	* @return Returns true if the parameter object is the default value.
	*/
	public boolean isLevelDefaultValue()
	{
		return m_level.isDefaultValue();
	}
   	/************************************************************************
	 *  Property Accessors.
	 *
	 ************************************************************************
	 */

	static final PropertyInfo PROPERTY_INFO_Filter =
		PropertyInfo.newObject(
			"Filter",
			0,
			"com.selverix.d2e.util.compress.parm.DataFilterParm",
			resolveSubTypes("com.selverix.d2e.util.compress.parm.DataFilterParm"),
			"");

	/**
	 * Starts non-null, so a new object always has a filter until one is replaced with null.
	 */
	protected DataFilterParm m_filter = new DataFilterParm();

	/**
	* Returns the data filter.
	*/
	public DataFilterParm getFilter()
	{
		DebugContext dc = m_dcGetFilter;
  	  	dc.entry();
  	  	DataFilterParm dfp = m_filter;

		dc.exit(dfp);
		return dfp;
	}

	/**
	* Sets the data filter.
	* @param dataFilterParm
	*/
	public void setFilter(DataFilterParm dataFilterParm)
	{
		DebugContext dc = m_dcSetFilter;
		dc.entry();
		
		// Null is accepted and clears the filter.
		m_filter = dataFilterParm;
		// Hands the new filter this object's current resolver so both resolve variables the same
		// way.
		if (m_filter != null) m_filter.setPoJobVarResolver(getPoJobVarResolver());
		
		dc.exit(dataFilterParm);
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
		// A null filter leaves result null, so a "filter" lookup then falls through to the parent.
		Object result = null;
		
		// Find a match and extract it.;
		if (name.equalsIgnoreCase("level"))
		{
			// Use Value represented as String.
			result = m_level.getValueAsString();
		}
		else if (name.equalsIgnoreCase("filter"))
		{
			// Use object.
			result = m_filter;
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
		// As in getParmByName, a null filter passes a "filter" lookup on to the parent.
		Object result = null;
		
		// Find a match and extract it.;
		if (name.equalsIgnoreCase("level"))
		{
			// Use the unresolved value.
			result = m_level.getUnresolvedValue();
		}
		else if (name.equalsIgnoreCase("filter"))
		{
			// Use object.
			result = m_filter;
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
	public static final FlateCompressionParmInfo PARM_INFO =
		new FlateCompressionParmInfo();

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
		if (name.equalsIgnoreCase("level"))
		{
			result = PROPERTY_INFO_Level;
		}
		else if (name.equalsIgnoreCase("filter"))
		{
			// Returns the object info describing DataFilterParm and its resolved subtypes.
			result = PROPERTY_INFO_Filter;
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
		ParmHandler ph = null;

		// With a null filter the name reaches the parent.
		if(ph == null && name.equalsIgnoreCase("filter")) ph = m_filter;

		if (ph == null) ph = super.getParmObjectByName(name);
		return ph;
	}

	/**
	 * @see com.selverix.d2e.parm.ParmHandler#applyParmObjectByName(java.lang.String, com.selverix.d2e.parm.ParmHandler)
	 */
	public void applyParmObjectByName(String name, ParmHandler ph) throws ParmException
	{
		// The handler must be a DataFilterParm or the cast throws ClassCastException. A null
		// handler clears the filter.
		if (name.equalsIgnoreCase("filter")) setFilter((DataFilterParm)ph);
		else super.applyParmObjectByName(name, ph);
	}


	/**
	 * @see com.selverix.d2e.parm.ParmHandler#getParmDefaultNode()
	 */
	public String getParmDefaultNode()
	{
		return "FlateCompression";
	}


	/**
	 * @see com.selverix.d2e.parm.ParmHandler#setPoJobVarResolver(com.selverix.framework.util.JobVarResolver)
	 */
	public void setPoJobVarResolver(JobVarResolver jobVarResolver)
	{
		super.setPoJobVarResolver(jobVarResolver);

		// Keeps the filter's resolver in step with this object's. A null filter is skipped.
		if (m_filter != null) m_filter.setPoJobVarResolver(jobVarResolver);
	}
}
