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

/**
 * Options for decompressing CCITT compressed file data.
 */
@SuppressWarnings("unchecked")
abstract public class CcittDecompressOptionsParmHandler extends ParmHandler implements IHasPreferredDefaults {
	private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParmHandler.init");
	private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParmHandler.setParmByName");
	private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParmHandler.writeXml");
	private static final DebugContext m_dcToString = Debug.getDC("com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParmHandler.toString");
	private static final DebugContext m_dcClone = Debug.getDC("com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParmHandler.clone");

	

	// =======================================================================
	//
	// Constructors and initializers
	//
	// =======================================================================


	public CcittDecompressOptionsParmHandler() {
		// Field initializers have already run before this body, so the four items exist here. Each
		// is given its normal defaults.
		privateInit(false);
	}

	/** Initialize primative items in object */
	public void init() {
		m_dcInit.entry();
		privateInit(false);
		super.init();
		m_dcInit.exit();
	}
	/**
	 * Initialize primative items in object.
	 * This implementation tries to call super.init(boolean) but will ignore any
	 * Exception thrown by the super call.  Use this if the super object does not support
	 * preferred defaults.
	 * <p>Note:  Subclasss should implement this variation of init on the presumption that their
	 * supers implement the same interface and call super.init(bln) in their implementation.</p>
	 * @param preferredDefaults Flag indicating to use preferred defaults instead of normal defaults.
	 */
	public void init(boolean preferredDefaults) {
		m_dcInit.entry();

		// This class's items are set first, then the super class's, then this class's again if
		// preferred defaults are wanted. Whatever the super call did, these four items end up with
		// the preferred defaults.
		privateInit(preferredDefaults); // Init this class object
		try {
			super.init(preferredDefaults); // Init super class object
		}
		catch (Exception ignore) {
			// Any exception from the preferred-defaults variant is dropped, and the super class
			// gets its normal defaults instead.
			super.init(); // Use normal defaults for super class object
		}
		if (preferredDefaults) {  // Init this class object with preferred defaults
			privateInit(preferredDefaults);
		}

		m_dcInit.exit();
	}
	/** Preferred defaults initialization of all class objects */
	protected void initPreferredDefaults() {
		// Items that do not handle preferred defaults are left as they are here. privateInit
		// resets those items with init().
		if (m_hasEndOfLine.handlesPreferredDefaults()) m_hasEndOfLine.init(true);
		if (m_isByteAligned.handlesPreferredDefaults()) m_isByteAligned.init(true);
		if (m_hasEndOfBlock.handlesPreferredDefaults()) m_hasEndOfBlock.init(true);
		if (m_is1DCompressed.handlesPreferredDefaults()) m_is1DCompressed.init(true);
		
		try {
			// A failure in the super class is ignored. Unlike init(boolean), nothing falls back to
			// super.init().
			super.init(true);
		}
		catch (Exception ignore) {}
	}
	/** Private initialization of class objects */
	private void privateInit(boolean preferredDefaults) {
		// An item that does not handle preferred defaults always gets init(), whatever the flag
		// is.
		if (m_hasEndOfLine.handlesPreferredDefaults()) m_hasEndOfLine.init(preferredDefaults); else m_hasEndOfLine.init();
		if (m_isByteAligned.handlesPreferredDefaults()) m_isByteAligned.init(preferredDefaults); else m_isByteAligned.init();
		if (m_hasEndOfBlock.handlesPreferredDefaults()) m_hasEndOfBlock.init(preferredDefaults); else m_hasEndOfBlock.init();
		if (m_is1DCompressed.handlesPreferredDefaults()) m_is1DCompressed.init(preferredDefaults); else m_is1DCompressed.init();
	}


	// =======================================================================
	//
	// Parm object accessors
	//
	// =======================================================================



	// ======================================================
	//
	// public void setParmByName(String name, String value)
	//
	// ======================================================

	/**
	 * This public method sets a named parm value after converting the given string value.
	 * Names not handled here are passed to the super class.
	 */
	public void setParmByName(String name, String value) throws ParmException {
    	// Writes one debug line per call at level 5 with both the name and the value.
    	DebugContext dc = m_dcSetParmByName;
	    dc.entry();
		if (dc.isEnabled(5)) {
			dc.log(5, "name=" + name + " : value=" + value);
		}

        // Names match case-insensitively. A null name throws NullPointerException before any
        // delegation. Any unmatched name goes to the super class, which decides what is unknown.
        if (name.equalsIgnoreCase("HasEndOfLine")) {
            parseHasEndOfLine(value);
        } else
        if (name.equalsIgnoreCase("IsByteAligned")) {
            parseIsByteAligned(value);
        } else
        if (name.equalsIgnoreCase("HasEndOfBlock")) {
            parseHasEndOfBlock(value);
        } else
        if (name.equalsIgnoreCase("Is1DCompressed")) {
            parseIs1DCompressed(value);
        } else {
            super.setParmByName(name, value);
        }
        dc.exit();
	}


	// ======================================================
	//
	// toWriter(IParmObjectWriter writer, boolean writeClassName, String nodeName)
	//
	// ======================================================
	// Unlike most other routines, this routine should never have an entry and exit
	// Debug line, this will cause useless debug lines for each object

	/** XML Write to a Writer object geting defined defaults */
	public void toWriter(IParmObjectWriter writer, boolean writeClassName, String nodeName) throws IOException {
		// A null or empty node name falls back to "CcittDecompressOptions".
		String localNodeName = (((nodeName==null) || (nodeName.length()==0)) ? getParmDefaultNode() : nodeName);
		writer.setWritingTips(WRITING_TIPS);
		if (writeClassName) writer.startElement(localNodeName, getClass().getName());
		else writer.startElement(localNodeName);
		// Attributes are written right after startElement and before any child objects, since they
		// belong to the start tag just opened.
		writePrimatives(writer);
		writeObjects(writer);
		writer.endElement(localNodeName);
	}
	protected void writePrimatives(IParmObjectWriter writer) throws IOException {

		boolean wantsDefaults = writer.wantsDefaults();
		// An attribute is written if the writer wants defaults, if the item is resolvable, or if
		// its value differs from the default. A resolvable item is written even when it equals its
		// default. The unresolved form is written in every case.
		if (wantsDefaults || m_hasEndOfLine.isResolvable() || !isHasEndOfLineDefaultValue()) {
			writer.writePrimativeAsAttribute("hasEndOfLine", m_hasEndOfLine.getUnresolvedValue());
		}
		if (wantsDefaults || m_isByteAligned.isResolvable() || !isIsByteAlignedDefaultValue()) {
			writer.writePrimativeAsAttribute("isByteAligned", m_isByteAligned.getUnresolvedValue());
		}
		if (wantsDefaults || m_hasEndOfBlock.isResolvable() || !isHasEndOfBlockDefaultValue()) {
			writer.writePrimativeAsAttribute("hasEndOfBlock", m_hasEndOfBlock.getUnresolvedValue());
		}
		if (wantsDefaults || m_is1DCompressed.isResolvable() || !isIs1DCompressedDefaultValue()) {
			writer.writePrimativeAsAttribute("is1DCompressed", m_is1DCompressed.getUnresolvedValue());
		}
		// This class's four attributes come before the super class's attributes.
		super.writePrimatives(writer);
	}
	protected void writeObjects(IParmObjectWriter writer) throws IOException {
		writer.wantsDefaultObjects();
		super.writeObjects(writer);
	}
	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;


	// ======================================================
	//
	// isDefault()
	//
	// ======================================================
	//
	public boolean isDefault() {
		// This is true only if all four items hold their defaults and the super class also reports
		// default.
		if (!isHasEndOfLineDefaultValue()) return false;
		if (!isIsByteAlignedDefaultValue()) return false;
		if (!isHasEndOfBlockDefaultValue()) return false;
		if (!isIs1DCompressedDefaultValue()) return false;
		return super.isDefault();
	}

	// ======================================================
	//
	// default equals(Object obj) method
	//
	// ======================================================
	//
	public boolean equals(Object obj) {
		if (obj == null) return false;
		// The instanceof test accepts any subclass, so two different subclasses holding equal
		// items can compare equal.
		if (!(obj instanceof CcittDecompressOptionsParmHandler)) return false;
		CcittDecompressOptionsParmHandler that = (CcittDecompressOptionsParmHandler)obj;
		// Item equality is decided by PropertyItemBoolean.equals. The super class check runs last.
		if (!this.m_hasEndOfLine.equals(that.m_hasEndOfLine)) return false;
		if (!this.m_isByteAligned.equals(that.m_isByteAligned)) return false;
		if (!this.m_hasEndOfBlock.equals(that.m_hasEndOfBlock)) return false;
		if (!this.m_is1DCompressed.equals(that.m_is1DCompressed)) return false;
		return super.equals(obj);
	}


	// ======================================================
	//
	// toReportString
	//
	// ======================================================
	//
	/** Retrun multi-line nicely formatted string of this object */
	public String toReportString(int positions) {
		// Each call builds its report in a fresh buffer.
		return toReportString(positions, new StringBuffer()).toString();
	}
	public StringBuffer toReportString(int positions, StringBuffer sb) {
		DebugContext dc = m_dcToString;
		dc.entry();
		m_hasEndOfLine.fillReportBuffer(sb, positions);
		// Separators go only between this class's items. The super class's text is appended
		// directly after the is1DCompressed line.
		sb.append(LINE_SEPARATOR);
		m_isByteAligned.fillReportBuffer(sb, positions);
		sb.append(LINE_SEPARATOR);
		m_hasEndOfBlock.fillReportBuffer(sb, positions);
		sb.append(LINE_SEPARATOR);
		m_is1DCompressed.fillReportBuffer(sb, positions);
		super.toReportString(positions, sb);
		dc.exit();
		return sb;
	}


	// ======================================================
	//
	// custom implementation of clone() method
	//
	// ======================================================
	//
	public Object clone() throws CloneNotSupportedException {
		DebugContext dc = m_dcClone;
		dc.entry();
		// super.clone() copies the field references only. Each item is then cloned with the new
		// object as its owner, so the copy does not share items with the original.
		CcittDecompressOptionsParmHandler newObj = (CcittDecompressOptionsParmHandler)super.clone();
		newObj.m_hasEndOfLine = (PropertyItemBoolean)m_hasEndOfLine.clone(newObj);
		newObj.m_isByteAligned = (PropertyItemBoolean)m_isByteAligned.clone(newObj);
		newObj.m_hasEndOfBlock = (PropertyItemBoolean)m_hasEndOfBlock.clone(newObj);
		newObj.m_is1DCompressed = (PropertyItemBoolean)m_is1DCompressed.clone(newObj);
		dc.exit();
		return newObj;
	}



	// =======================================================================
	//
	// <primative>  hasEndOfLine
	//
	// =======================================================================
	/** Attribute: XSD: <i><b> = true</b></i> if each line data end with an EOL flag */
	final static PropertyInfoBoolean PROPERTY_INFO_HasEndOfLine = new PropertyInfoBoolean(
			"HasEndOfLine",
			0,
			"true",
			"if each line data end with an EOL flag",
			true,
			"true",
			true
	);

	/** Attribute: XSD: <i><b> = true</b></i> if each line data end with an EOL flag */
	protected PropertyItemBoolean m_hasEndOfLine = new PropertyItemBoolean(this, PROPERTY_INFO_HasEndOfLine);
	/**
	 * This public accessor method returns the value of the
	 * attribute: <i>hasEndOfLine</i> = <i><b>true</b></i> if each line data end with an EOL flag
	 */
	public boolean getHasEndOfLine() {
		return m_hasEndOfLine.getValue();
	}
	/**
	 * This public accessor method sets the value of the <i>hasEndOfLine</i> attribute.
	 * @param value New value for attribute.
	 */
	public void setHasEndOfLine(boolean value) throws ParmException {
		m_hasEndOfLine.setValue(value);
	}
	/** Parse the given string value and set the value of the <i>hasEndOfLine</i> attribute. */
	protected void parseHasEndOfLine(String value) throws ParmException {
		m_hasEndOfLine.parse(value);
	}

	/** Return true if the current attribute value matches its default value */
	public boolean isHasEndOfLineDefaultValue() {
		return m_hasEndOfLine.isDefaultValue();
	}

	// =======================================================================
	//
	// <primative>  isByteAligned
	//
	// =======================================================================
	/** Attribute: XSD: <i><b> = true</b></i> if each line data end at byte boundary */
	final static PropertyInfoBoolean PROPERTY_INFO_IsByteAligned = new PropertyInfoBoolean(
			"IsByteAligned",
			0,
			"true",
			"if each line data end at byte boundary",
			true,
			"true",
			true
	);

	/** Attribute: XSD: <i><b> = true</b></i> if each line data end at byte boundary */
	protected PropertyItemBoolean m_isByteAligned = new PropertyItemBoolean(this, PROPERTY_INFO_IsByteAligned);
	/**
	 * This public accessor method returns the value of the
	 * attribute: <i>isByteAligned</i> = <i><b>true</b></i> if each line data end at byte boundary
	 */
	public boolean getIsByteAligned() {
		return m_isByteAligned.getValue();
	}
	/**
	 * This public accessor method sets the value of the <i>isByteAligned</i> attribute.
	 * @param value New value for attribute.
	 */
	public void setIsByteAligned(boolean value) throws ParmException {
		m_isByteAligned.setValue(value);
	}
	/** Parse the given string value and set the value of the <i>isByteAligned</i> attribute. */
	protected void parseIsByteAligned(String value) throws ParmException {
		m_isByteAligned.parse(value);
	}

	/** Return true if the current attribute value matches its default value */
	public boolean isIsByteAlignedDefaultValue() {
		return m_isByteAligned.isDefaultValue();
	}

	// =======================================================================
	//
	// <primative>  hasEndOfBlock
	//
	// =======================================================================
	/** Attribute: XSD: <i><b> = false</b></i> if the encoded data has an End-of-Block flag */
	final static PropertyInfoBoolean PROPERTY_INFO_HasEndOfBlock = new PropertyInfoBoolean(
			"HasEndOfBlock",
			0,
			"false",
			"if the encoded data has an End-of-Block flag",
			false,
			"false",
			false
	);

	/** Attribute: XSD: <i><b> = false</b></i> if the encoded data has an End-of-Block flag */
	protected PropertyItemBoolean m_hasEndOfBlock = new PropertyItemBoolean(this, PROPERTY_INFO_HasEndOfBlock);
	/**
	 * This public accessor method returns the value of the
	 * attribute: <i>hasEndOfBlock</i> = <i><b>false</b></i> if the encoded data has an End-of-Block flag
	 */
	public boolean getHasEndOfBlock() {
		return m_hasEndOfBlock.getValue();
	}
	/**
	 * This public accessor method sets the value of the <i>hasEndOfBlock</i> attribute.
	 * @param value New value for attribute.
	 */
	public void setHasEndOfBlock(boolean value) throws ParmException {
		m_hasEndOfBlock.setValue(value);
	}
	/** Parse the given string value and set the value of the <i>hasEndOfBlock</i> attribute. */
	protected void parseHasEndOfBlock(String value) throws ParmException {
		m_hasEndOfBlock.parse(value);
	}

	/** Return true if the current attribute value matches its default value */
	public boolean isHasEndOfBlockDefaultValue() {
		return m_hasEndOfBlock.isDefaultValue();
	}

	// =======================================================================
	//
	// <primative>  is1DCompressed
	//
	// =======================================================================
	/** Attribute: XSD: <i><b> = false</b></i> if the data is 1-dimensional or 2-dimensional coding */
	final static PropertyInfoBoolean PROPERTY_INFO_Is1DCompressed = new PropertyInfoBoolean(
			"Is1DCompressed",
			0,
			"false",
			"if the data is 1-dimensional or 2-dimensional coding",
			false,
			"false",
			false
	);

	/** Attribute: XSD: <i><b> = false</b></i> if the data is 1-dimensional or 2-dimensional coding */
	protected PropertyItemBoolean m_is1DCompressed = new PropertyItemBoolean(this, PROPERTY_INFO_Is1DCompressed);
	/**
	 * This public accessor method returns the value of the
	 * attribute: <i>is1DCompressed</i> = <i><b>false</b></i> if the data is 1-dimensional or 2-dimensional coding
	 */
	public boolean getIs1DCompressed() {
		return m_is1DCompressed.getValue();
	}
	/**
	 * This public accessor method sets the value of the <i>is1DCompressed</i> attribute.
	 * @param value New value for attribute.
	 */
	public void setIs1DCompressed(boolean value) throws ParmException {
		m_is1DCompressed.setValue(value);
	}
	/** Parse the given string value and set the value of the <i>is1DCompressed</i> attribute. */
	protected void parseIs1DCompressed(String value) throws ParmException {
		m_is1DCompressed.parse(value);
	}

	/** Return true if the current attribute value matches its default value */
	public boolean isIs1DCompressedDefaultValue() {
		return m_is1DCompressed.isDefaultValue();
	}



	// ======================================================
	//
	// Object getParmByName(String propertyKey)
	//
	// ======================================================
	//
	public Object getParmByName(String propertyKey) {
		Object o = null;
		if (propertyKey.equalsIgnoreCase("hasEndOfLine"))
		{
			// If an item returns null, the lookup still falls through to the super class below.
			// That happens because o stays null.
			o = m_hasEndOfLine.getValueAsString();
		}
		else
		if (propertyKey.equalsIgnoreCase("isByteAligned"))
		{
			o = m_isByteAligned.getValueAsString();
		}
		else
		if (propertyKey.equalsIgnoreCase("hasEndOfBlock"))
		{
			o = m_hasEndOfBlock.getValueAsString();
		}
		else
		if (propertyKey.equalsIgnoreCase("is1DCompressed"))
		{
			o = m_is1DCompressed.getValueAsString();
		}
		// Names not handled here are asked of the super class. A null key throws
		// NullPointerException at the first comparison.
		if (o == null) o = super.getParmByName(propertyKey);
		return o;
	}

	// ======================================================
	//
	// Object getUnresolvedValueByName(String propertyKey)
	//
	// ======================================================
	//
	public Object getUnresolvedValueByName(String propertyKey) {
		// Unlike getParmByName, unknown names are not passed to the super class. They return null.
		Object o = null;
		if (propertyKey.equalsIgnoreCase("hasEndOfLine"))
		{
			o = m_hasEndOfLine.getUnresolvedValue();
		}
		else
		if (propertyKey.equalsIgnoreCase("isByteAligned"))
		{
			o = m_isByteAligned.getUnresolvedValue();
		}
		else
		if (propertyKey.equalsIgnoreCase("hasEndOfBlock"))
		{
			o = m_hasEndOfBlock.getUnresolvedValue();
		}
		else
		if (propertyKey.equalsIgnoreCase("is1DCompressed"))
		{
			o = m_is1DCompressed.getUnresolvedValue();
		}
		return o;
	}



	/**
	 * This public accessor method returns information about this parm object.
	 */
	public static final CcittDecompressOptionsParmInfo PARM_INFO = new CcittDecompressOptionsParmInfo();
	public IParmInfo getParmInfo() {
		// Every instance returns the same shared static info object.
		return PARM_INFO;
	}
	/**
	 * This public accessor method returns PropertyInfo information about a named
	 * property that is managed by this parm object.
	 * Names not handled here are passed to the super class.
	 */
	public PropertyInfo getParmInfoByName(String propertyKey) {
		PropertyInfo o = null;
        // Keys match case-insensitively. A null key throws NullPointerException.
        if (propertyKey.equalsIgnoreCase("hasEndOfLine")) {
            o = PROPERTY_INFO_HasEndOfLine;
        } else
        if (propertyKey.equalsIgnoreCase("isByteAligned")) {
            o = PROPERTY_INFO_IsByteAligned;
        } else
        if (propertyKey.equalsIgnoreCase("hasEndOfBlock")) {
            o = PROPERTY_INFO_HasEndOfBlock;
        } else
        if (propertyKey.equalsIgnoreCase("is1DCompressed")) {
            o = PROPERTY_INFO_Is1DCompressed;
        }
        // Any key not matched above is looked up in the super class.
        if (o == null) o = super.getParmInfoByName(propertyKey);
        return o;
	}

	/** This parm object uses the standard style. */
	public boolean isStandardStyle() {
		return true;
	}
	/**
	 * This public method returns a named parm object.
	 * This class has no named sub-objects, so the lookup is passed to the super class.
	 * @param propertyKey Name of property or named object.
	 * @return Parm object which has the name designated by property key.
	 */
	public ParmHandler getParmObjectByName(String propertyKey) {
		ParmHandler o = null;
		// o is always null at this point, so every lookup goes to the super class.
		if (o == null) o = super.getParmObjectByName(propertyKey);
		return o;
	}
	/**
	 * This public method applies a named parm object.
	 * This class has no named sub-objects, so the call is passed to the super class.
	 */
	public void applyParmObjectByName(String objectName, ParmHandler parmObject) throws ParmException {
		super.applyParmObjectByName(objectName, parmObject);
	}
	
	/** Return the preferred default node name of this class object */
	public String getParmDefaultNode() { return "CcittDecompressOptions"; }
	/**
	 * Pass the job variable resolver to the super class.
	 * @param value Job variable resolver.
	 */
	public void setPoJobVarResolver(JobVarResolver value) {
		super.setPoJobVarResolver(value);
	}

}
