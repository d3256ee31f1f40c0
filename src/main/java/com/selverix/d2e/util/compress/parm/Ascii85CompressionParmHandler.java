/*
 * Parameter object for Ascii85 compression that declares no settings of its own. Parse, lookup,
 * report, equality, clone and write calls are passed on to DataCompressionParm, some of them
 * wrapped in DebugContext entry and exit logging. Its own additions are the element name
 * Ascii85Compression, the shared PARM_INFO descriptor, the class-name option in toWriter and the
 * type check in equals. toWriter fixes the writing order: open the element, write primitive values
 * as attributes, then write nested objects, then close the element. Overrides of writePrimatives
 * or writeObjects fit into that sequence.
 */
package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

public abstract class Ascii85CompressionParmHandler extends DataCompressionParm implements IHasPreferredDefaults {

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
		// call reuses them instead of looking them up again.
		m_dcInit = Debug.getDC("com.selverix.d2e.util.compress.parm.Ascii85CompressionParmHandler.init");
		m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.compress.parm.Ascii85CompressionParmHandler.setParmByName");
		m_dcWriteXml = Debug.getDC("com.selverix.d2e.util.compress.parm.Ascii85CompressionParmHandler.writeXml");
		m_dcToString = Debug.getDC("com.selverix.d2e.util.compress.parm.Ascii85CompressionParmHandler.toString");
		m_dcClone = Debug.getDC("com.selverix.d2e.util.compress.parm.Ascii85CompressionParmHandler.clone");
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
	public Ascii85CompressionParmHandler() {
		// privateInit has an empty body here, so construction leaves all initial state to
		// DataCompressionParm.
		privateInit(false);
	}

	/**************************************************************************/
	/*                                                                        */
	/* Initializer.                                                           */
	/*                                                                        */
	/**************************************************************************/
	public void init() {
		// Own fields are reset first (there are none here), then the superclass resets its state,
		// all between debug entry and exit.
		DebugContext dc = m_dcInit;
		dc.entry();
		privateInit(false);
		super.init();
		dc.exit();
	}

	public void init(boolean preferredDefaults) {
		DebugContext dc = m_dcInit;
		dc.entry();

		privateInit(preferredDefaults);

		// Any Exception from the superclass's preferred-default init is swallowed and replaced by
		// its plain init, so the caller gets ordinary defaults instead of an exception.
		try {
			super.init(preferredDefaults);
		} catch (Exception ex) {
			super.init();
		}
		// privateInit runs a second time only when preferred defaults were asked for, after the
		// superclass has finished; with its empty body here it changes nothing.
		if (preferredDefaults) {
			privateInit(preferredDefaults);
		}

		dc.exit();
	}

	/**
	 * Asks only the superclass for preferred defaults and discards any exception, leaving whatever
	 * state that call reached.
	 */
	protected void initPreferredDefaults() {
		try {
			super.init(true);
		} catch (Exception ex) {
		}
	}

	private void privateInit(boolean preferredDefaults) {
	}

	/**************************************************************************/
	/**************************************************************************/
	/*                     P A R S E   S U P P O R T                          */
	/**************************************************************************/
	/**************************************************************************/

	public void setParmByName(String name, String value) throws ParmException {
		DebugContext dc = m_dcSetParmByName;
		dc.entry();
		// The log message is built only when level 5 is enabled, so the string concatenation is
		// skipped on ordinary calls; a null name or value just prints as null.
		if (dc.isEnabled(5)) {
			dc.log(5, "name=" + name + " : value=" + value);
		}

		// drop through to super
		super.setParmByName(name, value);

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
		// A null or empty docNodeName selects getParmDefaultNode(), which is Ascii85Compression
		// here. The one chosen name is used for both startElement and endElement, so the two
		// always match.
		String xmlDocName = ""; //$NON-NLS-1$
		if (docNodeName == null || docNodeName.length() == 0) {
			xmlDocName = getParmDefaultNode();
		} else {
			xmlDocName = docNodeName;
		}

		// Tips are set before startElement so that they apply to this element's attributes.
		parmWriter.setWritingTips(WRITING_TIPS);

		// Write the xml element for this parm.
		if (writeClassName) {
			// getClass() gives the runtime class, so an Ascii85CompressionParm instance is written
			// with that concrete class name, not this abstract one.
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

	/**
	 * Adds no attributes of its own; every attribute written here comes from the superclass's
	 * writePrimatives.
	 */
	protected void writePrimatives(IParmObjectWriter parmWriter) throws IOException {
		parmWriter.wantsDefaults();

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
		// With no fields of its own, this object is in its default state exactly when the
		// superclass state is.
		return super.isDefault();
	}

	public boolean equals(Object x) {
		// Null and any object that is not an Ascii85CompressionParmHandler are unequal. Instances
		// of subclasses pass the type check and are then compared on superclass state only.
		if (x == null) {
			return false;
		} else if (!(x instanceof Ascii85CompressionParmHandler)) {
			return false;
		}
		// drop through to super
		return super.equals(x);
	}

	/**
	 * Fills a fresh buffer through the two-argument form and returns its text.
	 */
	public String toReportString(int indentDepth) {
		StringBuffer sb = new StringBuffer();
		toReportString(indentDepth, sb);
		return sb.toString();
	}

	/**
	 * Appends to the caller's buffer and returns that same buffer, so calls can be chained or
	 * share one buffer.
	 */
	public StringBuffer toReportString(int indentDepth, StringBuffer sb) {
		DebugContext dc = m_dcToString;
		dc.entry();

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

		// There are no fields of its own to copy, so the superclass's clone is returned after the
		// cast.
		Ascii85CompressionParmHandler obj = (Ascii85CompressionParmHandler) super.clone();

		dc.exit();
		return obj;
	}

	/**************************************************************************/
	/**************************************************************************/
	/*                   P R O P E R T Y   S U P P O R T                      */
	/**************************************************************************/
	/**************************************************************************/

	/**************************************************************************/
	/*                                                                        */
	/* Generic parms array.                                                   */
	/*                                                                        */
	/**************************************************************************/
	public Object getParmByName(String name) {
		// result is still null when checked, because there are no local names to match, so every
		// lookup is answered by the superclass.
		Object result = null;

		if (result == null) {
			result = super.getParmByName(name);
		}
		return result;
	}

	public Object getUnresolvedValueByName(String name) {
		// As in getParmByName, there is no local match, so every name goes to the superclass.
		Object result = null;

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
	public final static Ascii85CompressionParmInfo PARM_INFO = new Ascii85CompressionParmInfo();

	/**
	 * PARM_INFO is created once when the class initialises, and every instance returns that same
	 * object; its property list is the ancestor's list with nothing added.
	 */
	public IParmInfo getParmInfo() {
		return PARM_INFO;
	}

	public PropertyInfo getParmInfoByName(String name) {
		// No local property descriptors exist, so pi is always null at the check and the
		// superclass resolves every name.
		PropertyInfo pi = null;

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
		return "Ascii85Compression";
	}

	/**************************************************************************/
	/* setPoJobVarResolver                                                    */
	/**************************************************************************/
	public void setPoJobVarResolver(JobVarResolver jobVarResolver) {
		super.setPoJobVarResolver(jobVarResolver);
	}

}
