package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoInt;
import com.selverix.d2e.parm.PropertyItemIntVector;
import com.selverix.d2e.parm.PropertyItemPrimitive;
import com.selverix.d2e.util.color.xml.D2eColorParm;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Image mask parm handler.
 *
 * Type is "com.selverix.d2e.util.image.xml.ImageMask".
 */
public abstract class ImageMaskParmHandler extends ParmHandler implements IHasPreferredDefaults {

    /**
     * Creates parm handler for ImageMask. Inits parm handler with default values.
     */
    public ImageMaskParmHandler() {
        super();
        // Field initializers have already run once super() returns, so m_maskMode, m_colorsVector
        // and m_indexes exist here. This call puts them in the DEFAULT state.
        privateInit(false);
    }

    /**
     * Reverts entire handler back to DEFAULT state.
     */
    public void init() {
        DebugContext dc = m_dcInit;
        dc.entry();

        // Resets this class's fields first, which drops every color, and then lets the superclass
        // reset its own.
        privateInit(false);
        super.init();

        dc.exit();
    }

    /**
     * Reverts this instance back to either DEFAULT or PREFERRED-DEFAULT state.
     */
    public void init(boolean bPreferredDefaults) {
        DebugContext dc = m_dcInit;
        dc.entry();

        privateInit(bPreferredDefaults);

        // If the superclass cannot take preferred defaults, it falls back to a plain init.
        try {
            super.init(bPreferredDefaults);
        }
        catch (Exception e) {
            super.init();
        }

        // In preferred mode this class's fields are set a second time, after the superclass step.
        // They therefore end in the preferred state whatever that step did.
        if (bPreferredDefaults) {
            privateInit(bPreferredDefaults);
        }

        dc.exit();
    }

    /**
     * Reverts entire handler back to PREFERRED-DEFAULT state.
     */
    protected void initPreferredDefaults() {
        // Only items that support preferred defaults are switched; the others keep their current
        // values. Existing colors are kept, unlike in privateInit, which clears them.
        if (m_maskMode.handlesPreferredDefaults()) {
            m_maskMode.init(true);
        }

        if (getColorsCount() != 0) {
            for (int i=0; i<getColorsCount(); ++i) {
                if (getColors(i).handlesPreferredDefaults()) {
                    getColors(i).init(true);
                }
            }
        }

        if (m_indexes.handlesPreferredDefaults()) {
            m_indexes.init(true);
        }

        // A superclass that cannot take preferred defaults leaves its own fields as they are.
        try {
            super.init(true);
        }
        catch (Exception ignorable) {
        }
    }

    /*
     * Internal initializer for DEFAULT and PREFERRED defaults.
     */
    private void privateInit(boolean toPreferredDefaults) {
        // Items without preferred-default support always get a plain init, whatever
        // toPreferredDefaults is.
        if (m_maskMode.handlesPreferredDefaults()) {
            m_maskMode.init(toPreferredDefaults);
        }
        else {
            m_maskMode.init();
        }

        // Initially empty vector
        m_colorsVector.clear();

        if (m_indexes.handlesPreferredDefaults()) {
            m_indexes.init(toPreferredDefaults);
        }
        else {
            m_indexes.init();
        }
    }

    /**
     * Set value for parameter
     *
     * @param name  parm name
     * @param value parm value
     */
    public void setParmByName(String name, String value) throws ParmException {
        DebugContext dc = m_dcSetParmByName;
        dc.entry();

        // The level check keeps the string concatenation from running when tracing is off.
        if (dc.isEnabled(5)) {
            dc.log(5, "name=" + name + " : value=" + value);
        }

        // Names match case-insensitively. Colors are not set here; they arrive as objects through
        // applyParmObjectByName. Any other name goes to the superclass.
        if (name.equalsIgnoreCase("MaskMode")) {
            parseMaskMode(value);
        }

        else if (name.equalsIgnoreCase("Indexes")) {
            parseIndexes(value);
        }

        else {
            super.setParmByName(name, value);
        }

        dc.exit();
    }

    /**
     * Writes to IParmObjectWriter
     *
     * @param writer parm object writer
     * @param includeClassAttr false to omit name=class attribute (so top parm doesn't need it). True includes this attribute.
     * @param nodeName name of node. If null or blank, use default name.
     */
    public void toWriter(IParmObjectWriter writer, boolean includeClassAttr, String nodeName) throws IOException {
        // A null or empty name falls back to getParmDefaultNode(), which is "ImageMask" here.
        if ((nodeName == null) || (nodeName.length() == 0)) {
            nodeName = getParmDefaultNode();
        }

        // Tips are set before startElement so the element is written with them.
        writer.setWritingTips(WRITING_TIPS);

        if (includeClassAttr) {
            writer.startElement(nodeName, getClass().getName());
        }
        else {
            writer.startElement(nodeName);
        }

        // Primitives are written as attributes, so they must be written before any child objects.
        writePrimatives(writer);

        writeObjects(writer);

        writer.endElement(nodeName);
    }

    /**
     * Writes out primative properties for who ever owns us.
     *
     * @param aWriter parm object writer
     */
    protected void writePrimatives(IParmObjectWriter aWriter) throws IOException {

        // For example, mask mode COLOR that is not resolvable, with a writer that does not want
        // defaults, writes no maskMode attribute.
        if (aWriter.wantsDefaults() || m_maskMode.isResolvable() || !isMaskModeDefaultValue()) {
            // If this value was not set to default OR user wants defaults OR if
            // this attribute is resolvable, write this attribute.
            aWriter.writePrimativeAsAttribute("maskMode", m_maskMode.getUnresolvedValue());
        }

        super.writePrimatives(aWriter);
    }

    /**
     * Writes out complex object properties for who ever owns us.
     *
     * @param aWriter parm object writer
     */
    protected void writeObjects(IParmObjectWriter aWriter) throws IOException {
        // The result of wantsDefaultObjects() is not used; all colors and
        // indexes are written.
        aWriter.wantsDefaultObjects();

        // Every color is written, including default ones. An empty vector still writes an array of
        // size 0.
        Iterator enum_colors = m_colorsVector.iterator();
        boolean sub_types_colors = (resolveSubTypes("com.selverix.d2e.util.color.xml.D2eColorParm") != null);

        aWriter.beginArray(getColorsCount());

        while (enum_colors.hasNext()) {
            writeObject(aWriter, (D2eColorParm) enum_colors.next(), sub_types_colors, "colors");
            // Writing a color can change the writer's tips. Setting them again keeps later
            // elements in this handler's layout.
            aWriter.setWritingTips(WRITING_TIPS);
        }
        aWriter.endArray();

        int count_indexes = getIndexesCount();

        aWriter.beginArray(count_indexes);

        for (int i=0; i<count_indexes; ++i) {
            // Unresolved values are written so that job variable references survive a write and a
            // re-read.
            aWriter.writePrimativeAsCData("indexes", m_indexes.getUnresolvedValue(i));
        }
        aWriter.endArray();

        super.writeObjects(aWriter);
    }

    /**
     * @return true if this object is completely default.
     */
    public boolean isDefault() {
        // A handler holding any color or any index is never default, even if those entries hold
        // default values.
        if (isMaskModeDefaultValue() == false) {
            return false;
        }

        if (getColorsCount() > 0) {
            return false;
        }

        if (getIndexesCount() > 0) {
            return false;
        }

        return super.isDefault();
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if ((obj instanceof ImageMaskParmHandler) == false) {
            return false;
        }

        ImageMaskParmHandler myobj = (ImageMaskParmHandler) obj;

        if (m_maskMode.equals(myobj.m_maskMode) == false) {
            return false;
        }

        // Vector.equals compares colors element by element, in order. The same colors in a
        // different order are unequal.
        if (m_colorsVector.equals(myobj.m_colorsVector) == false) {
            return false;
        }

        if (m_indexes.equals(myobj.m_indexes) == false) {
            return false;
        }

        return super.equals(obj);
    }

    /**
     * Returns the properties in this parm handler in string format.
     *
     * @param nSpaces number of spaces to prepend before printing string.
     * @return report string
     */
    public String toReportString(int nSpaces) {
        StringBuffer buffer = new StringBuffer();

        return toReportString(nSpaces, buffer).toString();
    }

    /**
     * Returns the properties in this parm handler in string format.
     *
     * @param nSpaces number of spaces to prepend before printing string.
     * @param sb output string buffer
     * @return report string
     */
    public StringBuffer toReportString(int nSpaces, StringBuffer sb) {
        DebugContext dc = m_dcToString;

        dc.entry();

        final String LN = LINE_SEPARATOR;

        // With two colors and nSpaces 2, the middle of the report reads: "Colors[0]...", the first
        // color's report indented by 6, a line break, "Colors[1]...", the second color's report,
        // and then a line break before the indexes.
        m_maskMode.fillReportBuffer(sb, nSpaces);
        sb.append(LN);

        if (getColorsCount() == 0) {
            fillWithIndentation(sb, nSpaces);
            sb.append("Colors...0 items.");
        }
        else for (int i=0; i<getColorsCount(); ++i) {
            if (i != 0) {
                sb.append(LN);            // Append on next line...
            }
            fillWithIndentation(sb, nSpaces);
            sb.append("Colors[");
            sb.append(i);
            sb.append("]...");
            sb.append(LN);            // Terminate to next line...
            getColors(i).toReportString(nSpaces+4, sb);
        }
        sb.append(LN);

        m_indexes.fillReportBuffer(sb, nSpaces);
        super.toReportString(nSpaces, sb);

        dc.exit();
        return sb;
    }

    /**
     * Does a deep clone.
     *
     * @return cloned object
     */
    public Object clone() throws CloneNotSupportedException {
        DebugContext dc = m_dcClone;

        dc.entry();

        // super.clone() shares every field with this object. Each field is replaced below so the
        // copy can be changed on its own.
        ImageMaskParmHandler this_clone = (ImageMaskParmHandler) super.clone();

        // The item is cloned with this_clone as its owner, not this handler.
        this_clone.m_maskMode = (PropertyItemEnum_MaskMode) m_maskMode.clone(this_clone);

        // Each color is cloned as well, so changing a color in the copy leaves this handler's
        // colors unchanged.
        this_clone.m_colorsVector = new Vector();
        for (int i=0 ; i<m_colorsVector.size() ; ++i)
            this_clone.m_colorsVector.addElement(((D2eColorParm)m_colorsVector.elementAt(i)).clone());

        this_clone.m_indexes = (PropertyItemIntVector) m_indexes.clone(this_clone);

        dc.exit();

        return this_clone;
    }

////////////////////////////////////////////////////////////////////////////////
//                         P R I V A T E   M E M B E R S                      //
////////////////////////////////////////////////////////////////////////////////

    /** Debugging context for performance sensitive init() methods */
    private static final DebugContext m_dcInit =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.init");

    /** Debugging context SetParmByName*/
    private static final DebugContext m_dcSetParmByName =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.setParmByName");

    /** Debugging context WriteXml*/
    private static final DebugContext m_dcWriteXml =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.writeXml");

    /** Debugging context for toString() */
    private static final DebugContext m_dcToString =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.toString");

    /** Debugging context for clone */
    private static final DebugContext m_dcClone =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.clone");

    /** Writing tips: attributes on many lines. */
    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

////////////////////////////////////////////////////////////////////////////////
//                          P R O P E R T Y

    static final PropertyInfo PROPERTY_INFO_MaskMode =
        PropertyInfo.newEnum("MaskMode",
                             0,
                              new String[]{"COLOR", "INDEX", "COLORRANGE", "INDEXRANGE", "ALPHA"},
                                         "com.selverix.d2e.util.image.xml.MaskModeEnum",
                                         "COLOR",
                                         "",
                                         "COLOR");

    /**
     * Image Color Mask
     */
    protected PropertyItemEnum_MaskMode m_maskMode = new PropertyItemEnum_MaskMode(this, PROPERTY_INFO_MaskMode);

    /**
     * Returns the current property value
     */
    public MaskModeEnum getMaskMode() {
        return m_maskMode.getValue();
    }
    /**
     * Sets the current property value
     */
    public void setMaskMode(MaskModeEnum value) throws ParmException {
        m_maskMode.setValue(value);
    }
    /**
     * Parses the current property value
     */
    protected void parseMaskMode(String str) throws ParmException {
        m_maskMode.parse(str);
    }

    /**
     * Returns true if the current property value is default
     */
    public boolean isMaskModeDefaultValue() {
        return m_maskMode.isDefault();
    }

    /**
     * Holds the mask mode for the enclosing handler. Both the DEFAULT and the PREFERRED-DEFAULT
     * state are COLOR.
     */
    private class PropertyItemEnum_MaskMode extends PropertyItemPrimitive {

        PropertyItemEnum_MaskMode(ParmHandler owner, PropertyInfo info) {
            super(owner, info);
        }

        public void init() {
            // Clearing m_resolvable drops any pending job variable reference, so the literal value
            // is used.
            super.m_resolvable = null;
            m_value = MaskModeEnum.COLOR;
        }

        public void init(boolean bPreferredDefaults) {
            super.m_resolvable = null;
            if (bPreferredDefaults)
                m_value = MaskModeEnum.COLOR;
            else
                m_value = MaskModeEnum.COLOR;
        }

        public boolean isDefault() {
            // Goes through getValue, so a job variable that resolves to COLOR also counts as
            // default.
            return getValue() == MaskModeEnum.COLOR;
        }

        protected void parseResolvedString(String str) throws ParmException {
            m_value = MaskModeEnum.parseString(str);
        }

        public MaskModeEnum getValue() {
            resolveAndParse();
            return m_value;
        }

        public String getValueAsString() {
            String value;
            // While a job variable reference is set, its text is returned instead of the enum
            // name.
            if (super.m_resolvable != null) {
                value = super.m_resolvable.toString();
            }
            else {
                value = m_value.toString();
            }
            return value;
        }

        public void setValue(MaskModeEnum var) {
            // A value set directly replaces any pending job variable reference.
            super.m_resolvable = null;
            m_value = var;
        }

        public boolean equals(Object bi) {
            boolean same = false;
            if (bi instanceof PropertyItemEnum_MaskMode) {
                PropertyItemEnum_MaskMode o = (PropertyItemEnum_MaskMode)bi;
                same = (o.getValue() == getValue()) ||
                        (m_value.equals(o.m_value.toString()));
            }
            return same;
        }

        private MaskModeEnum m_value = MaskModeEnum.COLOR;
    }

    /**
     * Colors can hold several items. resolveSubTypes runs once, when the class is initialized.
     */
    static final PropertyInfo PROPERTY_INFO_Colors =
        PropertyInfo.newObject("Colors",
                               PropertyInfo.MULTIPLE,
                               "com.selverix.d2e.util.color.xml.D2eColorParm",
                               resolveSubTypes("com.selverix.d2e.util.color.xml.D2eColorParm"),
                               "Color[s] to be masked");

    /**
     * Color[s] to be masked
     */
    protected Vector m_colorsVector = new Vector();

    /**
     * Gets the number of items in the current property value.
     */
    public int getColorsCount() {
        DebugContext dc = m_dcGetColorsCount;
        dc.entry();
        int count = m_colorsVector.size();
        dc.exit(count);
        return count;
    }
    private static final DebugContext m_dcGetColorsCount =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.getColorsCount");

    /**
     * Gets the item in the current property value at the specified index.
     */
    public D2eColorParm getColors(int index) {
        DebugContext dc = m_dcGetColors;
        dc.entry();
        // An index outside 0..getColorsCount()-1 makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        D2eColorParm value = (D2eColorParm)m_colorsVector.elementAt(index);
        dc.exit(value);
        return value;
    }
    private static final DebugContext m_dcGetColors =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.getColors");

    /**
     * Adds an item to the current property value
     */
    public void addColors(D2eColorParm arg) throws ParmException {
        DebugContext dc = m_dcAddColors;
        dc.entry();
        // The added color gets this handler's job variable resolver. A null arg throws
        // NullPointerException here, before anything is added. The same color can be added more
        // than once.
        arg.setPoJobVarResolver ( getPoJobVarResolver() );
        m_colorsVector.addElement(arg);
        dc.exit();
    }
    private static final DebugContext m_dcAddColors =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.addColors");

    /**
     * Removes a single item from the current property value
     */
    public void removeColors(int index) {
        DebugContext dc = m_dcRemoveColors;
        dc.entry();
        // Colors after the removed one shift down by one index.
        m_colorsVector.removeElementAt(index);
        dc.exit();
    }
    private static final DebugContext m_dcRemoveColors =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.removeColors");

    /**
     * Removes all items from the current property value
     */
    public void removeAllColors() {
        DebugContext dc = m_dcRemoveAllColors;
        dc.entry();
        m_colorsVector.removeAllElements();
        dc.exit();
    }
    private static final DebugContext m_dcRemoveAllColors =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageMaskParmHandler.removeAllColors");

    /**
     * Index values may be any int; the bounds span the whole int range.
     */
    static final PropertyInfoInt PROPERTY_INFO_Indexes =
        new PropertyInfoInt("Indexes",
                            PropertyInfo.MULTIPLE,
                            "",
                            "Index[es] to the palette",
                             0,
                             Integer.MIN_VALUE,
                             Integer.MAX_VALUE,
                            "0",
                             0);

    /**
     * Index[es] to the palette
     */
    protected PropertyItemIntVector m_indexes = new PropertyItemIntVector(this, PROPERTY_INFO_Indexes);

    /**
     * Gets the number of items in the current property value.
     */
    public int getIndexesCount() {
        return m_indexes.size();
    }
    /**
     * Gets the item in the current property value at the specified index.
     */
    public int getIndexes(int index) {
        return m_indexes.get(index);
    }
    /**
     * Adds an item to the current property value
     */
    public void addIndexes(int arg) throws ParmException {
        m_indexes.add(arg);
    }
    /**
     * Modifies an item in the current property value
     */
    public void modifyIndexes(int index, int arg) throws ParmException {
        m_indexes.modify(index, arg);
    }
    /**
     * Modifies an item in the current property value
     */
    public void modifyIndexes(int index, String arg) throws ParmException {
        m_indexes.modify(index, arg);
    }
    /**
     * Removes a single item from the current property value
     */
    public void removeIndexes(int index) {
        m_indexes.remove(index);
    }
    /**
     * Removes all items from the current property value
     */
    public void removeAllIndexes() {
        m_indexes.removeAll();
    }
    /**
     * Parses the current property value
     */
    protected void parseIndexes(String str) throws ParmException {
        m_indexes.parse(str);
    }

////////////////////////////////////////////////////////////////////////////////
//                         G E N E R I C   A C C E S S O R S                  //
////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the value of a parm by name. The mask mode is returned as a
     * string, colors as the vector of color parms and indexes as a vector.
     *
     * @param name name of parm
     * @return parm value
     */
    public Object getParmByName(String name)  {
        Object value = null;
        if (name.equalsIgnoreCase("maskMode")) {
            value = m_maskMode.getValueAsString();
        }
        else if (name.equalsIgnoreCase("colors")) {
            // Returns the live vector, not a copy, so changes made through it change this handler.
            value = m_colorsVector;
        }
        else if (name.equalsIgnoreCase("indexes")) {
            value = m_indexes.getValuesAsVector();
        }
        // Names not handled above go to the superclass.
        if (value == null)
            value = super.getParmByName(name);
        return value;
    }

    /**
     * Returns the unresolved value of a parm by name, or null if the name
     * is not one of this handler's properties.
     *
     * @param name name of parm
     * @return parm value
     */
    public Object getUnresolvedValueByName(String name)  {
        Object value = null;
        if (name.equalsIgnoreCase("maskMode")) {
            value = m_maskMode.getUnresolvedValue();
        }
        else if (name.equalsIgnoreCase("colors")) {
            value = m_colorsVector;
        }
        else if (name.equalsIgnoreCase("indexes")) {
            value = m_indexes.getUnresolvedValuesAsVector();
        }
        return value;
    }


////////////////////////////////////////////////////////////////////////////////
//                        P R O P E R T Y   I N F O                           //
////////////////////////////////////////////////////////////////////////////////

    /**
     * Understands property info.
     */
    public static final ImageMaskParmInfo PARM_INFO = new ImageMaskParmInfo();

    /**
     * Returns interface to access parm info, property info, and property objects
     * from parm handler.
     */
    public IParmInfo getParmInfo() {
        return PARM_INFO;
    }

    /**
     * Returns property info for specific property name
     *
     * @param name name of property
     * @return PropertyInfo instance or null if name invalid
     */
    public PropertyInfo getParmInfoByName(String name)  {
        PropertyInfo info = null;
        if (name.equalsIgnoreCase("maskMode")) {
            info = PROPERTY_INFO_MaskMode;
        }
        else if (name.equalsIgnoreCase("colors")) {
            info = PROPERTY_INFO_Colors;
        }
        else if (name.equalsIgnoreCase("indexes")) {
            info = PROPERTY_INFO_Indexes;
        }
        if (info == null)
            info = super.getParmInfoByName(name);
        return info;
    }



    /**
     * This method must be overridden by all ParmHandler derived classes.  It
     * either returns true if the parm handler belongs to the standard parm style,
     * or false if it does not.
     *
     * @return true if class belongs to the standard parm style.
     */
    public boolean isStandardStyle() {
        return true;
    }

    /**
     * Returns a newly inited parm object by name.
     *
     * @param name name of parm
     * @return newly inited parm object
     */
    public ParmHandler getParmObjectByName(String name)  {
        ParmHandler  value = null;
        // Returns a new color that already carries this handler's resolver. It is only added once
        // it is passed to applyParmObjectByName.
        if (name.equalsIgnoreCase("colors")) {
            value = new D2eColorParm();
            value.setPoJobVarResolver(getPoJobVarResolver());
        }
        if (value == null)
            value = super.getParmObjectByName(name);
        return value;
    }

    /**
     * Sets/applies a parm object value into the parm object by name.
     *
     * @param name name of parm object
     * @param value parm object
     */
    public void applyParmObjectByName(String name, ParmHandler value) throws ParmException {
        if (name.equalsIgnoreCase("colors")) {
            // Each applied color is appended and never replaces an earlier one. A value that is
            // not a D2eColorParm throws ClassCastException.
            addColors((D2eColorParm) value);
        }
        else {
            super.applyParmObjectByName(name, value);
        }
    }

    /**
     * Returns the default node name to use when writing this parm object.
     *
     * @return default node name.
     */
    public String getParmDefaultNode() {
        return "ImageMask";
    }

    /**
     * Assigns given property resolver to this property item handler.
     *
     * @param poJobVarResolver var resolver to set
     */
    public void setPoJobVarResolver(JobVarResolver poJobVarResolver) {
        super.setPoJobVarResolver(poJobVarResolver);

        // Existing colors take the new resolver too; colors added later get it in addColors.
        for (int i = 0 ; i < m_colorsVector.size() ; ++i)
            getColors(i).setPoJobVarResolver(poJobVarResolver);
    }

}
