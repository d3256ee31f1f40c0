/*
 * Holds the LZW compression settings: an EarlyChange flag kept in a PropertyItemBoolean and an
 * optional nested DataFilterParm, layered on top of the settings of DataCompressionParm.
 * Name-based access (set, get, info, child object and apply) checks these two names
 * case-insensitively and hands every other name to the superclass. Initialisation, default checks,
 * equality, cloning, reporting and writing each handle the flag first, then the filter, then
 * delegate to the superclass. The job variable resolver set on this object is pushed down to the
 * current filter, both when the resolver changes and when the filter is replaced.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoBoolean;
import com.selverix.d2e.parm.PropertyItemBoolean;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

public abstract class LzwCompressionParmHandler extends 
	DataCompressionParm implements
	IHasPreferredDefaults {
	
	private static final DebugContext m_dcInit = Debug
    .getDC("com.selverix.d2e.util.compress.parm.LzwCompressionParmHandler.init");

	private static final DebugContext m_dcSetParmByName = Debug
	    .getDC("com.selverix.d2e.util.compress.parm.LzwCompressionParmHandler.setParmByName");
	private static final DebugContext m_dcWriteXml = Debug
	    .getDC("com.selverix.d2e.util.compress.parm.LzwCompressionParmHandler.writeXml");
	private static final DebugContext m_dcToString = Debug
	    .getDC("com.selverix.d2e.util.compress.parm.LzwCompressionParmHandler.toString");
	private static final DebugContext m_dcClone = Debug
	.getDC("com.selverix.d2e.util.compress.parm.LzwCompressionParmHandler.clone");
	
    private static final DebugContext m_dcGetFilter = Debug
            .getDC("com.selverix.d2e.util.compress.parm.LzwCompressionParmHandler.getFilter");

    private static final DebugContext m_dcSetFilter = Debug
            .getDC("com.selverix.d2e.util.compress.parm.LzwCompressionParmHandler.setFilter");

    
    /**
     * Multi-line attribute layout, applied when this element starts and again after the nested
     * filter has been written.
     */
    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;
    
	
	/**
	 * Instance field initialisers have already run when this body executes, so m_earlyChange and
	 * m_filter both exist and can be initialised here.
	 */
	public LzwCompressionParmHandler() {
	    privateInit(false);
	}
	
	/**
	 * Resets the flag and filter before the superclass resets its own settings.
	 */
	public void init() {
	    DebugContext dc = m_dcInit;
	    dc.entry();
	    privateInit(false);
        super.init();
	    dc.exit();
	}
	
    /**
     * @see com.selverix.d2e.parm.ParmHandler#init(boolean)
     */
    public void init(boolean preferredDefaults) {
        DebugContext dc = m_dcInit;
        dc.entry();
        privateInit(preferredDefaults);
        // If the superclass cannot apply preferred defaults, any exception is swallowed and its
        // plain init runs instead, so this method does not fail on that path.
        try {
            super.init(preferredDefaults);
        } catch (Exception e) {
            super.init();
        }
        
        // A second pass re-applies preferred defaults to the flag and filter after the superclass
        // step has run.
        if (preferredDefaults) {
            privateInit(preferredDefaults);
        }
        dc.exit();
    }

    /**
     * Only members that report handling preferred defaults are re-initialised; the others keep
     * their current values. A null filter is skipped, and a failure in the superclass step is
     * ignored.
     */
    protected void initPreferredDefaults() {
        if (m_earlyChange.handlesPreferredDefaults()) {
            m_earlyChange.init(true);
        }
    	if (m_filter != null) {
    		if (getFilter().handlesPreferredDefaults()) {
        		getFilter().init(true);
        	}
        }
    	try {
    		super.init(true);
    	} catch (Exception e) {
    		// ignore
    	}
    }

    /**
     * Each member gets init(preferredDefaults) if it supports preferred defaults, else the plain
     * init. The null check is needed because setFilter and applyParmObjectByName can leave the
     * filter null.
     */
    private void privateInit(boolean preferredDefaults) {
    	if (m_earlyChange.handlesPreferredDefaults()) {
			m_earlyChange.init(preferredDefaults);
    	}
    	else {
			m_earlyChange.init();
    	}
        if (m_filter != null) {
        	if (m_filter.handlesPreferredDefaults()) {
        		m_filter.init(preferredDefaults);
        	}
        	else {
        		m_filter.init();
        	}
        }
    }
    
	public void setParmByName(String strParmName, String strValue)
			throws ParmException {
        DebugContext dc = m_dcSetParmByName;
        dc.entry();
        // The level check avoids building the log string unless level 5 is enabled; the value is
        // logged as given.
        if (dc.isEnabled(5)) {
            dc.log(5, "name=" + strParmName + " : value=" + strValue);
        }
        
	    // Only "EarlyChange" in any letter case is handled here; for example "earlychange" with
	    // "true" goes to parseEarlyChange, while every other name, including "filter", goes to the
	    // superclass.
	    if (strParmName.equalsIgnoreCase("EarlyChange")) {
	        parseEarlyChange(strValue);
	    }
	    else {
	        super.setParmByName(strParmName, strValue);
	    }
	    
        dc.exit();
	}

	 public void toWriter(IParmObjectWriter writer, boolean writeClass,
	            String nodeName) throws IOException {
	        String objectName = nodeName;
	        // A null or empty node name falls back to getParmDefaultNode, so the element is named
	        // "LzwCompression".
	        if ((objectName == null) || (objectName.length() == 0)) {
	            objectName = getParmDefaultNode();
	        }
	        writer.setWritingTips(WRITING_TIPS);
	        // With writeClass set, the concrete runtime class name is passed along with the
	        // element name.
	        if (writeClass) {
	            writer.startElement(objectName, getClass().getName());
	        }
	        else {
	            writer.startElement(objectName);
	        }
	        // Attributes are written before nested objects, and the element is closed only after
	        // both.
	        writePrimatives(writer);
	        writeObjects(writer);
	        writer.endElement(objectName);
	    }
	 
    protected void writePrimatives(IParmObjectWriter writer) throws IOException {
        // The unresolved text is written, not the resolved boolean. When the writer does not want
        // defaults, the attribute is left out only if the value is not resolvable and equals its
        // default; for example a plain false is skipped, while true is written.
        if (writer.wantsDefaults()) {
            writer.writePrimativeAsAttribute("earlyChange", m_earlyChange.getUnresolvedValue());
        }
        else {
            if (m_earlyChange.isResolvable() || !isEarlyChangeDefaultValue()) {
                writer.writePrimativeAsAttribute("earlyChange", m_earlyChange.getUnresolvedValue());
            }
        }
    	super.writePrimatives(writer);
    }

    protected void writeObjects(IParmObjectWriter writer) throws IOException {
        boolean wantsDefaults = writer.wantsDefaultObjects();
        // The filter is written when subtypes of DataFilterParm are registered, when the writer
        // asks for default objects, or when it differs from its default; a null filter is never
        // written. hasSubTypes doubles as the write-class flag.
        if (m_filter != null) {
            // when subtypes of the filter are registered, the filter is always written with its class
            boolean hasSubTypes = resolveSubTypes(DataFilterParm.class.getName()) != null;
            if (hasSubTypes || wantsDefaults || !getFilter().isDefault()) {
                writeObject(writer, getFilter(), hasSubTypes, "filter");
                // Writing tips are set again after the nested object, since writing it goes
                // through the same writer.
                writer.setWritingTips(WRITING_TIPS);
            }
        }
    	super.writeObjects(writer);
    }


    /**
     * Default only when the flag is at its default, the filter is null or default, and the
     * superclass settings are default; a null filter counts as default.
     */
    public boolean isDefault() {
        if (!isEarlyChangeDefaultValue()) {
        	return false;
        }
    	if (m_filter != null) {
    		if (!getFilter().isDefault()) {
    			return false;
    		}
    	}
		return super.isDefault();
    }

	/**
     * @see com.selverix.d2e.parm.ParmHandler#equals(Object)
     */
    public boolean equals(Object compareTo) {
        if (compareTo == null) {
            return false;
        }
        
        // The instanceof test accepts any subclass, so two different subclasses with equal fields
        // and equal superclass state compare equal.
        if (!(compareTo instanceof LzwCompressionParmHandler)) {
            return false;
        }
        
        LzwCompressionParmHandler that = (LzwCompressionParmHandler)compareTo;
        
		if (!m_earlyChange.equals(that.m_earlyChange)) {
			return false;
		}
		
        // Null-safe filter comparison: two null filters match, one null and one set do not.
        if (m_filter == null ? that.m_filter != null : !m_filter.equals(that.m_filter)) {
            return false;
        }
        
        return super.equals(compareTo);
        
    }
    
  
    /**
     * Builds the report in a fresh buffer; the two-argument form appends to a caller's buffer and
     * returns that same buffer.
     */
    public String toReportString(int indent) {
        StringBuffer stringBuffer = new StringBuffer();
        return toReportString(indent, stringBuffer).toString();
    }
    
    public StringBuffer toReportString(int indent, StringBuffer out) {
        DebugContext dc = m_dcToString;
        dc.entry();
        m_earlyChange.fillReportBuffer(out, indent);
        out.append(LINE_SEPARATOR);
		fillWithIndentation(out, indent);
        // The filter's own report is indented four more columns than this object's lines.
        if (m_filter != null) {
            out.append("Filter...");
            out.append(LINE_SEPARATOR);
            getFilter().toReportString(indent + 4, out);
        } else {
            out.append("Filter = null");
        }
        super.toReportString(indent, out);
        dc.exit();
        return out;
    }

	public Object clone() throws CloneNotSupportedException {
		DebugContext dc = m_dcClone;
        dc.entry();
		// super.clone copies fields shallowly, so the flag item is re-cloned with the new object
		// as its owner and the filter is cloned so the copies share neither; a null filter stays
		// null in the copy.
		LzwCompressionParmHandler newOne 
				= (LzwCompressionParmHandler) super.clone();
		newOne.m_earlyChange = (PropertyItemBoolean) m_earlyChange.clone(newOne);
		if (m_filter != null) {
			newOne.m_filter = (DataFilterParm) m_filter.clone();
		}
        dc.exit();
		return newOne;
	}

    /**
     * earlyChange is boolean value
     * 
     *   
     * Default Value: false
     */ 
    static final PropertyInfoBoolean PROPERTY_INFO_EarlyChange 
    		= new PropertyInfoBoolean(
                    "EarlyChange",
                    0, "false", "", false, "false", false);
   
    /**
     * The item is bound to this instance as its owner, which is why clone builds a new item for
     * the copy.
     */
    protected PropertyItemBoolean m_earlyChange 
    		= new PropertyItemBoolean(this, PROPERTY_INFO_EarlyChange);
   
    /**
     * Returns the value of the parameter: earlyChange..
     * 
     * @return the value of the parameter: earlyChange, type : boolean.
     */
    public boolean getEarlyChange() {
        return m_earlyChange.getValue();
    }

    /**
     * Sets the value of the parameter: earlyChange.
     * 
     * @param value value of the parameter: earlyChange.
     */
    public void setEarlyChange(boolean value) throws ParmException {
	    m_earlyChange.setValue(value);
    }

    /**
     * The property item does the parsing; text it rejects surfaces as ParmException from
     * setParmByName.
     */
    protected void parseEarlyChange(String value) throws ParmException {
	    m_earlyChange.parse(value);
    }
   
    /**
     * Returns true if the parameter: earlyChange is it's default value.
     * 
     * @return true if m_earlyChange is it's default value.
     */ 
    public boolean isEarlyChangeDefaultValue() {
        return m_earlyChange.isDefaultValue();
    }
	
	    
    /**
     * Subtypes are resolved once when the class loads; writeObjects resolves them again each time
     * it writes.
     */
    static final PropertyInfo PROPERTY_INFO_Filter 
            = PropertyInfo.newObject(
                    "Filter", 0, "com.selverix.d2e.util.compress.parm.DataFilterParm", 
                    resolveSubTypes("com.selverix.d2e.util.compress.parm.DataFilterParm"), "");
           
  
    /**
     * Starts as a default filter; it becomes null only through setFilter or applyParmObjectByName.
     */
    protected DataFilterParm  m_filter = new DataFilterParm();
    
     
    /**
     * Filter is of type: DataFilterParm
     */ 
    /**
     * Returns the value of the parameter: filter..
     * 
     * @return the value of the parameter: filter, type : DataFilterParm.
     */
    public DataFilterParm getFilter() {
        DebugContext dc = m_dcGetFilter;
        dc.entry();
        DataFilterParm retVal = m_filter;
        dc.exit(retVal);
        return retVal;
    }

    /**
     * Sets the value of the parameter: filter.
     * 
     * @param value value of the parameter: filter.
     */
    public void setFilter(DataFilterParm value) {
        DebugContext dc = m_dcSetFilter;
        dc.entry();
        // A null filter is accepted; a non-null one is given this object's current resolver so it
        // resolves job variables the same way.
        m_filter = value;
        
        if (m_filter != null) {
            m_filter.setPoJobVarResolver(getPoJobVarResolver());
        }
        dc.exit(value);
    }
	
    /**
     * This method will return the value of the setting refered to by 
     * "parmName".
     * 
     * @param  parmName  The name of the parameter to get.
     * 
     * @return The value of the parameter.
     */
    public Object getParmByName(String parmName) {
        // Returns the flag as text and the filter object as is. Because a null result falls
        // through, a null filter lets the superclass answer for "filter".
        Object retVal = null;
        
        if (parmName.equalsIgnoreCase("earlyChange")) {
            retVal = m_earlyChange.getValueAsString();
        }
        else if (parmName.equalsIgnoreCase("filter")) {
            retVal = m_filter;
        }
        if (retVal == null) {
            retVal = super.getParmByName(parmName);
        }
        return retVal;
    }
    
    /**
     * Same lookup as getParmByName, but the flag is returned as its unresolved text rather than
     * its string value.
     */
    public Object getUnresolvedValueByName(String parmName) {
        Object retVal = null;
        
        if (parmName.equalsIgnoreCase("earlyChange")) {
            retVal = m_earlyChange.getUnresolvedValue();
        }
        else if (parmName.equalsIgnoreCase("filter")) {
            retVal = m_filter;
        }
        if (retVal == null) {
            retVal = super.getUnresolvedValueByName(parmName);
        }
        return retVal;
    }


// Parm info related method
 
    public static final LzwCompressionParmInfo PARM_INFO = new LzwCompressionParmInfo();
    
    /**
     * Gets the information for this class in the form of an IParmInfo.
     */
    public IParmInfo getParmInfo() {
        // One shared info object serves every instance.
        return PARM_INFO;
    }
    
    public PropertyInfo getParmInfoByName(String parmName) {
        PropertyInfo theInfo = null;

        if (parmName.equalsIgnoreCase("earlyChange")) {
            theInfo = PROPERTY_INFO_EarlyChange;
        }
        else if (parmName.equalsIgnoreCase("filter")) {
            theInfo = PROPERTY_INFO_Filter;
        }
        if (theInfo == null) {
        	// Names other than the two LZW ones are answered by the superclass.
        	theInfo = super.getParmInfoByName(parmName);
        }
        return theInfo;
    }

    public boolean isStandardStyle() {
        return true;
    }
 
    /**
     * Returns the child (embedded) parameter object with the given name.
     * 
     * @param parmName  The name of the parameter which refers to the child 
     *                  object.
     *                     
     * @return The child parameter object, or the one found by the superclass.
     */
    public ParmHandler getParmObjectByName(String parmName) {
    	// As in getParmByName, a null filter makes the lookup fall through to the superclass.
    	ParmHandler theParm = null;
    	if (parmName.equalsIgnoreCase("filter")) {
        	theParm = m_filter;
    	}
    	if (theParm == null) {
       		theParm = super.getParmObjectByName(parmName);
    	}
        return theParm;
    }

    /**
     * Applies a child parameter object under the given name.
     * 
     * @param parmName  The name of the parameter which refers to the child 
     *                  object.
     *                     
     * @param theParm The child parameter object.
     * 
     * @exception ParmException The object could not be applied.
     */
    public void applyParmObjectByName(String parmName, ParmHandler theParm) 
            throws ParmException {
        // The cast throws ClassCastException for a handler that is not a DataFilterParm; null
        // passes through and clears the filter.
        if (parmName.equalsIgnoreCase("filter")) {
            setFilter((DataFilterParm)theParm);
        }
        else {
            super.applyParmObjectByName(parmName, theParm);
        }
    }
    
	public String getParmDefaultNode() {
		return "LzwCompression";
	}
    public void setPoJobVarResolver(JobVarResolver resolver) {
        // The resolver is also pushed to the current filter, so getFilter returns a filter that
        // uses the same resolver.
        super.setPoJobVarResolver(resolver);
        if (m_filter != null) {
            m_filter.setPoJobVarResolver(resolver);
        }
    }
	
}
