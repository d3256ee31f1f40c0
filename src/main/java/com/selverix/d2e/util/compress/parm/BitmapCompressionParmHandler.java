/*
 * Parameter object for bitmap compression with four settings, IsPacked, Columns, Rows and Bpp.
 * Each setting is kept in a PropertyItem that does its own parsing, default tracking, string and
 * unresolved values, and report output. Named access goes through setParmByName, getParmByName,
 * getUnresolvedValueByName and getParmInfoByName, which match the four names without regard to
 * case and pass any other name to DataCompressionParm. Initialisation, isDefault, equals,
 * toReportString, clone and writePrimatives each handle the four items in the same fixed order and
 * then defer to the superclass. toWriter opens an element, writes attributes, then nested objects,
 * then closes it.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoBoolean;
import com.selverix.d2e.parm.PropertyInfoInt;
import com.selverix.d2e.parm.PropertyItemBoolean;
import com.selverix.d2e.parm.PropertyItemInt;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

public abstract class BitmapCompressionParmHandler extends DataCompressionParm implements IHasPreferredDefaults {

	/**************************************************************************/
	/*                                                                        */
	/* Private debug support.                                                 */
	/*                                                                        */
	/**************************************************************************/
	private static final DebugContext m_dcInit;
	private static final DebugContext m_dcSetParmByName;
	private static final DebugContext m_dcWriteXml;
	private static final DebugContext m_dcToString;
	private static final DebugContext m_dcClone;

	static {
		// Debug contexts are fetched once when the class loads, one per method name, and every
		// call reuses them.
		m_dcInit = Debug.getDC("com.selverix.d2e.util.compress.parm.BitmapCompressionParmHandler.init");
		m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.compress.parm.BitmapCompressionParmHandler.setParmByName");
		m_dcWriteXml = Debug.getDC("com.selverix.d2e.util.compress.parm.BitmapCompressionParmHandler.writeXml");
		m_dcToString = Debug.getDC("com.selverix.d2e.util.compress.parm.BitmapCompressionParmHandler.toString");
		m_dcClone = Debug.getDC("com.selverix.d2e.util.compress.parm.BitmapCompressionParmHandler.clone");
	}

	/**
	 * Installed on the writer at the start of every toWriter call, before the element is opened.
	 */
	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

	/**************************************************************************/
	/**************************************************************************/
	/*                  S T R U C T U R E   H A N D L I N G                   */
	/**************************************************************************/
	/**************************************************************************/

	/**************************************************************************/
	/*                                                                        */
	/* Constructor.                                                           */
	/*                                                                        */
	/**************************************************************************/
	public BitmapCompressionParmHandler() {
		// Field initialisers have already created the four property items by the time this body
		// runs, so privateInit(false) finds them non-null.
		privateInit(false);
	}

	/**************************************************************************/
	/*                                                                        */
	/* Initializer.                                                           */
	/*                                                                        */
	/**************************************************************************/
	public void init() {
		DebugContext dc = m_dcInit;
		dc.entry();
		// The four items are reset to plain defaults before the superclass init runs.
		privateInit(false);
		super.init();
		dc.exit();
	}

	public void init(boolean preferredDefaults) {
		DebugContext dc = m_dcInit;
		dc.entry();

		privateInit(preferredDefaults);

		// Any Exception from the superclass's preferred-default init is swallowed and replaced by
		// its plain init, so the caller sees no exception.
		try {
			super.init(preferredDefaults);
		} catch (Exception ex) {
			super.init();
		}
		// When preferred defaults were asked for, the four items are set again after the
		// superclass has run. They therefore end with the values privateInit(true) gives, whatever
		// happened to them in between.
		if (preferredDefaults) {
			privateInit(preferredDefaults);
		}

		dc.exit();
	}

	/**
	 * Unlike privateInit, items that do not handle preferred defaults are left untouched here
	 * rather than reset to plain defaults. The superclass's preferred init then runs, and any
	 * exception it throws is discarded.
	 */
	protected void initPreferredDefaults() {
		if (m_isPacked.handlesPreferredDefaults()) {
			m_isPacked.init(true);
		}
		if (m_columns.handlesPreferredDefaults()) {
			m_columns.init(true);
		}
		if (m_rows.handlesPreferredDefaults()) {
			m_rows.init(true);
		}
		if (m_bpp.handlesPreferredDefaults()) {
			m_bpp.init(true);
		}
		try {
			super.init(true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Each item chooses its own path. For example, with preferredDefaults true, an item whose
	 * handlesPreferredDefaults() is true gets init(true), while one returning false gets plain
	 * init() whatever the flag says.
	 */
	private void privateInit(boolean preferredDefaults) {
		if (m_isPacked.handlesPreferredDefaults()) {
			m_isPacked.init(preferredDefaults);
		} else {
			m_isPacked.init();
		}
		if (m_columns.handlesPreferredDefaults()) {
			m_columns.init(preferredDefaults);
		} else {
			m_columns.init();
		}
		if (m_rows.handlesPreferredDefaults()) {
			m_rows.init(preferredDefaults);
		} else {
			m_rows.init();
		}
		if (m_bpp.handlesPreferredDefaults()) {
			m_bpp.init(preferredDefaults);
		} else {
			m_bpp.init();
		}
	}

	/**************************************************************************/
	/**************************************************************************/
	/*                     P A R S E   S U P P O R T                          */
	/**************************************************************************/
	/**************************************************************************/

	public void setParmByName(String name, String value) throws ParmException {
		DebugContext dc = m_dcSetParmByName;
		dc.entry();
		// The log message is built only when level 5 is enabled, so the concatenation is skipped
		// on ordinary calls.
		if (dc.isEnabled(5)) {
			dc.log(5, "name=" + name + " : value=" + value);
		}

		// Names match without regard to case, so IsPacked, isPacked and ISPACKED all reach
		// parseIsPacked. A null name throws NullPointerException at this first comparison. Any
		// ParmException from an item's parse passes through to the caller.
		if (name.equalsIgnoreCase("IsPacked")) {
			parseIsPacked(value);
		} else if (name.equalsIgnoreCase("Columns")) {
			parseColumns(value);
		} else if (name.equalsIgnoreCase("Rows")) {
			parseRows(value);
		} else if (name.equalsIgnoreCase("Bpp")) {
			parseBpp(value);
		} else {
			// drop through to super
			super.setParmByName(name, value);
		}

		dc.exit();
	}

	/**************************************************************************/
	/**************************************************************************/
	/*                   O U T P U T   S U P P O R T                          */
	/**************************************************************************/
	/**************************************************************************/

	/**************************************************************************/
	/*                                                                        */
	/* toWriter.                                                              */
	/*                                                                        */
	/**************************************************************************/
	public void toWriter(final IParmObjectWriter parmWriter, boolean writeClassName, String docNodeName) throws IOException {
		String xmlDocName = ""; //$NON-NLS-1$
		// A null or empty docNodeName selects getParmDefaultNode(), which is BitmapCompression
		// here. The same name closes the element, so start and end always match.
		if (docNodeName == null || docNodeName.length() == 0) {
			xmlDocName = getParmDefaultNode();
		} else {
			xmlDocName = docNodeName;
		}

		parmWriter.setWritingTips(WRITING_TIPS);

		// Write the xml element for this parm.
		if (writeClassName) {
			// getClass() gives the runtime class, so a BitmapCompressionParm instance is written
			// with that concrete class name.
			parmWriter.startElement(xmlDocName, this.getClass().getName());
		} else {
			parmWriter.startElement(xmlDocName);
		}

		// Write all the primative parms as attribbutes.
		writePrimatives(parmWriter);

		// Write all the parm objects as xml sub nodes.
		writeObjects(parmWriter);

		// Close off the Element.
		parmWriter.endElement(xmlDocName);
	}

	protected void writePrimatives(IParmObjectWriter parmWriter) throws IOException {
		// The writer's answer is read once and reused for all four attribute checks.
		boolean wantsDefaults = parmWriter.wantsDefaults();

		// An attribute is written when the writer wants defaults, when the item is resolvable, or
		// when its value differs from the default. For example, Columns left at its default and
		// not resolvable, with a writer that does not want defaults, is left out; after
		// setColumns(640) it is written. The unresolved value is written, not the resolved one.
		if (wantsDefaults || m_isPacked.isResolvable() || isIsPackedDefaultValue() == false) {
			// Attribute names are in lower camel case; setParmByName still reads them back because
			// it compares names without regard to case.
			parmWriter.writePrimativeAsAttribute("isPacked", m_isPacked.getUnresolvedValue());
		}

		if (wantsDefaults || m_columns.isResolvable() || isColumnsDefaultValue() == false) {
			parmWriter.writePrimativeAsAttribute("columns", m_columns.getUnresolvedValue());
		}

		if (wantsDefaults || m_rows.isResolvable() || isRowsDefaultValue() == false) {
			parmWriter.writePrimativeAsAttribute("rows", m_rows.getUnresolvedValue());
		}

		if (wantsDefaults || m_bpp.isResolvable() || isBppDefaultValue() == false) {
			parmWriter.writePrimativeAsAttribute("bpp", m_bpp.getUnresolvedValue());
		}

		// drop through to super
		super.writePrimatives(parmWriter);
	}

	protected void writeObjects(IParmObjectWriter parmWriter) throws IOException {
		parmWriter.wantsDefaultObjects();

		// drop through to super
		super.writeObjects(parmWriter);
	}

	/**************************************************************************/
	/*                                                                        */
	/* Reporting.                                                             */
	/*                                                                        */
	/**************************************************************************/
	public boolean isDefault() {
		// Returns false at the first item not at its default, checking IsPacked, Columns, Rows,
		// then Bpp. Only when all four are at their defaults does the superclass decide.
		if (isIsPackedDefaultValue() == false) {
			return false;
		}
		if (isColumnsDefaultValue() == false) {
			return false;
		}
		if (isRowsDefaultValue() == false) {
			return false;
		}
		if (isBppDefaultValue() == false) {
			return false;
		}
		return super.isDefault();
	}

	public boolean equals(Object x) {
		// Null and any object that is not a BitmapCompressionParmHandler are unequal; instances of
		// subclasses pass the type check.
		if (x == null) {
			return false;
		} else if (!(x instanceof BitmapCompressionParmHandler)) {
			return false;
		}
		BitmapCompressionParmHandler that = (BitmapCompressionParmHandler) x;

		// Items are compared through their own equals in the fixed order, stopping at the first
		// difference. Only if all four match does the superclass compare its own state.
		if (m_isPacked.equals(that.m_isPacked) == false) {
			return false;
		}
		;
		if (m_columns.equals(that.m_columns) == false) {
			return false;
		}
		;
		if (m_rows.equals(that.m_rows) == false) {
			return false;
		}
		;
		if (m_bpp.equals(that.m_bpp) == false) {
			return false;
		}
		;
		// drop through to super
		return super.equals(x);
	}

	public String toReportString(int indentDepth) {
		StringBuffer sb = new StringBuffer();
		toReportString(indentDepth, sb);
		return sb.toString();
	}

	/**
	 * Each item appends its report at the given depth, with LINE_SEPARATOR between items. None is
	 * added after Bpp, so the superclass output follows it directly.
	 */
	public StringBuffer toReportString(int indentDepth, StringBuffer sb) {
		DebugContext dc = m_dcToString;
		dc.entry();

		m_isPacked.fillReportBuffer(sb, indentDepth);
		sb.append(LINE_SEPARATOR);
		m_columns.fillReportBuffer(sb, indentDepth);
		sb.append(LINE_SEPARATOR);
		m_rows.fillReportBuffer(sb, indentDepth);
		sb.append(LINE_SEPARATOR);
		m_bpp.fillReportBuffer(sb, indentDepth);
		// drop through to super
		super.toReportString(indentDepth, sb);
		dc.exit();
		return sb;
	}

	/**************************************************************************/
	/*                                                                        */
	/* clone.                                                                 */
	/*                                                                        */
	/**************************************************************************/

	public Object clone() throws CloneNotSupportedException {
		DebugContext dc = m_dcClone;
		dc.entry();

		// The copy from super.clone holds references to the original's four items, so each item is
		// cloned with the new object as its owner. Without this, the copy and the original would
		// share items, and a change through one would show in both.
		BitmapCompressionParmHandler obj = (BitmapCompressionParmHandler) super.clone();

		obj.m_isPacked = (PropertyItemBoolean) m_isPacked.clone(obj);
		obj.m_columns = (PropertyItemInt) m_columns.clone(obj);
		obj.m_rows = (PropertyItemInt) m_rows.clone(obj);
		obj.m_bpp = (PropertyItemInt) m_bpp.clone(obj);

		dc.exit();
		return obj;
	}

	/**************************************************************************/
	/**************************************************************************/
	/*                   P R O P E R T Y   S U P P O R T                      */
	/**************************************************************************/
	/**************************************************************************/

	static final PropertyInfoBoolean PROPERTY_INFO_IsPacked = new PropertyInfoBoolean("IsPacked", 0, "true", "", true, "true", true);
	/**
	 * Each item is built with this instance as its owner, which is why clone passes the new object
	 * when it copies an item.
	 */
	protected PropertyItemBoolean m_isPacked = new PropertyItemBoolean(this, PROPERTY_INFO_IsPacked);

	/**
	 * Getters return the item's typed value. Setters and parse methods go through the item and may
	 * throw ParmException.
	 */
	public boolean getIsPacked() {
		return m_isPacked.getValue();
	}

	public void setIsPacked(boolean value) throws ParmException {
		m_isPacked.setValue(value);
	}

	protected void parseIsPacked(String isPackedString) throws ParmException {
		m_isPacked.parse(isPackedString);
	}

	public boolean isIsPackedDefaultValue() {
		return m_isPacked.isDefaultValue();
	}

	static final PropertyInfoInt PROPERTY_INFO_Columns = new PropertyInfoInt("Columns", 0, "", "", 0, Integer.MIN_VALUE, Integer.MAX_VALUE, "0", 0);
	protected PropertyItemInt m_columns = new PropertyItemInt(this, PROPERTY_INFO_Columns);

	public int getColumns() {
		return m_columns.getValue();
	}

	public void setColumns(int value) throws ParmException {
		m_columns.setValue(value);
	}

	protected void parseColumns(String columnsString) throws ParmException {
		m_columns.parse(columnsString);
	}

	public boolean isColumnsDefaultValue() {
		return m_columns.isDefaultValue();
	}

	static final PropertyInfoInt PROPERTY_INFO_Rows = new PropertyInfoInt("Rows", 0, "", "", 0, Integer.MIN_VALUE, Integer.MAX_VALUE, "0", 0);
	protected PropertyItemInt m_rows = new PropertyItemInt(this, PROPERTY_INFO_Rows);

	public int getRows() {
		return m_rows.getValue();
	}

	public void setRows(int value) throws ParmException {
		m_rows.setValue(value);
	}

	protected void parseRows(String rowsString) throws ParmException {
		m_rows.parse(rowsString);
	}

	public boolean isRowsDefaultValue() {
		return m_rows.isDefaultValue();
	}

	/**
	 * These PROPERTY_INFO_ constants must stay declared before PARM_INFO below. Creating PARM_INFO
	 * during this class's static initialisation can run BitmapCompressionParmInfo's static block,
	 * which copies these constants into its array and would copy null for any not yet assigned.
	 */
	static final PropertyInfoInt PROPERTY_INFO_Bpp = new PropertyInfoInt("Bpp", 0, "1", "Bits per pixel", 1, 1, Integer.MAX_VALUE, "1", 1);
	protected PropertyItemInt m_bpp = new PropertyItemInt(this, PROPERTY_INFO_Bpp);

	public int getBpp() {
		return m_bpp.getValue();
	}

	public void setBpp(int value) throws ParmException {
		m_bpp.setValue(value);
	}

	protected void parseBpp(String bppString) throws ParmException {
		m_bpp.parse(bppString);
	}

	public boolean isBppDefaultValue() {
		return m_bpp.isDefaultValue();
	}

	/**************************************************************************/
	/*                                                                        */
	/* Generic parms array.                                                   */
	/*                                                                        */
	/**************************************************************************/
	public Object getParmByName(String name) {
		Object result = null;

		// Returns the matching item's value as a string. An unknown name, or an item that gives
		// null, falls through to the superclass. A null name throws NullPointerException here.
		if (name.equalsIgnoreCase("isPacked")) {
			result = m_isPacked.getValueAsString();
		} else if (name.equalsIgnoreCase("columns")) {
			result = m_columns.getValueAsString();
		} else if (name.equalsIgnoreCase("rows")) {
			result = m_rows.getValueAsString();
		} else if (name.equalsIgnoreCase("bpp")) {
			result = m_bpp.getValueAsString();
		}

		if (result == null) {
			result = super.getParmByName(name);
		}
		return result;
	}

	public Object getUnresolvedValueByName(String name) {
		Object result = null;

		// Same matching as getParmByName, but returns the item's unresolved value, the same form
		// writePrimatives writes out.
		if (name.equalsIgnoreCase("isPacked")) {
			result = m_isPacked.getUnresolvedValue();
		} else if (name.equalsIgnoreCase("columns")) {
			result = m_columns.getUnresolvedValue();
		} else if (name.equalsIgnoreCase("rows")) {
			result = m_rows.getUnresolvedValue();
		} else if (name.equalsIgnoreCase("bpp")) {
			result = m_bpp.getUnresolvedValue();
		}

		if (result == null) {
			result = super.getUnresolvedValueByName(name);
		}
		return result;
	}

	/**************************************************************************/
	/*                                                                        */
	/* Parm info.                                                             */
	/*                                                                        */
	/**************************************************************************/
	public final static BitmapCompressionParmInfo PARM_INFO = new BitmapCompressionParmInfo();

	/**
	 * Every instance returns the one static PARM_INFO created when the class initialises.
	 */
	public IParmInfo getParmInfo() {
		return PARM_INFO;
	}

	public PropertyInfo getParmInfoByName(String name) {
		PropertyInfo pi = null;

		// Returns the static descriptors shared by every instance; they are the same objects
		// listed in PARM_INFO's properties. Unmatched names go to the superclass.
		if (name.equalsIgnoreCase("isPacked")) {
			pi = PROPERTY_INFO_IsPacked;
		} else if (name.equalsIgnoreCase("columns")) {
			pi = PROPERTY_INFO_Columns;
		} else if (name.equalsIgnoreCase("rows")) {
			pi = PROPERTY_INFO_Rows;
		} else if (name.equalsIgnoreCase("bpp")) {
			pi = PROPERTY_INFO_Bpp;
		}

		// fall thru to super
		if (pi == null) {
			pi = super.getParmInfoByName(name);
		}
		return pi;
	}

	public boolean isStandardStyle() {
		return true;
	}

	public ParmHandler getParmObjectByName(String name) {
		// There are no nested parm objects here, so every name is looked up by the superclass.
		ParmHandler p = null;

		// fall thru to super
		if (p == null) {
			p = super.getParmObjectByName(name);
		}
		return p;
	}

	public void applyParmObjectByName(String name, ParmHandler newThis) throws ParmException {

		// fall thru to super
		super.applyParmObjectByName(name, newThis);
	}

	/**************************************************************************/
	/* getParmDefaultNode                                                     */
	/**************************************************************************/
	public String getParmDefaultNode() {
		// Element name that toWriter uses when it is given no node name.
		return "BitmapCompression";
	}

	/**************************************************************************/
	/* setPoJobVarResolver                                                    */
	/**************************************************************************/
	public void setPoJobVarResolver(JobVarResolver jobVarResolver) {
		super.setPoJobVarResolver(jobVarResolver);
	}

}
