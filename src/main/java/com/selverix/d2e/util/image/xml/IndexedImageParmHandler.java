package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.util.color.xml.D2ePaletteParm;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;

/**
 * Parameter Handle for IndexedImageParm
 *
 */
public abstract class IndexedImageParmHandler extends ImageParm implements IHasPreferredDefaults
{
    private static final DebugContext m_dcInit = Debug.getDC("com.selverix.d2e." +
            "util.image.xml.IndexedImageParmHandler.init");

    private static final DebugContext m_dcSetParmByName = Debug.getDC("com.selverix.d2e." +
            "util.image.xml.IndexedImageParmHandler.setParmByName");

    private static final DebugContext m_dcWriteXml = Debug.getDC("com.selverix.d2e." +
            "util.image.xml.IndexedImageParmHandler.writeXml");

    private static final DebugContext m_dcToString  = Debug.getDC("com.selverix.d2e." +
            "util.image.xml.IndexedImageParmHandler.toString");

    private static final DebugContext m_dcClone     = Debug.getDC("com.selverix.d2e." +
            "util.image.xml.IndexedImageParmHandler.clone");

    private static final DebugContext m_dcGetPalette   = Debug.getDC("com.selverix.d2e." +
            "util.image.xml.IndexedImageParmHandler.getPalette");

    private static final DebugContext m_dcSetPalette   = Debug.getDC("com.selverix.d2e." +
            "util.image.xml.IndexedImageParmHandler.setPalette");

    //------------------------------------------------------------------------
    // Writing tips
    //------------------------------------------------------------------------
    /** Writing tips for the subclass of this handler*/
    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

//------------------------------------------------------------------------
 // Construction
 //------------------------------------------------------------------------

    /**
     * Construct IndexedImageParmHandler
     */
    public IndexedImageParmHandler()
    {
        // Initialize the defaults.
        //---------------------------
        privateInit(false);
    }

    //------------------------------------------------------------------------
 // IParm
 //------------------------------------------------------------------------

    /**
     *  Initialize members to their default values as defined in the DTD
     *
     */
    public void init()
    {
        DebugContext dc = m_dcInit;
        dc.entry();

        // Initialize the defaults.
        //---------------------------
        privateInit(false);

        // Cascade the initialization.
        //---------------------------
        super.init();

        dc.exit();
    }

    /**
     *  Initialize members to their default values as defined in the DTD
     *
     * @param preferredDefaults  If <code>true</code>, we initialize the preferred DTD default values.
     */
    public void init( boolean preferredDefaults )
    {
        DebugContext dc = m_dcInit;
        dc.entry();

        // Initialize the preliminary defaults.
        //--------------------------------------
        privateInit( preferredDefaults );

        // Initialize parent defaults.
        //-----------------------------
        // We catch the init(true) in case we don't have a standard parent.
        try
        {
            // A parent that fails on init(boolean) with any exception is initialized with plain
            // init() instead.
            super.init( preferredDefaults );
        }
        catch ( Exception e )
        {
            super.init();
        }

        // If we want the preferred defaults, then do them.
        //--------------------------------------------------
        if ( preferredDefaults )
        {
            // Repeated after the parent's init, so the palette's preferred-default init is the
            // last one applied.
            privateInit( preferredDefaults );
        }

        dc.exit();
    }

    /**
     *  Initialize the preferred default member variables.
     *
     */
    protected void initPreferredDefaults()
    {
        // Initialize the preferred defaults for this object.
        //----------------------------------------------------

        if (m_palette != null)
        {
            // Set the preferred default initialization flag to signal
            // initialization of the DTD default values.
            //-------------------------------------------------------
            if (getPalette().handlesPreferredDefaults())
            {
                getPalette().init(true);
            }
        }

        // Now tell the parent to init it's preferred defaults.
        // We catch the init(true) in case we don't have a standard parent.
        //----------------------------------------------------------------
        try
        {
            // Any exception from the parent is ignored, and the parent keeps whatever values it
            // already had.
            super.init(true);
        }
        catch ( Exception e ) {}
    }

    /**
     * Initialize the palette, with its preferred defaults if it handles them.
     *
     * @param preferredDefaults  If <code>true</code>, we initialize the preferred DTD default values.
     */
    private void privateInit(boolean preferredDefaults)
    {
        // A null palette, as left by setPalette(null), is skipped.
        if (m_palette != null)
        {
            // Only palettes that handle preferred defaults receive the flag; the others get plain
            // init() whatever the flag is.
            if (m_palette.handlesPreferredDefaults())
            {
                m_palette.init(preferredDefaults);
            }
            else
            {
                m_palette.init();
            }
        }
    }

    /**
     * set the parm value
     *
     * @param name   parm name
     * @param value  parm value
     */
    public void setParmByName(String name, String value) throws ParmException
    {
        DebugContext dc = m_dcSetParmByName;
        dc.entry();
        if (dc.isEnabled(5))
        {
            dc.log(5, "name=" + name + " : value=" + value);
        }

        super.setParmByName(name, value);

        dc.exit();
    }


    /**
     * Write ourselves as XMl
     *
     * @param writer     writer
     * @param withClass  <code>true</code>, if we are to include the class name
     * @param parmNode   The parm node name we are to use, ( <code>null</code> for the default).
     */
    public void toWriter(IParmObjectWriter writer, boolean withClass, String parmNode)
            throws IOException
    {
        // Determine the parm node.
        //---------------------------
        String node;
        if ( (parmNode != null) && ( parmNode.length() != 0) )
        {
            node = parmNode;
        }
        else
        {
            node = getParmDefaultNode();
        }

        // Set writing tips
        //------------------
        writer.setWritingTips(WRITING_TIPS);

        // Start our tag.
        //----------------
        if (withClass)
        {
            // The class name is written only when withClass is set.
            writer.startElement(node, getClass().getName());
        }
        else
        {
            writer.startElement(node);
        }

        // Write our primitives and objects
        //----------------------------------
        writePrimatives(writer);
        // Primitives are always written before nested objects.
        writeObjects(writer);

        // End our tag.
        //--------------
        writer.endElement(node);
    }

    /**
     * Override of base behavior
     *
     * @param writer writer
     *
     * @throws IOException Writing IO error
     */
    protected void writePrimatives(IParmObjectWriter writer) throws IOException
    {
        // Load off the information to be stored on the writer
        //-----------------------------------------------------
        writer.wantsDefaults();

        // Cascade to super class
        //-----------------------
        super.writePrimatives(writer);
    }

    /**
     * Override of base behavior
     *
     * @param writer writer
     *
     * @throws IOException Writing IO error
     */
    protected void writeObjects(IParmObjectWriter writer) throws IOException
    {
        // Retrieve information about how to determine whether to write
        //--------------------------------------------------------------
        boolean wantDefaultObjects = writer.wantsDefaultObjects();

        // Check Palette
        //------------------
        if (m_palette != null)
        {
            // When the palette type has subtypes, the palette is always written, even if it is
            // default, and useSubTypes is passed on to writeObject.
            boolean useSubTypes =
                    (resolveSubTypes("com.selverix.d2e.util.color.xml.D2ePaletteParm") != null);

            // Write if [we want defaults][it is forced by subtypes][is not default]
            //----------------------------------------------------
            if (useSubTypes || wantDefaultObjects || !getPalette().isDefault())
            {
                writeObject(writer, getPalette(), useSubTypes, "palette");
                // writeObject may leave the palette's tips on the writer, so this handler's tips
                // are restored before the super class writes its own objects.
                writer.setWritingTips(WRITING_TIPS); // Reset writing tips
            }
        }

        // Cascade to super class
        //-----------------------
        super.writeObjects( writer );
    }

    public boolean isDefault()
    {
        // A null palette counts as default, so only the super class decides.
        if (m_palette != null && !getPalette().isDefault())
        {
            return false;
        }
        return super.isDefault();
    }

    public boolean equals(Object compareTo)
    {
        // Quick check
        //------------
        if (compareTo == null)
        {
            return false;
        }

        // Equals check all members.
        //--------------------------
        IndexedImageParmHandler castType;
        // Any subclass instance passes this check, so instances of two different subclasses can
        // compare equal.
        boolean successfulCast = compareTo instanceof IndexedImageParmHandler;
        if ( successfulCast == false)
        {
            return false;
        }
        else
        {
            castType = (IndexedImageParmHandler)compareTo;
        }

        // Two null palettes are equal; a null palette and a non-null one are not.
        if (m_palette == null ? castType.m_palette != null : !m_palette.equals(castType.m_palette))
        {
            return false;
        }

        // Use super class to complete the check.
        //----------------------------------------
        return super.equals(compareTo);
    }

//------------------------------------------------------------------------
 // Reporting
 //------------------------------------------------------------------------

    /**
     * @param level  indent level
     *
     * @return formatted member values
     */
    public String toReportString(int level)
    {
        // A fresh buffer is used on each call.
        return toReportString(level, new StringBuffer()).toString();
    }

    /**
     * @param level   indent level
     * @param buffer  buffer to be filled
     *
     * @return formatted member values
     */
    public StringBuffer toReportString(int level, StringBuffer buffer)
    {
        DebugContext dc = m_dcToString;
        dc.entry();

        fillWithIndentation(buffer, level);

        if (m_palette != null)
        {
            buffer.append("Palette...");
            buffer.append(ParmHandler.LINE_SEPARATOR);
            // The palette's report is indented 4 deeper than this level, for example 6 when level
            // is 2.
            getPalette().toReportString(level + 4, buffer);
        }
        else
        {
            buffer.append("Palette = null");
        }
        // A line separator ends the palette entry in both branches.
        buffer.append(ParmHandler.LINE_SEPARATOR);

        super.toReportString(level, buffer);

        dc.exit();
        return buffer;
    }

//------------------------------------------------------------------------
 // Cloning
 //------------------------------------------------------------------------

    public Object clone() throws CloneNotSupportedException
    {
        DebugContext dc = m_dcClone;
        dc.entry();

        // The super clone shares m_palette with this object, so it is replaced with its own copy
        // below; a null palette stays null in the clone.
        IndexedImageParmHandler obj = (IndexedImageParmHandler)super.clone();

        if (m_palette != null)
        {
            obj.m_palette = (D2ePaletteParm)m_palette.clone();
        }

        dc.exit();
        return obj;
    }

    //------------------------------------------------------------------------
    // Implementation of IHasParmInfo
    //------------------------------------------------------------------------

    /**
     * Property Information for Palette
     */
    static final PropertyInfo PROPERTY_INFO_Palette =
            PropertyInfo.newObject("Palette", 0,
                             "com.selverix.d2e.util.color.xml.D2ePaletteParm",
                             resolveSubTypes("com.selverix.d2e.util.color.xml.D2ePaletteParm"),
			     "");

//------------------------------------------------------------------------
 // Parms
 //------------------------------------------------------------------------

    /** Value for Palette */
    protected D2ePaletteParm m_palette = new D2ePaletteParm();

    /** Retrieve Palette*/
    public D2ePaletteParm getPalette()
    {
        DebugContext dc = m_dcGetPalette;
        dc.entry();

        // May be null after setPalette(null).
        D2ePaletteParm retValue = m_palette;

        dc.exit(retValue);
        return retValue;
    }

    /** Set Palette*/
    public void setPalette(D2ePaletteParm newValue)
    {
        DebugContext dc = m_dcSetPalette;
        dc.entry();

        // The given object is stored as it is, not copied, so later changes to it show here; null
        // is accepted.
        m_palette = newValue;

        // Cascade the PoJobVarResolver to the new object
        //------------------------------------------------
        if(m_palette != null)
        {
            // The new palette gets this handler's current resolver, so it resolves job vars the
            // same way as this handler.
            m_palette.setPoJobVarResolver(getPoJobVarResolver());
        }

        dc.exit(newValue);
    }

    /**
     * Return the value for the given parm name or null if not found
     *
     * @param  name  parm name
     *
     * @return value
     */
    public Object getParmByName(String name)
    {
        Object retValue = null;

        // Names match case-insensitively; a null name throws NullPointerException.
        if (name.equalsIgnoreCase("palette"))
        {
            retValue = m_palette;
        }

        // Base Classes
        //--------------
        if (retValue == null)
        {
            retValue = super.getParmByName(name);
        }

        return retValue;
    }

    /**
     * For Expression Parms,
     * retrieve an unresolved equivalent of the parm value for the given parm name or null if not found
     *
     * @param  name  parm name
     *
     * @return value
     */
    public Object getUnresolvedValueByName(String name)
    {
        Object retValue = null;

        // The palette has no separate unresolved form and is returned as it is.
        if (name.equalsIgnoreCase("palette"))
        {
            retValue = m_palette;
        }

        // Base Classes
        //--------------
        if (retValue == null)
        {
            retValue = super.getUnresolvedValueByName(name);
        }

        return retValue;
    }

    //------------------------------------------------------------------------
    // Implementation of IHasParmInfo
    //------------------------------------------------------------------------

    /**
     * The info on this parm.
     */
    public static final IndexedImageParmInfo PARM_INFO =
            new IndexedImageParmInfo();

    /**
     *  @return the parm info object for this parm.
     */
    public IParmInfo getParmInfo()
    {
        return PARM_INFO;
    }

    /**
     * Interogate a parm by name.
     *
     * @param name The name of the parm for which we want information.
     * @return PropertyInfo object.
     */
    public PropertyInfo getParmInfoByName(String name)
    {
        PropertyInfo propertyInfo = null;

        if (name.equalsIgnoreCase("palette"))
        {
            propertyInfo = PROPERTY_INFO_Palette;
        }

        // Check the base classes.
        //-------------------------
        if (propertyInfo == null)
        {
            propertyInfo = super.getParmInfoByName(name);
        }

        return propertyInfo;
    }

    //------------------------------------------------------------------------
    // Retrieving Parm Objects
    //------------------------------------------------------------------------

    public boolean isStandardStyle()
    {
        return true;
    }

    /**
     * Handle Get of a parm object.
     *
     * @param name The name of the parm for which we are getting the object.
     * @return the parm handler for the given name. Null if not handled.
     */
    public ParmHandler getParmObjectByName(String name)
    {
        ParmHandler retValue = null;

        // Case-insensitive, like getParmByName.
        if (name.equalsIgnoreCase("palette"))
        {
        	retValue = m_palette;
        }

        // A null palette also falls through to the super class.
        if (retValue == null)
        {
            retValue = super.getParmObjectByName(name);
        }
        return retValue;
    }

    /**
     * Handle Apply of a parm object.
     *
     * @param name    The name of the parm for which we are applying the object.
     * @param newObj  The new object for the name.
     *
     * @throws ParmException if the base class cannot apply the object
     */
    public void applyParmObjectByName(String name, ParmHandler newObj)
            throws ParmException
    {
        if (name.equalsIgnoreCase("palette"))
        {
        	// A newObj of any other type throws ClassCastException; null clears the palette.
        	setPalette((D2ePaletteParm)newObj);
        }
        else
        {
            super.applyParmObjectByName(name, newObj);
        }
    }

    //------------------------------------------------------------------------
    // Parm Node Name
    //------------------------------------------------------------------------

    /**
     * Return the parm node.
     *
     * @return the parm node.
     */
    public String getParmDefaultNode()
    {
        // Element name used by toWriter when no parm node is given.
        return "IndexedImage";
    }

    //------------------------------------------------------------------------
    // JobVars
    //------------------------------------------------------------------------

    /**
     * Set the PoJobVarResolver.
     *
     * @param poJobVarResolver The resolver which is used to resolve job vars.
     */
    public void setPoJobVarResolver(JobVarResolver poJobVarResolver)
    {
        // The super class is given the resolver first, then the palette.
        super.setPoJobVarResolver(poJobVarResolver);

        // Cascade the operation
        //-----------------------
        if (m_palette != null)
        {
            m_palette.setPoJobVarResolver(poJobVarResolver);
        }
    }

}
