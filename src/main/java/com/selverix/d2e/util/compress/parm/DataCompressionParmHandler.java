package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.framework.util.JobVarResolver;

import java.io.IOException;

/**
 * Parameterization of options controlling the data encoding schemes..
 */
public abstract class DataCompressionParmHandler extends com.selverix.d2e.parm.ParmHandler
    implements com.selverix.d2e.parm.IHasPreferredDefaults {

private static final com.selverix.d2e.util.debug.DebugContext m_dcInit = com.selverix.d2e.util.debug.Debug.getDC("com.selverix.d2e.util.compress.parm.DataCompressionParmHandler.init");
private static final com.selverix.d2e.util.debug.DebugContext m_dcSetParmByName = com.selverix.d2e.util.debug.Debug.getDC("com.selverix.d2e.util.compress.parm.DataCompressionParmHandler.setParmByName");
private static final com.selverix.d2e.util.debug.DebugContext m_dcWriteXml = com.selverix.d2e.util.debug.Debug.getDC("com.selverix.d2e.util.compress.parm.DataCompressionParmHandler.writeXml");
private static final com.selverix.d2e.util.debug.DebugContext m_dcToString = com.selverix.d2e.util.debug.Debug.getDC("com.selverix.d2e.util.compress.parm.DataCompressionParmHandler.toString");
private static final com.selverix.d2e.util.debug.DebugContext m_dcClone = com.selverix.d2e.util.debug.Debug.getDC("com.selverix.d2e.util.compress.parm.DataCompressionParmHandler.clone");
private static final com.selverix.framework.util.parmobject.WritingTips WRITING_TIPS = com.selverix.framework.util.parmobject.WritingTips.ATTS_ON_MANY_LINES;

/**
  * Construct an instance of DataCompressionParmHandler with default values.
  **/
public DataCompressionParmHandler() {
  super();
  // Only this class's values are set here; the constructor never calls the parent's init.
  privateInit(false);
}//ctor

/**
  * Initialize the instance of DataCompressionParmHandler with default values.
  **/
public void init() {
  final com.selverix.d2e.util.debug.DebugContext dc = m_dcInit;
  dc.entry();
  // This class's own values are set before the parent initializes; keep that order when adding
  // fields.
  privateInit(false);
  super.init();
  dc.exit();
}//init

/**
  * Initialize the instance of DataCompressionParmHandler with default values.
  * @param prefDflt are the "Standard Default Values" preferred.  If true, then
      use preferred default values for those fields/tags where a preferred default
      value is defined; otherwise not preferred values are returned.
  **/
public void init(boolean prefDflt) {
  final com.selverix.d2e.util.debug.DebugContext dc = m_dcInit;
  dc.entry();
  privateInit(prefDflt);
  // If the parent cannot apply preferred defaults, it falls back to its plain defaults instead of
  // failing the whole init.
  try { super.init(prefDflt); } catch (Exception e) {super.init();}
  if (prefDflt) {
    // Runs again after the parent so this class's preferred values are applied last and override
    // anything the parent set.
    privateInit(prefDflt);
  }//if
  dc.exit();
}//init

/**
  * Initialize to the preferred set of default values, if any.
  **/
protected void initPreferredDefaults() {
  // Any failure is swallowed, leaving whatever state the parent reached before it threw.
  try { super.init(true); } catch (Exception e) {}
}//initPreferredDefaults

private void privateInit(boolean prefDflt) {
}//privateInit

public void setParmByName(java.lang.String name, java.lang.String valueStr) throws com.selverix.d2e.parm.ParmException {
  final com.selverix.d2e.util.debug.DebugContext dc = m_dcSetParmByName;
  dc.entry();
  // Checked first so the message string is only built when level 5 is enabled.
  if (dc.isEnabled(5)) {
    dc.log(5, "name=" + name + " : value=" + valueStr);
  }//if
  super.setParmByName(name, valueStr);
  dc.exit();
}//setParmByName

public void toWriter(com.selverix.framework.util.parmobject.IParmObjectWriter w,
                     boolean withClassName, String nodeName) throws java.io.IOException {
  String actualName;
  // A null or empty node name falls back to "DataCompression".
  if ((nodeName == null) || (nodeName.length() == 0)) {
    actualName = getParmDefaultNode();
  } else {
    actualName = nodeName;
  }//if
  // Set before the element is started so the tips apply to its attributes.
  w.setWritingTips(WRITING_TIPS);
  if (withClassName) {
    // Uses the runtime class, so a subclass is written under its own class name, not this one.
    w.startElement(actualName, getClass().getName());
  } else {
    w.startElement(actualName);
  }//if
  // Primitive values are always written before nested objects inside the element.
  writePrimatives(w);
  writeObjects(w);
  w.endElement(actualName);
}//toWriter

protected void writePrimatives(com.selverix.framework.util.parmobject.IParmObjectWriter w) throws IOException {
  // Requested before the parent writes, so it is in effect for the parent's output.
  w.wantsDefaults();
  super.writePrimatives(w);
}//writePrimatives

protected void writeObjects(com.selverix.framework.util.parmobject.IParmObjectWriter w) throws IOException {
  w.wantsDefaultObjects();
  super.writeObjects(w);
}//writeObjects

/**
  * Return if this object is in it's default state.
  **/
public boolean isDefault() {
  return super.isDefault();
}//isDefault

/**
  * Compare to another object.
  * @param o the other object to compare to.
  * @return <code>true</code> if this other object equals this one.
  **/
public boolean equals(Object o) {
   if (o==null) return false;
   if (!(o instanceof DataCompressionParmHandler)) return false;
   // The instanceof test also rejects null; beyond the type, equality rests entirely on the
   // parent, as this class adds no fields.
   return super.equals(o);
}//equals

/**
  * Return a formatted String representation of this object's public field
  * values.
  * @return a formatted representation of this object.
  **/
public java.lang.String toReportString(int ind) {
  return toReportString(ind, new StringBuffer()).toString();
}//toReportString

/**
  * Return a formatted String representation of this object's public field values.
  * @param res the StringBuffer to append the data to.
  * @return a formatted representation of this object.
  **/
public java.lang.StringBuffer toReportString(int ind, java.lang.StringBuffer res) {
  final com.selverix.d2e.util.debug.DebugContext dc = m_dcToString;
  dc.entry();
  super.toReportString(ind, res);
  dc.exit();
  return res;
}//toReportString

/**
  * Return a copy of this object.
  * @return a copy of this object.
  **/
public Object clone() throws CloneNotSupportedException {
  final com.selverix.d2e.util.debug.DebugContext dc = m_dcClone;
  dc.entry();
  // The parent's copy is the whole copy, since this class holds no state of its own.
  DataCompressionParmHandler res = (DataCompressionParmHandler) super.clone();
  dc.exit();
  return res;
}//clone

/**
 * Get the value of a property identified by its name.
 *
 * @param  name   Name of the property, exactly what is provided from getName() in the PropertyInfo object.
 * @return value  Value of the property, null if not found, otherwise primitives are wrapped.
 */
public Object getParmByName(String name)  {
   Object res=null;
   // Always true here; this class defines no properties, so every lookup goes to the parent.
   if (res==null) {
     res=super.getParmByName(name);
   }//if
   return res;
}//getParmByName

/**
 * Gets the value of an unresolved property identified by its name.
 *
 * @param  name   Name of the property, exactly what is provided from getName() in the PropertyInfo object.
 * @return value  Always null, as this class defines no properties of its own.
 */
public Object getUnresolvedValueByName(String name) {
   Object res=null;
   return res;
}//getUnresolvedValueByName

/**
 * One shared instance is returned by getParmInfo for every handler of this type and its
 * subclasses.
 */
public static final DataCompressionParmInfo PARM_INFO = new DataCompressionParmInfo();

public com.selverix.d2e.parm.IParmInfo getParmInfo() {
  return PARM_INFO;
}//getParmInfo

/**
  * Get a PropertyInfo object for a named property.
  * @param name name of the parm to get meta data for.
  * @return the PropertyInfo object for this name, if found, otherwise null.
  **/
public com.selverix.d2e.parm.PropertyInfo getParmInfoByName(String name) {
  PropertyInfo res = null;
  // Always true; metadata for every name comes from the parent.
  if (res == null) {
    res = super.getParmInfoByName(name);
  }//if
  return res;
}//getParmInfoByName

/**
  * Determine if this class is expected to write "Standard Style".  If false
  * then write out values as they currently exist.
  **/
public boolean isStandardStyle() {
  // Always true, so this class and its subclasses always write in standard style.
  return true;
}//isStandardStyle

/**
  * Returns a ParmHandler object by name for the given name.  This assumes
  * the return type of the property as defined by parmInfo is a ParmHandler
  * instance, otherwise an exception might be thrown.
  * @param name the name of the property to get.
  * @return the ParmHandler for the property, if not set then null..
  **/
public ParmHandler getParmObjectByName(String name) {
  ParmHandler res = null;
  // Always true; every nested object comes from the parent.
  if (res == null) {
    res = super.getParmObjectByName(name);
  }//if
  return res;
}//getParmObjectByName

/**
  * Applys a copy of the ParmHandler object to this one by name for the given nam.
  * @param name the name of the property to set.
  * @param value the value of the property to set.
  **/
public void applyParmObjectByName(String name, ParmHandler value) throws ParmException {
  super.applyParmObjectByName(name, value);
}//applyParmObjctByName

public java.lang.String getParmDefaultNode() {
   // Element name that toWriter uses when no node name is given.
   return "DataCompression";
}//getParmDefaultNode

/**
  * Sets the PoJobVarResolver that this parm object should use at runtime to
  * resolve poVars.
  **/
public void setPoJobVarResolver(JobVarResolver poJobVarResolver) {
  super.setPoJobVarResolver(poJobVarResolver);
}//setPoJobVarResolver

}//DataCompressionParmHandler
