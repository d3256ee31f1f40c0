package com.selverix.d2e.util.encoding.parm;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoString;
import com.selverix.d2e.parm.PropertyItemString;
import com.selverix.d2e.parmdef.parm.StringTypeEnum;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
* Represents TranslationTable Parm.
*/
public abstract class TranslationTableParmHandler extends ParmHandler  implements IHasPreferredDefaults
{
	//------------------------------------------------------------------------------
	// DebugContexts
	//------------------------------------------------------------------------------
	private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.init");
	/**
	 * Each method has its own debug context, so tracing can be switched on per method.
	 */
	private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.setParmByName");
	private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.writeXml");
	private static final DebugContext m_dcToString = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.toString");
	private static final DebugContext m_dcClone = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.clone");
	private static final DebugContext m_dcGetHexMapsCount = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.getHexMapsCount");
	private static final DebugContext m_dcGetHexMaps = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.getHexMaps");
	private static final DebugContext m_dcAddHexMaps = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.addHexMaps");
	private static final DebugContext m_dcRemoveHexMaps = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.removeHexMaps");
	private static final DebugContext m_dcRemoveAllHexMaps = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.removeAllHexMaps");
	private static final DebugContext m_dcGetRastersCount = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.getRastersCount");
	private static final DebugContext m_dcGetRasters = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.getRasters");
	private static final DebugContext m_dcAddRasters = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.addRasters");
	private static final DebugContext m_dcRemoveRasters = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.removeRasters");
	private static final DebugContext m_dcRemoveAllRasters = Debug.getDC("com.selverix.d2e.util.encoding.parm.TranslationTableParmHandler.removeAllRasters");
	//------------------------------------------------------------------------------
	// Constructor/initialization
	//------------------------------------------------------------------------------

	public static final String XML_ELEMENT = "translationtable";

	/**
	 * Attributes go on one line. writeObjects reapplies this after each child element.
	 */
	private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_ONE_LINE;
	
	public TranslationTableParmHandler()
	{
	    // Field initializers have already run, so m_name and both vectors are non-null here.
	    privateInit(false);
	}
	
	public void init()
	{
		// Both init overloads log under the same debug context.
		DebugContext dc = m_dcInit;
		dc.entry();

		privateInit(false);
		super.init();

		dc.exit();
	}
	
	public void init(boolean preferredDefaults)
	{
		DebugContext dc = m_dcInit;
		dc.entry();
		
		//this will initialize the preferred defaults (and defaults) if necessary
		privateInit(preferredDefaults);
		
		try{
			//this will initialize the preferred defaults of base class or init the defaults for this object
			//if no preferred defaults have been set on this object	
			super.init(preferredDefaults);
		}catch(Exception e)
		{
			// Any exception from the preferred-default base init, checked or not, falls back to
			// plain defaults for the base members.
			super.init();
		}

	    // This second pass reinstalls the name and also empties both child vectors again. With
	    // preferredDefaults true, init returns with no hex maps or rasters.
	    if (preferredDefaults)
	    {
	    	//after base class init calls this class's processParmElement functions we want to 
	    	//make sure the preferref defaults are installed
	    	privateInit(preferredDefaults);
	    }
		
		dc.exit();
	}
	 
	/**
	 * This method goes through all members of this object and initializes
	 * them with preferred defaults if they exist.
	 */
	protected void initPreferredDefaults()
	{
		//Initialize each object or basic type
		if (m_name.handlesPreferredDefaults())
		{
			m_name.init(true);
		}
		
		if (getHexMapsCount() != 0)
		{
		    for(int i = 0; i < getHexMapsCount(); i++)
		    {
				if(getHexMaps(i).handlesPreferredDefaults())
				{
					getHexMaps(i).init(true);
				}
		    }
		}
		if (getRastersCount() != 0)
		{
		    for(int i = 0; i < getRastersCount(); i++)
		    {
				if(getRasters(i).handlesPreferredDefaults())
				{
					getRasters(i).init(true);
				}
		    }
		}
		//initialize base class
		try{
			// Unlike in init(boolean), an exception here is swallowed with no fallback to
			// super.init().
			super.init(true);
		}catch(Exception e)
		{
			//ignore
		}
	}
	
	/**
	 * The constructor and both init overloads use this. Children are dropped, not re-initialized.
	 * The name takes its preferred default only when the property handles one.
	 */
	private void privateInit(boolean preferredDefaults)
	{	
		if (m_name.handlesPreferredDefaults())
		{
			m_name.init(preferredDefaults);
		}
		else
		{
	        m_name.init();
		}
	    m_hexMapsVector.clear();
	    m_rastersVector.clear();

	}
		
	//------------------------------------------------------------------------------
	// setParmByName
	//------------------------------------------------------------------------------

	/**
	* Set attribute by name
	* @param name name of attribute
	* @param value value of attribute
	* @throws ParmException When anything goes wrong
	**/
	public void setParmByName(String name, String value) throws ParmException
	{
		DebugContext dc = m_dcSetParmByName;
		dc.entry();

		// This guard keeps the message from being built when level 5 logging is off.
		if(dc.isEnabled(5))
		{
			dc.log(5, "name=" + name + " : value=" + value);
		}

		// Only Name is handled here, case-insensitively; every other name goes to the base. A null
		// name throws NullPointerException.
		if (name.equalsIgnoreCase("Name"))
			parseName(value);
		else
			super.setParmByName(name, value);

		dc.exit();
	}

	/**
	* To writer method; writes itself to IParmObjectWriter using the Enterprise tag name;
	* @param writer - compatible IParmObjectWriter object
	* @param writeClassName - if true will write the class name as xml:type
	* @throws IOException IO error while writing
	**/
	public void toWriter(IParmObjectWriter writer, boolean writeClassName, String nodeName	) throws IOException
	{
		// A null or empty node name falls back to "TranslationTable".
		if (nodeName == null || nodeName.length() == 0)
		{
			nodeName = getParmDefaultNode();
		}
		// The tips are set before startElement so they apply to this element's attributes.
		writer.setWritingTips(WRITING_TIPS);

		if (writeClassName == true)
		{
			// Passing the class name records the concrete subclass, which matters because this
			// class is abstract.
			writer.startElement(nodeName, this.getClass().getName());
		}
		else
		{
			writer.startElement(nodeName);
		}

		writePrimatives(writer);

		writeObjects(writer);

		writer.endElement(nodeName);
	}

	protected void writePrimatives(IParmObjectWriter writer) throws IOException
	{
		// The name attribute is skipped only when the writer doesn't want defaults, the name isn't
		// resolvable and it still holds its default. The unresolved text is written, not the
		// resolved value.
		if (writer.wantsDefaults() || m_name.isResolvable() || 
		!isNameDefaultValue())
		{
		    writer.writePrimativeAsAttribute("name",m_name.getUnresolvedValue());
		}
		super.writePrimatives(writer);
	}

	protected void writeObjects(IParmObjectWriter writer) throws IOException
	{
		writer.wantsDefaultObjects();
		HexMapParm tmpParm = null;
	    Iterator tmpIterator = m_hexMapsVector.iterator();
	    boolean isSubTyped = (resolveSubTypes("com.selverix.d2e.util.encoding.parm.HexMapParm") != null);
	    // The array is begun and ended even for an empty vector, with a count of zero.
	    writer.beginArray(getHexMapsCount());
	    while (tmpIterator.hasNext())
	    {
	          tmpParm = (HexMapParm) tmpIterator.next();
			  // Children are written as hexMap and raster. getParmObjectByName and
			  // applyParmObjectByName accept these singular names as well as the plural, so the
			  // output reads back.
			  writeObject(writer,tmpParm,isSubTyped,"hexMap");
			  // Writing a child can replace the writing tips, as toWriter does. They are restored
			  // before the next sibling or array.
			  writer.setWritingTips(WRITING_TIPS);
		}
		writer.endArray();
	    RasterParm tmpParm1 = null;
	    Iterator tmpIterator1 = m_rastersVector.iterator();
	    boolean isSubTyped1 = (resolveSubTypes("com.selverix.d2e.util.encoding.parm.RasterParm") != null);
	    writer.beginArray(getRastersCount());
	    while (tmpIterator1.hasNext())
	    {
	          tmpParm1 = (RasterParm) tmpIterator1.next();
			  writeObject(writer,tmpParm1,isSubTyped1,"raster");
			  writer.setWritingTips(WRITING_TIPS);
		}
		writer.endArray();
		super.writeObjects(writer);
	}

	public boolean isDefault()
	{
		// A non-default name or at least one child makes the table non-default before the base is
		// asked.
		if(!isNameDefaultValue())
		{
			return false;
		}
	    if (getHexMapsCount() > 0)
	    {
			return false;
	    }
	    if (getRastersCount() > 0)
	    {
			return false;
	    }
		return super.isDefault();
	}

    /**
	 * Compare the contents of this object with the contents of another and return true if
	 * they are all the same
	 *
	 * @param object is the other object to be compared to this one
	 * @return true if the objects contain the same values
	 */
	public boolean equals(Object object)
	{
		// It has to be the same object type
		if (object == null || !(object instanceof TranslationTableParmHandler))
		{
			return false;
		}
		// Cast it
		TranslationTableParmHandler other = (TranslationTableParmHandler) object;
		// Compare each primitive
		if (!m_name.equals(other.m_name))
	    {
			return false;
		}
		// Compare each object
	    if (!m_hexMapsVector.equals(other.m_hexMapsVector))
	    {
			return false;
	    }
	    // Vector.equals compares element by element in order, so the same children in a different
	    // order are unequal.
	    if (!m_rastersVector.equals(other.m_rastersVector))
	    {
			return false;
	    }
	    return super.equals(object);	
	}

	/**
	* Returns this node (w/optional child nodes) as a string
	* @param indent - number of spaces to indent string
	* @return String representation of the node and its (optional) children
	*/
	public String toReportString(int indent)
	{
		return toReportString(indent, new StringBuffer()).toString();
	}

	public StringBuffer toReportString(int indent, StringBuffer sb)
	{
		DebugContext dc = m_dcToString;
		dc.entry();

		//Append the name
		m_name.fillReportBuffer(sb, indent);
		sb.append(LINE_SEPARATOR);
		// An empty list prints a single "...0 items." line. Otherwise each child gets an index
		// header and is printed four spaces deeper.
		if (getHexMapsCount() == 0)
	    {
            fillWithIndentation(sb,indent);
            sb.append("HexMaps...0 items.");
		}
	    else
        {
          for (int i = 0; i < getHexMapsCount(); i++)
          {
            // There is no separator before the first item, because one was already appended after
            // the name.
            if (i != 0)
			{
                sb.append(LINE_SEPARATOR);
            }
            fillWithIndentation(sb,indent);
            sb.append("HexMaps[");
            sb.append(i);
            sb.append("]...");
            sb.append(LINE_SEPARATOR);
            getHexMaps(i).toReportString(indent+4,sb);
          }
        }
        sb.append(LINE_SEPARATOR);
		if (getRastersCount() == 0)
	    {
            fillWithIndentation(sb,indent);
            sb.append("Rasters...0 items.");
		}
	    else
        {
          for (int i = 0; i < getRastersCount(); i++)
          {
            if (i != 0)
			{
                sb.append(LINE_SEPARATOR);
            }
            fillWithIndentation(sb,indent);
            sb.append("Rasters[");
            sb.append(i);
            sb.append("]...");
            sb.append(LINE_SEPARATOR);
            getRasters(i).toReportString(indent+4,sb);
          }
        }
		// Base content follows the rasters section directly, with no separator added here.
		super.toReportString(indent, sb);

		dc.exit();

		return  sb;
	}

	/**
	* Returns deep clone of parm node 
	*/
	public Object clone() throws java.lang.CloneNotSupportedException
	{
		DebugContext dc = m_dcClone;
		dc.entry();

	    // Cloning to the super instead of Object
	    TranslationTableParmHandler cloneObject = (TranslationTableParmHandler) super.clone();
		//Clone each property
	    cloneObject.m_name = (PropertyItemString) m_name.clone(cloneObject);
	    // Clone the object
	    cloneObject.m_hexMapsVector = new Vector();
	    for(int i = 0; i < m_hexMapsVector.size(); i++)
	    {
			// The copy gets its own child instances in the same order.
			cloneObject.m_hexMapsVector.addElement(((HexMapParm)m_hexMapsVector.elementAt(i)).clone());
	    }
	    // Clone the object
	    cloneObject.m_rastersVector = new Vector();
	    for(int i = 0; i < m_rastersVector.size(); i++)
	    {
			cloneObject.m_rastersVector.addElement(((RasterParm)m_rastersVector.elementAt(i)).clone());
	    }

		dc.exit();

	    return cloneObject;
	}

	//============== PROPERTY NAME ==============               

	static final PropertyInfoString PROPERTY_INFO_Name = 
		new PropertyInfoString(
		"Name",
		0,
		//default value
		"",
		//description
		"The table name",
		// Restriction Type:
		StringTypeEnum.ANY,
		// Restriction Value:
		"");

	/**
	 * The property is built with this object as its owner.
	 */
	protected PropertyItemString m_name = 
		new PropertyItemString(this,PROPERTY_INFO_Name);

    /**
     * Gets the 'name' property.
     *
     * The table name
     *
     */
	public String getName()
	{
		return m_name.getValue();
	}

    /**
     * Sets the 'name' property.
     *
     * The table name
     *
     */
	public void setName(String value) throws ParmException
	{
		m_name.setValue(value); 
	}

    /**
     * Internal method for parsing 'name' property from string.
     *
     */
    protected void parseName(String value) throws ParmException
    {
		m_name.parse(value); 
   	}	

	public boolean isNameDefaultValue()
	{
		return(m_name.isDefaultValue());
	}

    // Table of HexMaps
	static final PropertyInfo PROPERTY_INFO_HexMaps = 
		PropertyInfo.newObject(
			"HexMaps",
			PropertyInfo.MULTIPLE,
			// Type:
	        "com.selverix.d2e.util.encoding.parm.HexMapParm",
			// subtype info
            resolveSubTypes("com.selverix.d2e.util.encoding.parm.HexMapParm"),
			//description
			"");

	protected Vector m_hexMapsVector = new Vector();

    /**
     * Gets the 'hexMap' property; Table of HexMaps
     * @return The count of elements in this vector; useful for 'for' loops.
     *
     */
	public int getHexMapsCount()
	{
		DebugContext dc = m_dcGetHexMapsCount;
		dc.entry();

		int returnValue = m_hexMapsVector.size();

		dc.exit(returnValue);

		return returnValue;
	}

    /**
     * brief Gets the 'hexMap' property. Table of HexMaps.
     * @param valueIndex index of element to get
     * @return type HexMapParm 
     *
     */
	public HexMapParm 	getHexMaps(int valueIndex)
        {
		DebugContext dc = m_dcGetHexMaps;
		dc.entry();

		// Vector.elementAt throws ArrayIndexOutOfBoundsException for any index outside 0 to
		// count-1.
		HexMapParm returnValue = (HexMapParm) m_hexMapsVector.elementAt(valueIndex);

		dc.exit(returnValue);

		return returnValue;
	}

    /**
     * Adds HexMaps to the end of the 'hexMap' vector
     */
	public void addHexMaps( HexMapParm	 value) throws ParmException
        {
		DebugContext dc = m_dcAddHexMaps;
		dc.entry();

		// The child takes this table's current resolver before it is stored. A null value throws
		// NullPointerException and nothing is added.
		value.setPoJobVarResolver(getPoJobVarResolver());

		m_hexMapsVector.addElement(value);

		dc.exit();
	}

	/**
     * Removes HexMaps at the given index from the 'hexMap' vector
     */
	public void removeHexMaps(int valueIndex)
    {
		DebugContext dc = m_dcRemoveHexMaps;
		dc.entry();

		// Later elements shift down by one, so every index above valueIndex changes.
		m_hexMapsVector.removeElementAt(valueIndex);

		dc.exit();
	}

    /**
     * Removes all HexMaps from the 'hexMap' vector
     */
	public void removeAllHexMaps()
    {
		DebugContext dc = m_dcRemoveAllHexMaps;
		dc.entry();

		m_hexMapsVector.removeAllElements();

		dc.exit();
  	}

    // Table of Rasters
	static final PropertyInfo PROPERTY_INFO_Rasters = 
		PropertyInfo.newObject(
			"Rasters",
			PropertyInfo.MULTIPLE,
			// Type:
	        "com.selverix.d2e.util.encoding.parm.RasterParm",
			// subtype info
            resolveSubTypes("com.selverix.d2e.util.encoding.parm.RasterParm"),
			//description
			"");

	protected Vector m_rastersVector = new Vector();

    /**
     * Gets the 'raster' property; Table of Rasters
     * @return The count of elements in this vector; useful for 'for' loops.
     *
     */
	public int getRastersCount()
	{
		DebugContext dc = m_dcGetRastersCount;
		dc.entry();

		int returnValue = m_rastersVector.size();

		dc.exit(returnValue);

		return returnValue;
	}

    /**
     * brief Gets the 'raster' property. Table of Rasters.
     * @param valueIndex index of element to get
     * @return type RasterParm 
     *
     */
	public RasterParm 	getRasters(int valueIndex)
        {
		DebugContext dc = m_dcGetRasters;
		dc.entry();

		RasterParm returnValue = (RasterParm) m_rastersVector.elementAt(valueIndex);

		dc.exit(returnValue);

		return returnValue;
	}

    /**
     * Adds Rasters to the end of the 'raster' vector
     */
	public void addRasters( RasterParm	 value) throws ParmException
        {
		DebugContext dc = m_dcAddRasters;
		dc.entry();

		// Same rule as addHexMaps: the resolver is set first, and a null value throws before
		// anything is added.
		value.setPoJobVarResolver(getPoJobVarResolver());

		m_rastersVector.addElement(value);

		dc.exit();
	}

	/**
     * Removes Rasters at the given index from the 'raster' vector
     */
	public void removeRasters(int valueIndex)
    {
		DebugContext dc = m_dcRemoveRasters;
		dc.entry();

		m_rastersVector.removeElementAt(valueIndex);

		dc.exit();
	}

    /**
     * Removes all Rasters from the 'raster' vector
     */
	public void removeAllRasters()
    {
		DebugContext dc = m_dcRemoveAllRasters;
		dc.entry();

		m_rastersVector.removeAllElements();

		dc.exit();
  	}


	/**
	* Returns ParmMember as Object.
	* Primitive types - Strings, values - THIS GETS THE VALUE!
	* Primitive collections - this gets a collection of values
	* Parm types - this gets a Parm, Parm colection or name-parm collection.
	* @param name - name of member to obtain
	* @return Object representing the value of the parm member.
	*/
	public Object getParmByName(String name)
	{
		Object returnValue = null;

		if (name.equalsIgnoreCase("name"))
		{
			returnValue = m_name.getValueAsString();
		}
		else if (name.equalsIgnoreCase("hexMaps"))
		{
			// The backing vector itself is returned. Elements added through it skip addHexMaps and
			// don't get the resolver.
			returnValue = m_hexMapsVector;
		}
		else if (name.equalsIgnoreCase("rasters"))
		{
			returnValue = m_rastersVector;
		}

		// Unknown names, and a name whose string value is null, fall through to the base.
		if (returnValue == null)
		{
			returnValue = super.getParmByName(name);
		}
		return returnValue;
	}

	public Object getUnresolvedValueByName(String name)
	{
		Object returnValue = null;

		if (name.equalsIgnoreCase("name"))
		{
			returnValue = m_name.getUnresolvedValue();
		}
		else if (name.equalsIgnoreCase("hexMaps"))
		{
			returnValue = m_hexMapsVector;
		}
		else if (name.equalsIgnoreCase("rasters"))
		{
			returnValue = m_rastersVector;
		}

		// Unlike getParmByName, this has no base fallback, so unknown names give null.
		return returnValue;
	}

	/**
	 * require by parm framework
	 */
	public static final TranslationTableParmInfo PARM_INFO = new TranslationTableParmInfo();

	/**
	 * Get IParmInfo for the type
	 * @return type IParmInfo
	 */
	public IParmInfo getParmInfo()
	{
		return PARM_INFO;
	}

	/**
	 * A convenience method to retrieves the PropertyInfo for the given identifier.
	 * @param name The name of the property (it is case-insensitive)
	 * @return Returns null if the name is undefined.
	 */
	public PropertyInfo getParmInfoByName(String name)
	{
	    PropertyInfo property = null;
	    // Singular and plural spellings map to the same property, in line with the names used when
	    // children are written and read.
	    if (name.equalsIgnoreCase("name"))
		    property = PROPERTY_INFO_Name;
	    else if (name.equalsIgnoreCase("hexMap"))
		    property = PROPERTY_INFO_HexMaps;
	    else if (name.equalsIgnoreCase("hexMaps"))
		    property = PROPERTY_INFO_HexMaps;
	    else if (name.equalsIgnoreCase("raster"))
		    property = PROPERTY_INFO_Rasters;
	    else if (name.equalsIgnoreCase("rasters"))
		    property = PROPERTY_INFO_Rasters;
	    // Check for any different cases
	    else if (name.equalsIgnoreCase("hexmap"))
		    property = PROPERTY_INFO_HexMaps;
	    else if (name.equalsIgnoreCase("raster"))
		    property = PROPERTY_INFO_Rasters;
	    if (property == null)
	    {
		    property = super.getParmInfoByName(name);
	    }
	    return property;
	}

	/**
	 * Indicates whether this Parm is written with the default Nodes or it's own set of nodes.
	 * The value is always false for "Standard Parms", true for the other parms.
	 * @return whether this Parm is written with its own nodes.
	 */
	public boolean isStandardStyle()
	{
		return false;
	}

	/**
	 * Get Parm member by name
	 * @param name name of member
	 * @return Parm Object  
	 */
	public ParmHandler getParmObjectByName(String name)
	{
		ParmHandler parmHandler = null;
		// This returns a new empty child that already holds this table's resolver. It is not
		// stored here; applyParmObjectByName appends it.
		if (name.equalsIgnoreCase("hexMaps"))
		{
 			parmHandler = new HexMapParm();
 			parmHandler.setPoJobVarResolver(getPoJobVarResolver());
		}
		else if (name.equalsIgnoreCase("hexMap"))
		{
 			parmHandler = new HexMapParm();
 			parmHandler.setPoJobVarResolver(getPoJobVarResolver());
		}
		else if (name.equalsIgnoreCase("rasters"))
		{
 			parmHandler = new RasterParm();
 			parmHandler.setPoJobVarResolver(getPoJobVarResolver());
		}
		else if (name.equalsIgnoreCase("raster"))
		{
 			parmHandler = new RasterParm();
 			parmHandler.setPoJobVarResolver(getPoJobVarResolver());
		}

		if (parmHandler == null)
		{
			return super.getParmObjectByName(name);
		}
		return parmHandler;
	}

	/**
	 * Set parm member by name
	 * @param name name of member
	 * @param parmHandler parm object	
	 * @throws ParmException on error
	 */
	public void applyParmObjectByName(String name, ParmHandler parmHandler)
		throws ParmException
	{
		// Every match appends, so applying twice gives two entries. A handler of the wrong type
		// throws ClassCastException.
		if (name.equalsIgnoreCase("hexMaps"))
			addHexMaps((HexMapParm) parmHandler);
		else if (name.equalsIgnoreCase("hexMap"))
			addHexMaps((HexMapParm) parmHandler);
		else if (name.equalsIgnoreCase("rasters"))
			addRasters((RasterParm) parmHandler);
		else if (name.equalsIgnoreCase("raster"))
			addRasters((RasterParm) parmHandler);
		else
		{
			super.applyParmObjectByName(name, parmHandler);
		}
	}

	public String getParmDefaultNode()
	{
		return "TranslationTable";
	}

	/**
	 * Set the POjobVarResolver on all child Parm Object so that
	 * they have a pointer to get variable to subtitute
	 *
	 * @param jobVarResolver type JobVarResolver
	 */
	public void setPoJobVarResolver(JobVarResolver jobVarResolver)
	{
		// The base is set first, then existing children. Children added later get the resolver in
		// addHexMaps and addRasters.
		super.setPoJobVarResolver(jobVarResolver);
		// for each vector
	    for(int i = 0; i < m_hexMapsVector.size(); i++)
	    {
			getHexMaps(i).setPoJobVarResolver(jobVarResolver);
	    }
	    for(int i = 0; i < m_rastersVector.size(); i++)
	    {
			getRasters(i).setPoJobVarResolver(jobVarResolver);
	    }
	}

}
