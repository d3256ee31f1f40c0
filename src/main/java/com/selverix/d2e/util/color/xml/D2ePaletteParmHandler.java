/*
 * Holds an ordered list of D2eColorParm entries and plugs it into the ParmHandler framework. When
 * reading, getParmObjectByName supplies a fresh color for the name "entry" and
 * applyParmObjectByName appends it through addEntry. When writing, the entries become an array of
 * "entry" elements inside a D2ePalette element. Any init clears the list, and entries receive the
 * job variable resolver both when they are added and when the palette's resolver changes.
 */
package com.selverix.d2e.util.color.xml;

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
import java.util.Iterator;
import java.util.Vector;

public abstract class D2ePaletteParmHandler extends ParmHandler implements IHasPreferredDefaults 
{
	private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.init");
	private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.setParmByName");
	private static final DebugContext m_dcWriteXml     = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.writeXml");
	private static final DebugContext m_dcToString     = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.toString");
	private static final DebugContext m_dcClone        = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.clone");

	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

	/**
	 * Starts every new palette with no entries.
	 */
	public D2ePaletteParmHandler()
	{
		privateInit(false);
	}

	public void init()
	{
		m_dcInit.entry();

		privateInit(false);
		
		super.init();

	    m_dcInit.exit();
	}

	/**
	 * Entries are cleared before the base init and, when preferred defaults are wanted, again
	 * after it. If the boolean form of the base init throws any exception, its plain init runs
	 * instead.
	 */
	public void init(boolean preferredDefaults)
	{
		m_dcInit.entry();

		privateInit(preferredDefaults);
		
		try {super.init(preferredDefaults);}
		catch (Exception e) { super.init();}

		if (preferredDefaults)
		{
			privateInit(preferredDefaults);
		}

		m_dcInit.exit();
	}
	/**
	 * Entries stay in the list here rather than being cleared, and any exception from the base
	 * init is ignored.
	 */
	protected void initPreferredDefaults()
	{
		// Re-initializes the entries that handle preferred defaults to their
		// preferred default values, then does the same for the base class.

		if (getEntryCount() !=  0)
		{
			for (int index=0;index<getEntryCount();index++)
			{
				if (getEntry(index).handlesPreferredDefaults()) getEntry(index).init(true);
			}
		}

		try {super.init(true);}
		catch (Exception e) {}
	}
	/**
	 * Because initialization empties the palette, every init call drops all existing entries.
	 */
	private void privateInit(boolean preferredDefaults)
	{
		/*#INIT-INTERNAL*/
		m_entryVector.clear();
		/*EOF#INIT-INTERNAL*/
	}
	
	/**
	 * The palette has no plain-text properties of its own, so every name goes to the base class.
	 */
	public void setParmByName(String parmName, String parmValue)
	throws ParmException
	{
		m_dcSetParmByName.entry();
		if (m_dcSetParmByName.isEnabled(5)) m_dcSetParmByName.log(5,"name="+parmName+" : value="+parmValue);

		/*#SET-PARM-IMP*/
		super.setParmByName(parmName,parmValue);
		/*EOF#SET-PARM-IMP*/

		m_dcSetParmByName.exit();
	}

	public void toWriter(IParmObjectWriter destWriter, boolean writeTheClassName, String nodeName)
	throws IOException
	{
		String sNode;
		if (nodeName != null && nodeName.length() != 0)
		{
			sNode = nodeName;	
		}
		else
		{
			sNode = getParmDefaultNode();
		}
		
		destWriter.setWritingTips(WRITING_TIPS);
			
		if (writeTheClassName)	destWriter.startElement(sNode,this.getClass().getName());
		else                  	destWriter.startElement(sNode);
  
		writePrimatives(destWriter);
  
		writeObjects(destWriter);

		destWriter.endElement(sNode);
	}

	/**
	 * The palette writes no attributes of its own; only the base class writes any.
	 */
	protected void writePrimatives(IParmObjectWriter destWriter)
	throws IOException
	{
		/*#WRITE-PRIMATIVES*/
		destWriter.wantsDefaults();

		/*EOF#WRITE-PRIMATIVES*/
		super.writePrimatives(destWriter);
	}

	protected void writeObjects(IParmObjectWriter destWriter)
	throws IOException
	{
		/*#WRITE-OBJECTS*/
		destWriter.wantsDefaultObjects();
		Iterator m_entryVectorIterator = m_entryVector.iterator();

		// Each entry element also carries its class name when resolveSubTypes returns a non-null
		// result for D2eColorParm.
		boolean writeTheClassName = (resolveSubTypes("com.selverix.d2e.util.color.xml.D2eColorParm") != null);

		// The array is opened with the entry count and filled in list order; for example, three
		// entries give beginArray(3), three "entry" elements, then endArray.
		destWriter.beginArray(getEntryCount());
		while (m_entryVectorIterator.hasNext())
        {
            /*#ARRAY-OBJECT*/
			writeObject(destWriter,(D2eColorParm) m_entryVectorIterator.next(),writeTheClassName,"entry");
			// Writing an entry can change the writer's tips, since a color's toWriter sets its
			// own, so the palette's tips are set again after each entry.
			destWriter.setWritingTips(WRITING_TIPS);
            /*EOF#ARRAY-OBJECT*/
        }
		destWriter.endArray();
		/*EOF#WRITE-OBJECTS*/
		super.writeObjects(destWriter);
	}

	/**
	 * Any entry at all makes the palette non-default, whatever the entry holds; only an empty
	 * palette defers to the base class.
	 */
	public boolean isDefault()
	{
		/*#IS-DEFAULT*/
		if (getEntryCount() > 0) return false;

		/*EOF#IS-DEFAULT*/		
		return super.isDefault();
	}

	/**
	 * Vector.equals compares entries pairwise in order, so two palettes with the same colors in a
	 * different order are not equal.
	 */
	public boolean equals(Object comparisonValue)
	{
		if (comparisonValue == null) return false;
		if (comparisonValue instanceof D2ePaletteParmHandler == false) return false;

		D2ePaletteParmHandler rhs = (D2ePaletteParmHandler) comparisonValue;

		if (
		/*#EQUALS*/
		!m_entryVector.equals(rhs.m_entryVector))  return false;

		/*EOF#EQUALS*/
		return super.equals(comparisonValue);
	}

	public String toReportString(int indent)
	{
		StringBuffer buffer = new StringBuffer(); 
		buffer = toReportString(indent, buffer);
		return buffer.toString();
	}

	/**
	 * An empty palette reports "Entry...0 items."; otherwise each entry gets an "Entry[i]..."
	 * header line followed by its own report, indented four more. Example: at indent 2 with two
	 * entries, the header "Entry[0]..." is at 2, entry 0's components at 6, then a line break and
	 * "Entry[1]...".
	 */
	public StringBuffer toReportString(int indent, StringBuffer buffer)
	{
		m_dcToString.entry();

		/*#REPORT*/
		if (getEntryCount() == 0)
		{
			fillWithIndentation(buffer,indent);
			buffer.append("Entry...0 items.");
		}
		else
		{
			for (int index=0;index<getEntryCount();index++)
			{
				if (index != 0) buffer.append(LINE_SEPARATOR);
				fillWithIndentation(buffer,indent);
				buffer.append("Entry[");
				buffer.append(index);
				buffer.append("]...");
				buffer.append(LINE_SEPARATOR);
				
				getEntry(index).toReportString(indent+4,buffer);
				
			}
		}
		/*EOF#REPORT*/

		super.toReportString(indent,buffer);

		m_dcToString.exit();
		return buffer;
		
	}

	public Object clone()
	throws CloneNotSupportedException
	{
		m_dcClone.entry();
		 
		D2ePaletteParmHandler rhs = (D2ePaletteParmHandler) super.clone();

		/*#CLONE*/
		rhs.m_entryVector = new Vector();

		// The copy gets a new vector filled with a clone of each entry, so it shares neither the
		// vector nor any entry with the original.
		for (int index=0;index<m_entryVector.size();index++)
		{
			rhs.m_entryVector.addElement(((D2eColorParm)m_entryVector.elementAt(index)).clone());
		}

		/*EOF#CLONE*/
		m_dcClone.exit();
		 
		return rhs;
	}

	/*#ACCESSOR-CLASS-MEMBERS*/

	static final PropertyInfo PROPERTY_INFO_Entry = PropertyInfo.newObject("Entry",
			PropertyInfo.MULTIPLE,	"com.selverix.d2e.util.color.xml.D2eColorParm",
			resolveSubTypes("com.selverix.d2e.util.color.xml.D2eColorParm"),"");
	/**
	 * Raw Vector of D2eColorParm; getEntry, writeObjects and clone cast its elements to that type.
	 */
	protected Vector m_entryVector = new Vector();

	public int getEntryCount()
	{
		m_dcGetEntryCount.entry();
		int sig = m_entryVector.size();
		m_dcGetEntryCount.exit(sig);
		return sig;
	}
	private static final DebugContext m_dcGetEntryCount = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.getEntryCount");

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to count minus
	 * 1.
	 */
	public D2eColorParm getEntry(int index)
	{
		m_dcGetEntry.entry();
		D2eColorParm sig =(D2eColorParm) m_entryVector.elementAt(index);
		m_dcGetEntry.exit(sig);
		return sig;
	}
	private static final DebugContext m_dcGetEntry = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.getEntry");

	/**
	 * The entry gets this palette's current resolver before it is appended; a null entry fails
	 * with NullPointerException before anything is added.
	 */
	public void addEntry(D2eColorParm entry) throws ParmException
	{
		m_dcAddEntry.entry();
		entry.setPoJobVarResolver(getPoJobVarResolver());

		m_entryVector.addElement(entry);
		m_dcAddEntry.exit();
	}
	private static final DebugContext m_dcAddEntry = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.addEntry");

	/**
	 * Later entries shift down one place; an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void removeEntry(int index)
	{
		m_dcRemoveEntry.entry();
		m_entryVector.removeElementAt(index);
		m_dcRemoveEntry.exit();
	}
	private static final DebugContext m_dcRemoveEntry = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.removeEntry");

	public void removeAllEntry()
	{
		m_dcRemoveAllEntry.entry();
		m_entryVector.removeAllElements();
		m_dcRemoveAllEntry.exit();
	}
	private static final DebugContext m_dcRemoveAllEntry = Debug.getDC("com.selverix.d2e.util.color.xml.D2ePaletteParmHandler.removeAllEntry");

	/**
	 * For "entry" this returns the live vector itself, so changes made through it change the
	 * palette.
	 */
	public Object getParmByName(String parmName)
	{
		Object rc = null;

		/*#GET-PARM-IMP*/
		if (parmName.equalsIgnoreCase("entry")) rc = m_entryVector;
		
		/*EOF#GET-PARM-IMP*/		
		if (rc == null) rc = super.getParmByName(parmName);
		
		return rc;
	}

	/**
	 * Returns the same live vector as getParmByName; any other name gives null without asking the
	 * base class.
	 */
	public Object getUnresolvedValueByName(String parmName)
	{
		Vector unresolvedValue = null;

		/*#GET-UNRESOLVED-VALUE*/
		if (parmName.equalsIgnoreCase("entry")) unresolvedValue = m_entryVector;
		
		/*EOF#GET-UNRESOLVED-VALUE*/		
		return unresolvedValue;
	}
	public static final D2ePaletteParmInfo PARM_INFO = new D2ePaletteParmInfo();

	public IParmInfo getParmInfo()
	{
		return PARM_INFO;
	}
    public PropertyInfo getParmInfoByName(String strName)
    {
    	PropertyInfo rc = null;
    	
		/*#GET-PROPERTY-INFO*/
		if (strName.equalsIgnoreCase("entry")) rc = PROPERTY_INFO_Entry;
		
		/*EOF#GET-PROPERTY-INFO*/		
		if (rc == null) rc = super.getParmInfoByName(strName);
		
		return rc;
    	
    }

	public boolean isStandardStyle() {return true;}

	/*EOF#ACCESSOR-CLASS-MEMBERS*/

	public ParmHandler getParmObjectByName(String parmName)
	{
	    // For "entry", returns a new empty color that already holds this palette's resolver, for
	    // applyParmObjectByName to append later; other names go to the base class.
	    ParmHandler rc = null;

	    /*#GET-PARMOBJECT-IMP*/
	    if (rc == null) 
		{
			if (parmName.equalsIgnoreCase("entry")) 
			{
				rc = new D2eColorParm();

				rc.setPoJobVarResolver(getPoJobVarResolver());
			}
		}	    
	    /*EOF#GET-PARMOBJECT-IMP*/
	    if (rc == null) rc = super.getParmObjectByName(parmName);

	    return rc;
	}
	
	/**
	 * An "entry" object is appended through addEntry and throws ClassCastException if it is not a
	 * D2eColorParm; any other name goes to the base class.
	 */
	public void applyParmObjectByName(String parmName,ParmHandler parmObject) 
	throws ParmException
	{

	    /*#APPLY-PARMOBJECT-IMP*/
	    if (parmName.equalsIgnoreCase("entry")) addEntry((D2eColorParm)parmObject);
	    /*EOF#APPLY-PARMOBJECT-IMP*/
	    else super.applyParmObjectByName(parmName, parmObject);
	}

	public String getParmDefaultNode() {return "D2ePalette";}

	/**
	 * After the base class gets the resolver, each existing entry gets it too; entries added later
	 * receive it in addEntry.
	 */
	public void setPoJobVarResolver(JobVarResolver jobVarResolver)
	{
		super.setPoJobVarResolver(jobVarResolver);
		
		/*#JOBVAR-RESOLVER*/
		for (int index=0;index<m_entryVector.size();index++)
		{
			getEntry(index).setPoJobVarResolver(jobVarResolver);
		}
		/*EOF#JOBVAR-RESOLVER*/
	}

	/*EOF#ACCESSOR-CLASS*/
}
