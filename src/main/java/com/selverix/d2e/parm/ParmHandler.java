package com.selverix.d2e.parm;

import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;

import java.io.IOException;

/**
 * Base of the parm objects. Subclasses hold one PropertyItem per property and
 * each method of theirs handles its own properties, then calls super; the chain
 * ends here, where there are no properties.
 */
public abstract class ParmHandler implements Cloneable {
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** Parm classes that have parm subclasses: class name, then the subclass names. */
    private static final String[][] SUB_TYPES = {
        {"com.selverix.d2e.util.compress.parm.DataCompressionParm",
            "com.selverix.d2e.util.compress.parm.Ascii85CompressionParm",
            "com.selverix.d2e.util.compress.parm.BitmapCompressionParm",
            "com.selverix.d2e.util.compress.parm.CcittCompressionParm",
            "com.selverix.d2e.util.compress.parm.DctCompressionParm",
            "com.selverix.d2e.util.compress.parm.FlateCompressionParm",
            "com.selverix.d2e.util.compress.parm.LzwCompressionParm"},
        {"com.selverix.d2e.util.compress.parm.BitmapCompressionParm",
            "com.selverix.d2e.util.compress.parm.CcittCompressionParm"},
        {"com.selverix.d2e.util.image.xml.ImageParm",
            "com.selverix.d2e.util.image.xml.CompositeImageParm",
            "com.selverix.d2e.util.image.xml.IndexedImageParm",
            "com.selverix.d2e.util.raster.xml.RasterParm"},
    };

    private JobVarResolver m_poJobVarResolver;

    /** Sets the standard defaults. */
    public void init() {
    }

    /** Sets the preferred (true) or standard (false) defaults. */
    public void init(boolean preferred) {
    }

    /** Overridden to set the preferred defaults. */
    protected void initPreferredDefaults() {
    }

    public boolean handlesPreferredDefaults() {
        return this instanceof IHasPreferredDefaults;
    }

    /** Sets a property from its text; reached when no subclass knows the name. */
    public void setParmByName(String name, String value) throws ParmException {
        throw new ParmException(new ParmMessage(ParmMessageID.UNKNOWN_PARM, name, value));
    }

    public Object getParmByName(String name) {
        return null;
    }

    public Object getUnresolvedValueByName(String name) {
        return null;
    }

    public PropertyInfo getParmInfoByName(String name) {
        return null;
    }

    public ParmHandler getParmObjectByName(String name) {
        return null;
    }

    /** Sets or adds a child parm object; reached when no subclass knows the name. */
    public void applyParmObjectByName(String name, ParmHandler value) throws ParmException {
        throw new ParmException(new ParmMessage(ParmMessageID.UNKNOWN_PARM_OBJECT, name));
    }

    /** Sets the resolver of the $(name) values of this object (subclasses pass it to their children). */
    public void setPoJobVarResolver(JobVarResolver resolver) {
        m_poJobVarResolver = resolver;
    }

    public JobVarResolver getPoJobVarResolver() {
        return m_poJobVarResolver;
    }

    /** Writes this object as an element named nodeName (default node when empty), with its class name if asked. */
    public abstract void toWriter(IParmObjectWriter writer, boolean writeClassName, String nodeName)
        throws IOException;

    protected void writePrimatives(IParmObjectWriter writer) throws IOException {
    }

    protected void writeObjects(IParmObjectWriter writer) throws IOException {
    }

    protected void writeObject(IParmObjectWriter writer, ParmHandler child, boolean writeClassName, String nodeName)
        throws IOException {
        child.toWriter(writer, writeClassName, nodeName);
    }

    public boolean isDefault() {
        return true;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    public StringBuffer toReportString(int indent, StringBuffer sb) {
        return sb;
    }

    /** A shallow copy; subclasses copy their items and children. */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The names of the parm subclasses of a parm class, comma-separated, or
     * null when it has none. Children of such classes are written with their
     * class name, so that a reader can build the right subclass.
     */
    protected static String resolveSubTypes(String className) {
        for (int i = 0; i < SUB_TYPES.length; i++) {
            if (SUB_TYPES[i][0].equals(className)) {
                StringBuffer sb = new StringBuffer();
                for (int j = 1; j < SUB_TYPES[i].length; j++)
                    sb.append(j > 1 ? "," : "").append(SUB_TYPES[i][j]);
                return sb.toString();
            }
        }
        return null;
    }

    protected static void fillWithIndentation(StringBuffer sb, int indent) {
        for (int i = 0; i < indent; i++)
            sb.append(' ');
    }

    public abstract IParmInfo getParmInfo();

    /** True if the object is written in the standard (element per object) style. */
    public abstract boolean isStandardStyle();

    /** The element name used when toWriter is given none. */
    public abstract String getParmDefaultNode();
}
