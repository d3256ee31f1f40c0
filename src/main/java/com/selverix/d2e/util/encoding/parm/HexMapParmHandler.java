package com.selverix.d2e.util.encoding.parm;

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
 * Maps an input Unicode value to an output Unicode value
 */
public abstract class HexMapParmHandler extends ParmHandler implements IHasPreferredDefaults {
    private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e.util.encoding.parm.HexMapParmHandler" + ".init");
    private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.encoding.parm.HexMapParmHandler.setParmByName");
    private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.d2e.util.encoding.parm.HexMapParmHandler" + ".writeXml");
    private static final DebugContext m_dcToString = Debug.getDC("com.selverix.d2e.util.encoding.parm.HexMapParmHandler.toString");
    private static final DebugContext m_dcClone = Debug.getDC("com.selverix.d2e.util.encoding.parm.HexMapParmHandler.clone");

    /**
     * Element for XML.
     */
    public static final String XML_ELEMENT = "hexmap";

    /**
     * Keeps the in and out attributes together on one line of output.
     */
    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_ONE_LINE;

    /**
     * Constructor for HexMapParmHandler. Used by the framework.
     */
    public HexMapParmHandler() {
        // Field initializers have already run here, so m_in and m_out exist when privateInit uses
        // them.
        super();
        privateInit(false);
    }

    /**
     * Initializes the items of the parm.
     */
    public void init() {
        m_dcInit.entry();
        // The items are reset before the superclass init runs.
        privateInit(false);
        super.init();
        m_dcInit.exit();
    }

    /**
     * Initializes the items of the parm.
     *
     * @param bUsePreferredDefaults Whether to use preferred defaults.
     */
    public void init(boolean bUsePreferredDefaults) {
        m_dcInit.entry();
        privateInit(bUsePreferredDefaults);
        try {
            // If the superclass cannot init with preferred defaults, the exception is dropped and
            // its plain init is used instead.
            super.init(bUsePreferredDefaults);
        } catch (Exception e) {
            super.init();
        }
        if (bUsePreferredDefaults) {
            // The items are initialised again after the superclass, so preferred defaults are the
            // last values applied to m_in and m_out.
            privateInit(bUsePreferredDefaults);
        }
        m_dcInit.exit();
    }

    /**
     * Method initPreferredDefaults(). Overriding of this method indicates, by the framework, that this class
     * handles preferred defaults.
     */
    protected void initPreferredDefaults() {
        // Only items that handle preferred defaults are reset; the others keep their current
        // value.
        if (m_in.handlesPreferredDefaults()) {
            m_in.init(true);
        }
        if (m_out.handlesPreferredDefaults()) {
            m_out.init(true);
        }
        try {
            // Any exception from the superclass is ignored here.
            super.init(true);
        } catch (Exception e) {
        }
    }

    private void privateInit(boolean bUsePreferredDefaults) {
        // An item without preferred defaults always gets the plain init, whatever the flag says.
        if (m_in.handlesPreferredDefaults()) {
            m_in.init(bUsePreferredDefaults);
        } else {
            m_in.init();
        }
        if (m_out.handlesPreferredDefaults()) {
            m_out.init(bUsePreferredDefaults);
        } else {
            m_out.init();
        }
    }

    /**
     * Method setParmByName, setting a parameter.
     *
     * @param Name  The parm to Set.
     * @param Value The value to set it to.
     * @throws ParmException When any error occurs.
     */
    public void setParmByName(String Name, String Value) throws ParmException {
        m_dcSetParmByName.entry();

        // The log message is built only when level 5 is enabled.
        if (m_dcSetParmByName.isEnabled(5)) {
            m_dcSetParmByName.log(5, "name=" + Name + " : value=" + Value);
        }

        // Names match ignoring case, and a null Name throws NullPointerException. Any other name
        // goes to the superclass.
        if (Name.equalsIgnoreCase("In")) {
            parseIn(Value);
        } else if (Name.equalsIgnoreCase("Out")) {
            parseOut(Value);
        } else {
            super.setParmByName(Name, Value);
        }

        m_dcSetParmByName.exit();
    }

    /**
     * Writes the class into the given writer instance.
     *
     * @param aWriter         The Writer instance to write to.
     * @param bWriteClassName Whether to write the class name or not.
     * @param sElementName    An alternate node name to use.
     * @throws IOException When any error occurs.
     */
    public void toWriter(IParmObjectWriter aWriter, boolean bWriteClassName, String sElementName) throws IOException {
        String sElement;
        // A null or empty name falls back to the default node, "HexMap".
        if ((sElementName != null) && (sElementName.length() != 0)) {
            sElement = sElementName;
        } else {
            sElement = getParmDefaultNode();
        }
        // The tips are set before the element starts so that they apply to its attributes.
        aWriter.setWritingTips(WRITING_TIPS);

        if (bWriteClassName) {
            aWriter.startElement(sElement, this.getClass().getName());
        } else {
            aWriter.startElement(sElement);
        }

        // Attributes are written before sub-objects because they belong to the start tag.
        writePrimatives(aWriter);
        writeObjects(aWriter);

        aWriter.endElement(sElement);
    }

    /**
     * Writes the primitive values of this parm object into the XML parm.
     *
     * @param aWriter The Writer instance to write to.
     * @throws IOException When any error occurs.
     */
    protected void writePrimatives(IParmObjectWriter aWriter) throws IOException {
        boolean bDefaults = aWriter.wantsDefaults();
        // Written when the writer wants defaults, when the value is resolvable, or when it differs
        // from its default. The unresolved text is written, not the resolved int.
        if (bDefaults || m_in.isResolvable() || !isInDefaultValue()) {
            aWriter.writePrimativeAsAttribute("in", m_in.getUnresolvedValue());
        }
        if (bDefaults || m_out.isResolvable() || !isOutDefaultValue()) {
            aWriter.writePrimativeAsAttribute("out", m_out.getUnresolvedValue());
        }

        super.writePrimatives(aWriter);
    }

    /**
     * Writes all the Parm/SubParmSets inside this object into the writer.
     *
     * @param aWriter The writer instance to write to.
     * @throws IOException When any error occurs.
     */
    protected void writeObjects(IParmObjectWriter aWriter) throws IOException {
        aWriter.wantsDefaultObjects();

        super.writeObjects(aWriter);
    }

    /**
     * Method isDefault(). Sees if all properties are default
     *
     * @return boolean
     */
    public boolean isDefault() {
        if (!isInDefaultValue()) {
            return false;
        }
        if (!isOutDefaultValue()) {
            return false;
        }
        // Counts as default only when both values are default and the superclass agrees.
        return super.isDefault();
    }

    /**
     * Method equals().
     *
     * @param ObjectBeingEvaluated Another instance to compare.
     * @return boolean True if all properties of both are equal.
     */
    public boolean equals(Object ObjectBeingEvaluated) {
        if (ObjectBeingEvaluated == null) {
            return false;
        }
        // Any subclass instance passes this check, so equality rests on the in and out values plus
        // the superclass part.
        if (!(ObjectBeingEvaluated instanceof HexMapParmHandler)) {
            return false;
        }
        HexMapParmHandler objCompare = (HexMapParmHandler) ObjectBeingEvaluated;
        if (!m_in.equals(objCompare.m_in)) {
            return false;
        }
        if (!m_out.equals(objCompare.m_out)) {
            return false;
        }

        return super.equals(ObjectBeingEvaluated);
    }

    /**
     * Method toReportString().
     *
     * @param indentLevel The indent of each line.
     * @return The string.
     */
    public String toReportString(int indentLevel) {
        return toReportString(indentLevel, new StringBuffer()).toString();
    }

    /**
     * Method toReportString().
     *
     * @param indentLevel The number of spaces to add to the beginning of each line.
     * @param sbIn        The string buffer to append to.
     * @return StringBuffer The appended string buffer.
     */
    public StringBuffer toReportString(int indentLevel, StringBuffer sbIn) {
        m_dcToString.entry();

        // first append primatives
        m_in.fillReportBuffer(sbIn, indentLevel);
        // In and out are reported on separate lines, ahead of the superclass part.
        sbIn.append(LINE_SEPARATOR);
        m_out.fillReportBuffer(sbIn, indentLevel);
        super.toReportString(indentLevel, sbIn);
        m_dcToString.exit();
        return sbIn;
    }

    /**
     * All instances must be clone-able.
     *
     * @return The cloned instance.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        m_dcClone.entry();
        HexMapParmHandler objClone = (HexMapParmHandler) super.clone();
        // Each property item is cloned with the clone as its owner, so the clone does not share
        // m_in or m_out with this instance.
        objClone.m_in = (PropertyItemInt) m_in.clone(objClone);
        objClone.m_out = (PropertyItemInt) m_out.clone(objClone);
        m_dcClone.exit();
        return objClone;
    }

    // Begin getXxx & setXxx fields

    //--------------------
    // property=In
    //--------------------

    static final PropertyInfoInt PROPERTY_INFO_In = new PropertyInfoInt("In", // property name
            0, // ordinal of property
            "0", // default detail
            "The input Unicode value", // short description of property
            0, // the property flags.
            0, // lowest (minimum) allowable value
            65536, // highest (maximum) allowable value
            "0", // default value for property
            0); // limit of any list elements for property
    /**
     * The property m_in.
     */
    protected PropertyItemInt m_in = new PropertyItemInt(this, PROPERTY_INFO_In);

    /**
     * Get the the input Unicode value.
     *
     * @return int the input Unicode value
     */
    public int getIn() {
        return m_in.getValue();
    }

    /**
     * Set the the input Unicode value.
     *
     * @param In the input Unicode value
     * @throws ParmException if In is not valid
     */
    public void setIn(int In) throws ParmException {
        // Range checking is left to the item; its property info allows 0 to 65536.
        m_in.setValue(In);
    }

    /**
     * Parse the the input Unicode value.
     */
    protected void parseIn(String value) throws ParmException {
        m_in.parse(value);
    }

    /**
     * Determine whether the the input Unicode value has its default value. Being set to its default value is equivalent to being unset.
     *
     * @return boolean true if the value of this propery is its default value, otherwise false
     */
    public boolean isInDefaultValue() {
        return m_in.isDefaultValue();
    }

    //--------------------
    // property=Out
    //--------------------

    static final PropertyInfoInt PROPERTY_INFO_Out = new PropertyInfoInt("Out", // property name
            0, // ordinal of property
            "0", // default detail
            "The output Unicode value", // short description of property
            0, // the property flags.
            0, // lowest (minimum) allowable value
            65536, // highest (maximum) allowable value
            "0", // default value for property
            0); // limit of any list elements for property
    /**
     * The property m_out.
     */
    protected PropertyItemInt m_out = new PropertyItemInt(this, PROPERTY_INFO_Out);

    /**
     * Get the the output Unicode value.
     *
     * @return int the output Unicode value
     */
    public int getOut() {
        return m_out.getValue();
    }

    /**
     * Set the the output Unicode value.
     *
     * @param Out the output Unicode value
     * @throws ParmException if Out is not valid
     */
    public void setOut(int Out) throws ParmException {
        // Range checking is left to the item; its property info allows 0 to 65536.
        m_out.setValue(Out);
    }

    /**
     * Parse the the output Unicode value.
     */
    protected void parseOut(String value) throws ParmException {
        m_out.parse(value);
    }

    /**
     * Determine whether the the output Unicode value has its default value. Being set to its default value is equivalent to being unset.
     *
     * @return boolean true if the value of this propery is its default value, otherwise false
     */
    public boolean isOutDefaultValue() {
        return m_out.isDefaultValue();
    }

    // End getXxx & setXxx fields

    // Begin general methods

    /**
     * Get the value of any of the properties of HexMapParmHandler by giving its name. If parmName is a basic property, its value is returned as a String. If parmName is the name of a subparmset, the first
     * object is returned.
     *
     * @param parmName the name of the property or subparmset
     * @return the value of the property or subparmset
     */
    public Object getParmByName(String parmName) {
        Object value = null;
        // Returns the value as a string. Other names, or a null string, go to the superclass.
        if (parmName.equalsIgnoreCase("in")) {
            value = m_in.getValueAsString();
        } else if (parmName.equalsIgnoreCase("out")) {
            value = m_out.getValueAsString();
        }
        if (value == null) {
            value = super.getParmByName(parmName);
        }
        return value;
    }

    /**
     * Returns the true underlying value of the property or subparmset specified. A change to a value returned by this method WILL result in a change to the corresponding property in the parmset. If parmName
     * is a basic property, its value is returned as a String. If parmName is the name of a subparmset, the first object is returned. if no match is found, null is returned.
     *
     * @param parmName the name of the property or subparmset
     * @return Object the underlying value
     */
    public Object getUnresolvedValueByName(String parmName) {
        String value = null;
        // Unlike getParmByName, any other name returns null without asking the superclass.
        if (parmName.equalsIgnoreCase("in")) {
            value = m_in.getUnresolvedValue();
        } else if (parmName.equalsIgnoreCase("out")) {
            value = m_out.getUnresolvedValue();
        }
        return value;
    }

    // End general methods

    /**
     * Parm Information object for this class.
     */
    public static final HexMapParmInfo PARM_INFO = new HexMapParmInfo();

    /**
     * Getter for parmInfo
     *
     * @return The parm information object.
     */
    public IParmInfo getParmInfo() {
        // One static instance, shared by every HexMap parm.
        return PARM_INFO;
    }

    /**
     * getParmInfoByName, returns the <code>PropertyInfo</code> instance for the specificed property (identified by Name).
     *
     * @param Name identifies the property
     * @return The <code>PropertyInfo</code> instance.
     */
    public PropertyInfo getParmInfoByName(String Name) {
        PropertyInfo propInfo = null;
        if (Name.equalsIgnoreCase("in")) {
            propInfo = PROPERTY_INFO_In;
        } else if (Name.equalsIgnoreCase("out")) {
            propInfo = PROPERTY_INFO_Out;
        }
        if (propInfo == null) {
            propInfo = super.getParmInfoByName(Name);
        }
        return propInfo;
    }

    /**
     * isStandardStyle
     *
     * @return whether or not this parm is documented with standard XML style. (Elements as sub-elements instead of as attributes).
     */
    public boolean isStandardStyle() {
        // Values are written as attributes, not as sub-elements.
        return false;
    }

    /**
     * Returns the subordinate parmObjects looking up by the name.
     *
     * @see ParmHandler#getParmObjectByName
     */
    public ParmHandler getParmObjectByName(String sName) {
        ParmHandler propValue = null;

        // This parm has no sub-objects of its own, so every name goes to the superclass.
        if (propValue == null) propValue = super.getParmObjectByName(sName);

        return propValue;
    }

    /**
     * Applies the subordinate parmObjects looking up by the name.
     *
     * @see ParmHandler#applyParmObjectByName
     */
    public void applyParmObjectByName(String sName, ParmHandler po) throws ParmException {
        super.applyParmObjectByName(sName, po);
    }

    public String getParmDefaultNode() {
        return "HexMap";

    }

    public void setPoJobVarResolver(JobVarResolver aResolver) {
        super.setPoJobVarResolver(aResolver);
    }

}
