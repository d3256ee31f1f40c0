package com.selverix.d2e.util.image.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyItemPrimitive;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

/** The parameter handler class for {@code DitheringOptions} */
public abstract class DitheringOptionsParmHandler extends ParmHandler implements IHasPreferredDefaults {
    /** Constructor */
    public DitheringOptionsParmHandler() {
        super();
        // Field initializers have run by this point, so the property exists and starts at DEFAULT.
        privateInit(false);
    }

    private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e.util.image.parm.DitheringOptionsParmHandler.init");

    @Override
    public void init() {
        DebugContext dc = m_dcInit;
        dc.entry();
        // The property is reset before the inherited state.
        privateInit(false);
        super.init();
        dc.exit();
    }

    @Override
    public void init(boolean usePreferredDefaults) {
        DebugContext dc = m_dcInit;
        dc.entry();
        privateInit(usePreferredDefaults);
        // If the preferred-defaults init of super throws anything, the plain init is used instead.
        try {
            super.init(usePreferredDefaults);
        } catch (Exception exc) {
            super.init();
        }
        // Applied again after super so the property ends on the preferred defaults, whatever ran
        // in super.
        if (usePreferredDefaults) {
            privateInit(usePreferredDefaults);
        }
        dc.exit();
    }

    /**
     * Failures of super.init(true) are ignored here, so the property's preferred default stands
     * even then.
     */
    protected void initPreferredDefaults() {
        if (m_ditheringAlgorithm.handlesPreferredDefaults()) {
            m_ditheringAlgorithm.init(true);
        }
        try {
            super.init(true);
        } catch (Exception exc) {}
    }

    private void privateInit(boolean usePreferredDefaults) {
        //-----
        // call init for each of our properties
        //-----
        if (m_ditheringAlgorithm.handlesPreferredDefaults()) {
            m_ditheringAlgorithm.init(usePreferredDefaults);
        } else {
            m_ditheringAlgorithm.init();
        }
    }

    private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.image.parm.DitheringOptionsParmHandler.setParmByName");

    @Override
    public void setParmByName(String parmName, String valueStr) throws ParmException {
        DebugContext dc = m_dcSetParmByName;
        dc.entry();
        // The log text is built only when level 5 is enabled.
        if (dc.isEnabled(5)) {
            dc.log(5, "name=" + parmName + " : value=" + valueStr);
        }
        // The name is matched without regard to case, and any other name goes to super.
        if (parmName.equalsIgnoreCase("DitheringAlgorithm")) {
            parseDitheringAlgorithm(valueStr);
        } else {
            super.setParmByName(parmName, valueStr);
        }
        dc.exit();
    }

    private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.d2e.util.image.parm.DitheringOptionsParmHandler.writeXml");

    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

    public void toWriter(IParmObjectWriter writer, boolean writeClassName, String nodeName) throws IOException {
        //-----
        // node name
        //-----
        if (nodeName == null || nodeName.length() == 0) {
            nodeName = DitheringOptionsParmHandler.this.getParmDefaultNode();
        }
        //-----
        // set writing tips
        //-----
        writer.setWritingTips(WRITING_TIPS);
        //-----
        // node
        //-----
        if (writeClassName) {
            // The class name is recorded with the element only when asked for.
            writer.startElement(nodeName, DitheringOptionsParmHandler.this.getClass().getName());
        } else {
            writer.startElement(nodeName);
        }
        // Attributes come before child objects, and the element is closed under the same name it
        // was opened with.
        writePrimatives(writer);
        writeObjects(writer);
        writer.endElement(nodeName);
    }

    /**
     * Writes the primative properties of this object to the parm object writer.
     * @param writer The writer
     * @exception IOException Problem writing.
     */
    @Override
    protected void writePrimatives(IParmObjectWriter writer) throws IOException {
        //-----
        // write each property if defaults are wanted, it is resolvable or it is not the default
        //-----
        if (writer.wantsDefaults() || m_ditheringAlgorithm.isResolvable() || !isDitheringAlgorithmDefaultValue()) {
            // Written when the writer wants defaults, when an unresolved form is pending, or when
            // the value differs from DEFAULT. The unresolved text is written, so a pending form
            // survives a write and read back.
            writer.writePrimativeAsAttribute("ditheringAlgorithm", m_ditheringAlgorithm.getUnresolvedValue());
        }
        //-----
        // call super
        //-----
        super.writePrimatives(writer);
    }

    /**
     * Writes the object properties of this object to the parm object writer.
     * @param writer The writer
     * @exception IOException Problem writing.
     */
    @Override
    protected void writeObjects(IParmObjectWriter writer) throws IOException {
        //-----
        // this handler has no object properties of its own
        //-----
        writer.wantsDefaultObjects();
        //-----
        // call super
        //-----
        super.writeObjects(writer);
    }

    @Override
    public boolean isDefault() {
        //-----
        // Check each property
        //-----
        if (!isDitheringAlgorithmDefaultValue()) {
            // Any non-default property makes the whole handler non-default without asking super.
            return false;
        }
        //-----
        // Call super
        //-----
        return super.isDefault();
    }

    /**
     * Any DitheringOptionsParmHandler subclass can be equal. The property is compared first, then
     * the inherited state.
     */
    @Override
    public boolean equals(Object rhs) {
        //-----
        // Is it null?
        //-----
        if (rhs == null) {
            return false;
        }
        //-----
        // Is it my kind?
        //-----
        if (!(rhs instanceof DitheringOptionsParmHandler)) {
            return false;
        }
        //-----
        // Cast for checks
        //-----
        DitheringOptionsParmHandler thatObject = (DitheringOptionsParmHandler) rhs;
        //-----
        // Check each property
        //-----
        if (!m_ditheringAlgorithm.equals(thatObject.m_ditheringAlgorithm)) {
            return false;
        }
        //-----
        // call super
        //-----
        return super.equals(rhs);
    }

    public String toReportString(int tabLevels) {
        // Each call starts with a fresh buffer.
        return toReportString(tabLevels, new StringBuffer()).toString();
    }

    private static final DebugContext m_dcToString = Debug.getDC("com.selverix.d2e.util.image.parm.DitheringOptionsParmHandler.toString");

    @Override
    public StringBuffer toReportString(int tabLevels, StringBuffer buf) {
        DebugContext dc = m_dcToString;
        dc.entry();
        //-----
        // fill the buffer with the report
        //-----
        m_ditheringAlgorithm.fillReportBuffer(buf, tabLevels);
        // The property's line comes before the inherited report.
        super.toReportString(tabLevels, buf);
        dc.exit();
        return buf;
    }

    private static final DebugContext m_dcClone = Debug.getDC("com.selverix.d2e.util.image.parm.DitheringOptionsParmHandler.clone");

    @Override
    public Object clone() throws CloneNotSupportedException {
        DebugContext dc = m_dcClone;
        dc.entry();
        //-----
        // do the actual cloning
        //-----
        DitheringOptionsParmHandler thatObject = (DitheringOptionsParmHandler) super.clone();
        //-----
        // clone the properties
        //-----
        thatObject.m_ditheringAlgorithm = (PropertyItemEnum_DitheringAlgorithm) m_ditheringAlgorithm.clone(thatObject);
        // The clone has its own property item made against the new handler, so changing one
        // handler's value leaves the other's alone.
        dc.exit();
        return thatObject;
    }

    /** Static reference to the PropertyInfo class for the property */
    static final PropertyInfo PROPERTY_INFO_DitheringAlgorithm = PropertyInfo.newEnum("DitheringAlgorithm", 0, new String[] {"Default", "FloydSteinberg", "JarvisJudiceAndNinke", "Stucki", "Burkes", "Sierra3D", "Sierra2D", "BillAtkinson", "StevensonArce"}, "com.selverix.d2e.util.image.parm.DitheringAlgorithmEnum", "Default", "Chooses the algorithm to used when performing 1 bit dithering", "Default");

    /** Reference to the actual property */
    protected PropertyItemEnum_DitheringAlgorithm m_ditheringAlgorithm = new PropertyItemEnum_DitheringAlgorithm(this, PROPERTY_INFO_DitheringAlgorithm);

    /** Accessor for property {@code DitheringAlgorithm} */
    public DitheringAlgorithmEnum getDitheringAlgorithm() {
        // Resolves any pending unresolved form before returning.
        return m_ditheringAlgorithm.getValue();
    }

    /** Accessor for property {@code DitheringAlgorithm} */
    public void setDitheringAlgorithm(DitheringAlgorithmEnum newValue) throws ParmException {
        m_ditheringAlgorithm.setValue(newValue);
    }

    /** Called from setParmByName */
    protected void parseDitheringAlgorithm(String valueStr) throws ParmException {
        m_ditheringAlgorithm.parse(valueStr);
    }

    public boolean isDitheringAlgorithmDefaultValue() {
        return m_ditheringAlgorithm.isDefault();
    }

    // ================================================
    //
    //  PropertyItemEnum "DitheringAlgorithm"
    //
    // ================================================

    /**
     * Inner class representing the data item for the PropertyItemEnum "DitheringAlgorithm".
     */
    private class PropertyItemEnum_DitheringAlgorithm extends PropertyItemPrimitive
    {
        /**
         * Starts at DEFAULT, matching the default named in PROPERTY_INFO_DitheringAlgorithm.
         */
        private DitheringAlgorithmEnum m_value = DitheringAlgorithmEnum.DEFAULT;

        PropertyItemEnum_DitheringAlgorithm(ParmHandler handler, PropertyInfo info) {
            super(handler, info);
        }

        public void init() {
            // Clears any pending unresolved form along with the value.
            m_resolvable = null;
            m_value = DitheringAlgorithmEnum.DEFAULT;
        }

        public void init(boolean usePreferredDefaults) {
            m_resolvable = null;
            // Preferred and ordinary defaults are both DEFAULT for this property.
            if (usePreferredDefaults) {
                m_value = DitheringAlgorithmEnum.DEFAULT;
            } else {
                m_value = DitheringAlgorithmEnum.DEFAULT;
            }
        }

        public boolean isDefault() {
            // Identity is enough because each algorithm has a single instance.
            return getValue() == DitheringAlgorithmEnum.DEFAULT;
        }

        protected void parseResolvedString(String str) throws ParmException {
            // An unknown name throws ParmException and leaves m_value unchanged.
            m_value = DitheringAlgorithmEnum.parseString(str);
        }

        public DitheringAlgorithmEnum getValue() {
            resolveAndParse();
            return m_value;
        }

        public String getValueAsString() {
            String value;
            // A pending unresolved form is reported as its text, not as the current value.
            if (m_resolvable != null) {
                value = m_resolvable.toString();
            } else {
                value = m_value.toString();
            }
            return value;
        }

        /**
         * A set value replaces any pending unresolved form, so getValueAsString then reports
         * newValue.
         */
        public void setValue(DitheringAlgorithmEnum newValue) {
            // -------------------------------------------------------
            //  Clear the resolvable value if there was one
            // -------------------------------------------------------
            m_resolvable = null;
            m_value = newValue;
        }

        /**
         * Equal when both resolved values are the same constant or carry the same name; anything
         * else, null included, is unequal.
         */
        @Override
        public boolean equals(Object rhs) {
            // -------------------------------------------------------
            //  Check for my object
            // -------------------------------------------------------
            if (rhs instanceof PropertyItemEnum_DitheringAlgorithm) {
                // -------------------------------------------------------
                //  Cast to the current type
                // -------------------------------------------------------
                PropertyItemEnum_DitheringAlgorithm that = (PropertyItemEnum_DitheringAlgorithm) rhs;
                // -------------------------------------------------------
                //  Check whether the 2 values are exactly the same, or
                //  whether they're not the same but have the same string
                //  representation
                // -------------------------------------------------------
                if (that.getValue() == this.getValue() || this.m_value.equals(that.m_value.toString())) {
                    // -------------------------------------------------------
                    //  Same, so return true
                    // -------------------------------------------------------
                    return true;
                }
            }
            // -------------------------------------------------------
            //  Not the same, so return false
            // -------------------------------------------------------
            return false;
        }
    }

    /**
     * Gets the value of a property by name.
     * @param name The name of the property
     * @return The value of the property as a string, or null if not found
     */
    @Override
    public Object getParmByName(String name) {
        Object obj = null;
        // The name is matched without regard to case. The string form is returned, or the pending
        // unresolved text, and unknown names are passed to super.
        if (name.equalsIgnoreCase("ditheringAlgorithm")) {
            obj = m_ditheringAlgorithm.getValueAsString();
        }
        if (obj == null) {
            obj = super.getParmByName(name);
        }
        return obj;
    }

    /**
     * Gets the unresolved value of a property by name.
     * @param name The name of the property
     * @return The unresolved value of the property, or null if not found
     */
    public Object getUnresolvedValueByName(String name) {
        String value = null;
        // Only this handler's own property is answered; any other name yields null without asking
        // super.
        if (name.equalsIgnoreCase("ditheringAlgorithm")) {
            value = m_ditheringAlgorithm.getUnresolvedValue();
        }
        return value;
    }

    /**
     * One metadata object shared by every handler instance.
     */
    public static final DitheringOptionsParmInfo PARM_INFO = new DitheringOptionsParmInfo();

    /**
     * Gets the IParmInfo metadata for this parm handler.
     * @return The IParmInfo metadata for this parm handler
     */
    public IParmInfo getParmInfo() {
        return PARM_INFO;
    }

    /**
     * Gets the property info for the property specified by name.
     * @param name The name of the property
     * @return The property info or null if it does not exist in this parm handler
     */
    @Override
    public PropertyInfo getParmInfoByName(String name) {
        PropertyInfo info = null;
        // The name is matched without regard to case, and names not found here are passed to
        // super.
        if (name.equalsIgnoreCase("ditheringAlgorithm")) {
            info = PROPERTY_INFO_DitheringAlgorithm;
        }
        if (info == null) {
            info = super.getParmInfoByName(name);
        }
        return info;
    }

    /**
     * Determines whether this style is the standard style.
     * @return True if the standard style, false if not.
     */
    public boolean isStandardStyle() {
        return true;
    }

    //-----
    // tells if this node is a parmobject and returns the property, if so
    //-----
    @Override
    public ParmHandler getParmObjectByName(String name) {
        //-----
        // lookup by name
        //-----
        ParmHandler parm = null;
        //-----
        // not found locally, so ask super
        //-----
        if (parm == null) {
            // This handler has no object properties, so every name is passed to super.
            parm = super.getParmObjectByName(name);
        }
        return parm;
    }

    @Override
    public void applyParmObjectByName(String name, ParmHandler value) throws ParmException {
        //-----
        // no object properties of our own, so hand it to super
        //-----
        super.applyParmObjectByName(name, value);
    }

    /**
     * Gets the default node name for an actual parm instance of this class.
     * @return The default node name for an actual parm instance of this class.
     */
    public String getParmDefaultNode() {
        return "DitheringOptions";
    }

    /**
     * Assigns each component of this parm object with the given PO job var resolver.
     * @param resolver The PO job var resolver for this parm object.
     */
    @Override
    public void setPoJobVarResolver(JobVarResolver resolver) {
        // No components of its own, so only the inherited ones receive the resolver.
        super.setPoJobVarResolver(resolver);
    }
} // class
