package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.IHasPreferredDefaults;
import com.selverix.d2e.parm.IParmInfo;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.parm.PropertyInfo;
import com.selverix.d2e.parm.PropertyInfoInt;
import com.selverix.d2e.parm.PropertyItemInt;
import com.selverix.d2e.parm.PropertyItemPrimitive;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.framework.util.Base64;
import com.selverix.framework.util.JobVarResolver;
import com.selverix.framework.util.parmobject.IParmObjectWriter;
import com.selverix.framework.util.parmobject.WritingTips;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * A wrapper/container for images.
 * Thread safety: This class is not thread safe.
 *
 */
abstract public class ImageParmHandler extends ParmHandler implements IHasPreferredDefaults
{
    /**
     * Field initialisers have already run once super() returns, so privateInit finds every
     * property item in place and sets the plain (non-preferred) defaults.
     */
    public ImageParmHandler()
    {
        super();
        this.privateInit(false);
    }

    /**
     * Resets this class's properties to their plain defaults, empties the data and drops all
     * compressors, then lets the parent reset its own state.
     */
    @Override
    public void init()
    {
        DebugContext dc = m_dcInit;
        dc.entry();
        this.privateInit(false);
        super.init();
        dc.exit();
    }

    /**
     * Same reset as init(), but items that handle preferred defaults take those instead.
     */
    @Override
    public void init(boolean bPreferredDefaults)
    {
        DebugContext dc = m_dcInit;
        dc.entry();
        this.privateInit(bPreferredDefaults);

        try
        {
            super.init(bPreferredDefaults);
        }
        catch (Exception e)
        {
            // Any exception from the preferred form falls back to the parent's plain init, so this
            // call always completes; privateInit is then repeated so the preferred values override
            // anything the parent call set.
            super.init();
        }
        if (bPreferredDefaults)
        {
            //re-apply the preferred defaults after super.init()
            this.privateInit(bPreferredDefaults);
        }
        dc.exit();
    }

    /**
    * initPreferredDefaults initializes the 'preferred default' values for the
    * properties of this ParmHandler that handle preferred defaults.
    */
    protected void initPreferredDefaults()
    {
        //primitive properties
        if (m_cols.handlesPreferredDefaults())
            m_cols.init(true);
        if (m_rows.handlesPreferredDefaults())
            m_rows.init(true);
        if (m_bpc.handlesPreferredDefaults())
            m_bpc.init(true);
        if (m_imageType.handlesPreferredDefaults())
            m_imageType.init(true);

        //object properties
        if (this.getCompressorCount() != 0)
        {
            // Unlike privateInit, this keeps the compressor list and the data, and only touches
            // items that handle preferred defaults; other items are left as they are.
            for (int i = 0; i < this.getCompressorCount(); i++)
            {
                if (getCompressor(i).handlesPreferredDefaults())
                    getCompressor(i).init(true);
            }
        }

        // The mask may be null after setMask(null), so the field is tested before getMask is
        // called.
        if (m_mask != null  &&  this.getMask().handlesPreferredDefaults())
            this.getMask().init(true);

        try
        {
            // Any exception from the parent is ignored, so this method never fails because of the
            // parent.
            super.init(true);
        }
        catch (Exception ignoreMe)
        {
        }
    }

    /**
     * Each item takes its preferred default when it handles them and bPreferredDefaults is true,
     * otherwise its plain default.
     */
    private void privateInit(boolean bPreferredDefaults)
    {
        if (m_cols.handlesPreferredDefaults())
            m_cols.init(bPreferredDefaults);
        else
            m_cols.init();
        if (m_rows.handlesPreferredDefaults())
            m_rows.init(bPreferredDefaults);
        else
            m_rows.init();
        if (m_bpc.handlesPreferredDefaults())
            m_bpc.init(bPreferredDefaults);
        else
            m_bpc.init();

        // m_data is never null: this line and setData both store an empty array instead.
        // isDataDefaultValue, equals, clone and toReportString read its length without a null
        // check.
        m_data = new byte[0];
        if (m_imageType.handlesPreferredDefaults())
            m_imageType.init(bPreferredDefaults);
        else
            m_imageType.init();

        // Compressors are discarded, not re-initialised.
        m_compressorVector.clear();
        // The mask object is reset in place, not replaced; a null mask stays null.
        if (m_mask != null)
        {
            if (m_mask.handlesPreferredDefaults())
                m_mask.init(bPreferredDefaults);
            else
                m_mask.init();
        }
    }

    //The class debug context object.
    private static final DebugContext m_dcInit =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.init");
    private static final DebugContext m_dcSetParmByName =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.setParmByName");
    private static final DebugContext m_dcWriteXml =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.writeXml");
    private static final DebugContext m_dcToString =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.toString");
    private static final DebugContext m_dcClone =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.clone");

    /**
    * Sets the named attribute from its String representation.
    */
    @Override
    public void setParmByName(String sName, String sValue)
        throws ParmException
    {
        DebugContext dc = m_dcSetParmByName;
        dc.entry();
        // The message is only built when level 5 is enabled.
        if (dc.isEnabled(5))
            dc.log(5, "name=" + sName + " : value=" + sValue);

        // Names match case-insensitively, so the lower-case names that writePrimatives writes
        // ("cols", "imageType") match here too. Unknown names go to the parent. sName must not be
        // null, since equalsIgnoreCase is called on it.
        if (sName.equalsIgnoreCase("Cols"))
            parseCols(sValue);
        else if (sName.equalsIgnoreCase("Rows"))
            parseRows(sValue);
        else if (sName.equalsIgnoreCase("Bpc"))
            parseBpc(sValue);
        else if (sName.equalsIgnoreCase("Data"))
            parseData(sValue);
        else if (sName.equalsIgnoreCase("ImageType"))
            parseImageType(sValue);
        else
            super.setParmByName(sName, sValue);

        dc.exit();
    }

    // Image/[Cols]
    //
    // The following code supports the property element attribute Image/[Cols].
    //
    // Cols SHALL specify the number of columns in the image data array.

    static final PropertyInfoInt PROPERTY_INFO_Cols =
        new PropertyInfoInt( "Cols",
            0,
            "",
            "",
            0,
            Integer.MIN_VALUE,
            Integer.MAX_VALUE,
            "0",
            0);
    protected PropertyItemInt m_cols =  new PropertyItemInt (this, PROPERTY_INFO_Cols);

    /**
    * Cols SHALL specify the number of columns in the image data array.
    */
    public int getCols()
    {
        return m_cols.getValue();
    }


    /**
    * Use Cols to specify the number of columns in the image data array.
    *
    *
    * @param value The new Cols value
    * @throws ParmException
    */
    public void setCols(int value)
        throws ParmException
    {
       m_cols.setValue(value);
    }

    protected void parseCols(String sValue)
        throws ParmException
    {
        m_cols.parse(sValue);
    }

    public boolean isColsDefaultValue()
    {
        return m_cols.isDefaultValue();
    }


    // Image/[Rows]
    //
    // The following code supports the property element attribute Image/[Rows].
    //
    // Rows SHALL specify the number of rows in the image data array.

    static final PropertyInfoInt PROPERTY_INFO_Rows =
        new PropertyInfoInt( "Rows",
            0,
            "",
            "",
            0,
            Integer.MIN_VALUE,
            Integer.MAX_VALUE,
            "0",
            0);
    protected PropertyItemInt m_rows =  new PropertyItemInt( this, PROPERTY_INFO_Rows);

    /**
    * Rows SHALL specify the number of rows in the image data array.
    */
    public int getRows()
    {
        return m_rows.getValue();
    }


    /**
    * Use Rows to specify the number of rows in the image data array.
    *
    *
    * @param value The new Rows value
    * @throws ParmException
    */
    public void setRows(int value)
        throws ParmException
    {
      m_rows.setValue(value);
    }

    protected void parseRows(String sValue)
        throws ParmException
    {
        m_rows.parse(sValue);
    }

    public boolean isRowsDefaultValue()
    {
        return m_rows.isDefaultValue();
    }


    // Image/[Bpc]
    //
    // The following code supports the property element attribute Image/[Bpc].
    //
    // Bpc, or bits per component, SHALL specify the number of bits used
    // to represent each pixel's color. Higher values allow for a greater
    // range of distinct shades.

    static final PropertyInfoInt PROPERTY_INFO_Bpc =
        new PropertyInfoInt( "Bpc",
            0,
            "",
            "",
            0,
            Integer.MIN_VALUE,
            Integer.MAX_VALUE,
            "0",
            0);
    protected PropertyItemInt m_bpc = new PropertyItemInt(this, PROPERTY_INFO_Bpc);

    /**
    * Bpc, or bits per component, SHALL specify the number of bits used
    * to represent each pixel's color. Higher values allow for a greater
    * range of distinct shades.
    */
    public int getBpc()
    {
        return m_bpc.getValue();
    }


    /**
    * Use Bpc, or bits per component, to specify the number of bits used
    * to represent each pixel's color. Higher values allow for a greater
    * range of distinct shades.
    *
    *
    * @param value The new Bpc value
    * @throws ParmException
    */
    public void setBpc(int value)
        throws ParmException
    {
        m_bpc.setValue(value);
    }

    protected void parseBpc(String sValue)
        throws ParmException
    {
        m_bpc.parse(sValue);
    }

    public boolean isBpcDefaultValue()
    {
        return m_bpc.isDefaultValue();
    }


    static final PropertyInfo PROPERTY_INFO_Data = PropertyInfo.newBytes(
        "Data",
        "encoded binary data");

    /**
     * Data
     */
    protected byte[] m_data;

    /**
        *The actual data that composes the image
        */
    public byte[] getData()
    {
        DebugContext dc=m_dcGetData;
        dc.entry();
        // Returns the stored array itself, not a copy; changing it changes this handler's data.
        byte[] result=this.m_data;
        dc.exit(result);
        return result;
    }

    //The class debug context object.
    private static final DebugContext m_dcGetData =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.getData");

    /**
        *The actual data that composes the image; null is stored as an empty array.
        */
    public void setData(byte[] value) throws ParmException
    {
        DebugContext dc=m_dcSetData;
        dc.entry();
        // Concatenating the array logs its reference, not its bytes.
        if (dc.isEnabled(5))
            dc.log(5,"value = "+value);
        // A null value becomes an empty array, which also reads as the default.
        if (value==null) {value=new byte[0];}
        // The caller's array is kept by reference, not copied.
        this.m_data=value;
        dc.exit();
    }
    //The class debug context object.
    private static final DebugContext m_dcSetData =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.setData");

    /**
        * Sets the image data from its Base64-encoded String representation.
        * @param sValue The Base64-encoded data.
        * @throws ParmException
        */
    protected void parseData(String sValue)
        throws ParmException
    {
        DebugContext dc=m_dcParseData;
        dc.entry();
        // Whatever decode returns passes through setData, so a null result ends up as an empty
        // array.
        byte[] value=Base64.decode(sValue);
        this.setData(value);
        dc.exit();
    }

    //The class debug context object.
    private static final DebugContext m_dcParseData =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.parseData");

    /**
    * Determines if the data attribute value is default (empty).
    */
    public boolean isDataDefaultValue()
    {
        // No null check is needed because m_data is never null.
        return m_data.length == 0;
    }


    // Image/[ImageType]
    //
    // The following code supports the property element attribute Image/[ImageType].
    //
    // The ImageTypeEnum SHALL identify the color profile of the image.
    // Refer to the ImageTypeEnum class description for more details.

    static final PropertyInfo PROPERTY_INFO_ImageType = PropertyInfo.newEnum(
        "ImageType",
        0,
        new String[]{"ONEBIT","RGB","CMYK","INDEXED","GRAY","DUOTONE","COMPOSITE_CMYK","COMPOSITE_RGB",},
        "com.selverix.d2e.util.image.xml.ImageTypeEnum",
        "ONEBIT",
        "",
        "ONEBIT");
    protected PropertyItemEnum_ImageType m_imageType =
        new PropertyItemEnum_ImageType(this, PROPERTY_INFO_ImageType);

    /**
     * Holds the image type as a concrete enum in m_value. Any unresolved text is held in the
     * parent's m_resolvable.
     */
    private class PropertyItemEnum_ImageType extends PropertyItemPrimitive
    {
        /**
         * Starts at ONEBIT, the same value that init sets and isDefault tests.
         */
        private ImageTypeEnum m_value=ImageTypeEnum.ONEBIT;

        PropertyItemEnum_ImageType(ParmHandler poParmHandler, PropertyInfo poPropertyInfo)
        {
            // Required constructor.
            super( poParmHandler, poPropertyInfo);
        }

        public void init()
        {
            // Drops any unresolved text along with the value.
            super.m_resolvable = null;

            m_value = ImageTypeEnum.ONEBIT;
        }

        public void init(boolean bPreferredDefaults)
        {
            super.m_resolvable = null;

            // Both branches set ONEBIT, so the preferred default and the plain default are the
            // same.
            if (bPreferredDefaults)
            {
                m_value = ImageTypeEnum.ONEBIT;
            }
            else
            {
                m_value = ImageTypeEnum.ONEBIT;
            }
        }

        public boolean isDefault()
        {
            // Goes through getValue, so the value is tested after resolveAndParse runs.
            return getValue() == ImageTypeEnum.ONEBIT;
        }

        // deserialize resolved values only
        protected void parseResolvedString( String sValue)
            throws ParmException
        {
            m_value = ImageTypeEnum.parseString(sValue);
        }

        // return resolved value only
        public ImageTypeEnum getValue()
        {
            // resolveAndParse runs on every read, before m_value is returned.
            this.resolveAndParse();

            return m_value;
        }

        public String getValueAsString()
        {
            String sValue;

            // Unlike getValue, this does not resolve: when unresolved text is held, it is returned
            // as written.
            if (super.m_resolvable != null)
                sValue = super.m_resolvable.toString();
            else
                sValue = m_value.toString();

            return sValue;
        }

        public void setValue(ImageTypeEnum value)
        {
            // Discards any unresolved text, so getValueAsString reports this value from now on.
            super.m_resolvable =  null;

            m_value = value;
        }

        @Override
        public boolean equals(Object o)
        {
            boolean bEquals = false;

            if (o instanceof PropertyItemEnum_ImageType)
            {
                PropertyItemEnum_ImageType pie = (PropertyItemEnum_ImageType) o;
                bEquals = (pie.getValue() == this.getValue()) ||
                    (m_value.equals(pie.m_value.toString()));
            }

            return bEquals;
        }
    }

    /**
    * The ImageTypeEnum SHALL identify the color profile of the image.
    * Refer to the ImageTypeEnum class description for more details.
    */
    public ImageTypeEnum getImageType()
    {
        return m_imageType.getValue();
    }


    /**
    * Use the ImageTypeEnum to identify the color profile of the image.
    * Refer to the ImageTypeEnum class description for more details.
    *
    *
    * @param imageType The new ImageType value
    * @throws ParmException
    */
    public void setImageType(ImageTypeEnum imageType)
        throws ParmException
    {
       m_imageType.setValue(imageType);
    }

    protected void parseImageType(String sImageType)
        throws ParmException
    {
        m_imageType.parse(sImageType);
    }

    public boolean isImageTypeDefaultValue()
    {
        return m_imageType.isDefault();
    }


    // This code supports the indexed property element attribute reference Image/[Compressor].
    //
    // The [Compressor] element SHALL be an instance of a compressor class that specifies the nature
    // of how the Image should be or needs to be compressed.

    static final PropertyInfo PROPERTY_INFO_Compressor =
        PropertyInfo.newObject( "Compressor",
            PropertyInfo.MULTIPLE,
            "com.selverix.d2e.util.compress.xml.CompressorParm",
            ParmHandler.resolveSubTypes("com.selverix.d2e.util.compress.xml.CompressorParm"),
            "");

    /**
     * getCompressor casts every element to CompressorParm, so only those may be stored. Order is
     * the order in which they were added, and the same instance may appear twice.
     */
    protected Vector m_compressorVector = new Vector();

    public int getCompressorCount()
    {
        DebugContext dc=m_dcGetCompressorCount;
        dc.entry();
        int result=m_compressorVector.size();
        dc.exit(result);
        return result;
    }

    //The class debug context object.
    private static final DebugContext m_dcGetCompressorCount =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.getCompressorCount");

    public CompressorParm getCompressor(int nIndex)
    {
        DebugContext dc=m_dcGetCompressor;
        dc.entry();
        // An index outside 0..count-1 throws ArrayIndexOutOfBoundsException.
        CompressorParm result=(CompressorParm)m_compressorVector.elementAt(nIndex);
        dc.exit(result);
        return result;
    }

    //The class debug context object.
    private static final DebugContext m_dcGetCompressor =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.getCompressor");

    //Passes this object's job var resolver on to the added compressor
    public void addCompressor(CompressorParm parm)throws ParmException
    {
        DebugContext dc=m_dcAddCompressor;
        dc.entry();
        // The resolver is copied at add time, and a later setPoJobVarResolver on this handler
        // passes on a new one. A null parm throws NullPointerException here, before anything is
        // stored.
        parm.setPoJobVarResolver(this.getPoJobVarResolver());
        m_compressorVector.addElement(parm);
        dc.exit();
    }
    //The class debug context object.
    private static final DebugContext m_dcAddCompressor =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.addCompressor");

    public void removeCompressor(int nIndex)
    {
        DebugContext dc = m_dcRemoveCompressor;
        dc.entry();
        // Later compressors shift down one index. An index out of range throws
        // ArrayIndexOutOfBoundsException.
        m_compressorVector.removeElementAt(nIndex);
        dc.exit();
    }
    //The class debug context object.
    private static final DebugContext m_dcRemoveCompressor =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.removeCompressor");

    public void removeAllCompressor()
    {
        DebugContext dc = m_dcRemoveAllCompressor;
        dc.entry();
        m_compressorVector.removeAllElements();
        dc.exit();
    }
    //The class debug context object.
    private static final DebugContext m_dcRemoveAllCompressor =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.removeAllCompressor");


    // Image/[Mask]
    //
    // The following code supports the property element object Image/[Mask].
    //
    // The [Image/Mask] element SHALL be an instance of an image mask class that
    // specifies the nature of how the mask for an Image is specified.

    static final PropertyInfo PROPERTY_INFO_Mask =
        PropertyInfo.newObject( "Mask",
            0,
            "com.selverix.d2e.util.image.xml.ImageMaskParm",
            ParmHandler.resolveSubTypes("com.selverix.d2e.util.image.xml.ImageMaskParm"),
            "");
    /**
     * Starts non-null, but setMask may store null, so every use checks it.
     */
    protected ImageMaskParm m_mask = new ImageMaskParm();

    /**
    * The [Image/Mask] element SHALL be an instance of an image mask class that
    * specifies the nature of how the mask for an Image is specified.
    *
    */
    public ImageMaskParm getMask()
    {
        DebugContext dc=m_dcGetMask;
        dc.entry();
        ImageMaskParm result=this.m_mask;
        dc.exit(result);
        return result;
    }

    //The class debug context object.
    private static final DebugContext m_dcGetMask =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.getMask");


    /**
    * Use the [Image/Mask] element to specify the nature of how the mask
    * for an Image is specified.
    *
    *
    * @param value the new mask
    */
    public void setMask(ImageMaskParm value)
    {
        DebugContext dc=m_dcSetMask;
        dc.entry();
        // null is accepted and removes the mask.
        m_mask = value;
        if (m_mask!=null)
            m_mask.setPoJobVarResolver(ImageParmHandler.this.getPoJobVarResolver());
        dc.exit(value);
    }
    //The class debug context object.
    private static final DebugContext m_dcSetMask =
        Debug.getDC("com.selverix.d2e.util.image.xml.ImageParmHandler.setMask");


    /**
    * Writes the attributes of this class that are not at their default values,
    * or all of them when the writer wants defaults.
    */
    @Override
    protected void writePrimatives( IParmObjectWriter poParmWriter)
        throws IOException
    {
        boolean bWriteAll = poParmWriter.wantsDefaults();

        // An item holding unresolved text is written even at its default, so the text is kept.
        // getUnresolvedValue writes that text rather than the resolved number.
        if (bWriteAll || m_cols.isResolvable() || ! isColsDefaultValue())
            poParmWriter.writePrimativeAsAttribute("cols", m_cols.getUnresolvedValue());

        if (bWriteAll || m_rows.isResolvable() || ! isRowsDefaultValue())
            poParmWriter.writePrimativeAsAttribute("rows", m_rows.getUnresolvedValue());

        if (bWriteAll || m_bpc.isResolvable() || ! isBpcDefaultValue())
            poParmWriter.writePrimativeAsAttribute("bpc", m_bpc.getUnresolvedValue());

        // Data has no unresolved form and is written Base64-encoded. An empty array is written
        // only when the writer wants defaults.
        if (bWriteAll || ! isDataDefaultValue())
        {
            String sData = Base64.encode(this.getData());
            poParmWriter.writePrimativeAsAttribute("data", sData);
        }

        if (bWriteAll|| m_imageType.isResolvable() || ! isImageTypeDefaultValue())
            poParmWriter.writePrimativeAsAttribute("imageType", m_imageType.getUnresolvedValue());

        // Parent attributes are written after this class's attributes.
        super.writePrimatives(poParmWriter);
    }


    /**
    * Writes the compressors and the mask, resetting the writing tips after each one.
    */
    @Override
    protected void writeObjects(IParmObjectWriter poParmWriter)
        throws IOException
    {
        boolean bWriteAll = poParmWriter.wantsDefaultObjects();
        Iterator iterator = m_compressorVector.iterator();
        boolean bSubTypes = this.resolveSubTypes(CompressorParm.class.getName()) != null;

        // The compressor array is always begun and ended, even when it is empty and the writer
        // does not want defaults.
        poParmWriter.beginArray(this.getCompressorCount());
        while (iterator.hasNext())
        {
            CompressorParm child = (CompressorParm)iterator.next();
            this.writeObject(poParmWriter, child, bSubTypes,"compressor");
            // Restores this class's writing tips after each child, so tips that a child sets do
            // not carry over to the next sibling or to the mask.
            poParmWriter.setWritingTips(WRITING_TIPS);
        }
        poParmWriter.endArray();

        if (m_mask != null)
        {
            bSubTypes = this.resolveSubTypes( ImageMaskParm.class.getName()) != null;
            // With registered subtypes, the mask is written even at its defaults.
            if (bSubTypes  ||  bWriteAll  ||  ! this.getMask().isDefault())
            {
                this.writeObject(poParmWriter, this.getMask(), bSubTypes,"mask");
                poParmWriter.setWritingTips(WRITING_TIPS);
            }
        }

        super.writeObjects(poParmWriter);
    }

    /**
    * isDefault is used to test for default instances for any tree of ParmHandlers.
    * The isDefault is defined as a conjunction of all implemented isDefaultXxxxValue
    * tests.  As such any derived instances in which objects and object trees are
    * implemented will be required to override as required to support correct runtime
    * behaviour.
    */
    @Override
    public boolean isDefault()
    {
        if (! isColsDefaultValue())
            return false;
        if (! isRowsDefaultValue())
            return false;
        if (! isBpcDefaultValue())
            return false;
        if (! isDataDefaultValue())
            return false;
        if (! isImageTypeDefaultValue())
            return false;
        // Any compressor, even one at its own defaults, makes the image non-default.
        if (this.getCompressorCount() > 0)
            return false;
        // A null mask counts as default.
        if (m_mask != null  &&  ! this.getMask().isDefault())
            return false;

        return super.isDefault();
    }

    /**
    * equals is used to test for equivalent instances for any tree of ParmHandlers.
    * equals is defined as a conjunction of all implemented Xxxx.equals
    * tests.  As such any derrived instances in which objects and object trees are
    * implemented will be required to override as required to support correct runtime
    * behaviour.
    */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        if (!(o instanceof ImageParmHandler))
            return false;

        ImageParmHandler pi = (ImageParmHandler)o;

        if (! m_cols.equals(pi.m_cols))
            return false;
        if (! m_rows.equals(pi.m_rows))
            return false;
        if (! m_bpc.equals(pi.m_bpc))
            return false;

        // Compares byte by byte: equal needs the same length and content, not the same array.
        if (m_data.length != pi.m_data.length)
            return false;
        for(int i = 0; i < m_data.length; i++)
        {
            if (m_data[i] != pi.m_data[i])
                return false;
        }

        if (! m_imageType.equals(pi.m_imageType))
            return false;
        // Vector.equals compares compressors pairwise in order, so the same compressors in a
        // different order are not equal.
        if (! m_compressorVector.equals(pi.m_compressorVector))
            return false;
        // Equal only when both masks are null or the two masks are equal.
        if (m_mask == null ? pi.m_mask != null : ! m_mask.equals(pi.m_mask))
            return false;

        return super.equals(o);
    }

    public String toReportString(int nIndentLevel)
    {
        return toReportString(nIndentLevel, new StringBuffer()).toString();
    }

    /**
    * toString SHALL produce a String representation of the ParmHandler instance.  The
    * representation is implemented as the conjunction of all implemented Xxxx.toString
    * statements.  As such any derrived instances in which objects and object trees are
    * implemented will be required to override as required to support correct runtime
    * behaviour.
    */
    @Override
    public StringBuffer toReportString(int nIndentLevel, StringBuffer sb)
    {
        DebugContext dc = m_dcToString;
        dc.entry();

        m_cols.fillReportBuffer(sb, nIndentLevel);
        sb.append(LINE_SEPARATOR);

        m_rows.fillReportBuffer(sb, nIndentLevel);
        sb.append(LINE_SEPARATOR);

        m_bpc.fillReportBuffer(sb, nIndentLevel);
        sb.append(LINE_SEPARATOR);

        // Only the data length is reported, never its bytes.
        fillWithIndentation(sb,nIndentLevel); sb.append("Data = length of ").append(
            this.getData().length);
        sb.append(LINE_SEPARATOR);

        m_imageType.fillReportBuffer(sb, nIndentLevel);
        sb.append(LINE_SEPARATOR);

        if (getCompressorCount() == 0)
        {
            fillWithIndentation(sb, nIndentLevel); sb.append("Compressor...0 items.");
        }
        else
        {
            for (int i = 0; i < getCompressorCount(); i++)
            {
                if(i != 0)
                    sb.append(LINE_SEPARATOR);
                fillWithIndentation(sb, nIndentLevel); sb.append("Compressor[").append(i).append("]...");
                sb.append(LINE_SEPARATOR);
                // Each compressor's report is indented four more than this handler's.
                getCompressor(i).toReportString(nIndentLevel + 4, sb);
            }
        }
        sb.append(LINE_SEPARATOR);

        fillWithIndentation(sb, nIndentLevel);
        if(m_mask != null)
        {
            sb.append("Mask...");
            sb.append(LINE_SEPARATOR);
            this.getMask().toReportString( nIndentLevel + 4, sb);
        }
        else
            sb.append("Mask = null");

        super.toReportString(nIndentLevel, sb);

        dc.exit();
        return sb;
    }

    /*
    * Write out this ParmHandler using a IParmObjectWriter.  If the optional String
    * nodeName parameter is <code>null</code> or empty, the actual XML node name written
    * will be the default node name a subclass ParmHandler specifies for itself.  If the
    * nodeName is given, it overrides whatever is the default node name
    * and the value specified will determine the actual node name to be used as
    * a wrapper element for this ParmHandler instance.
    *
    * If the optional boolean writeClassName param is true a 'class' XML attribute
    * will be written to support the polymorphism found when reading into a parent class
    * object reference
    */
    public void toWriter(IParmObjectWriter poParmWriter, boolean writeClassName, String nodeName)
        throws IOException
    {
        String sNodeName;

        // A null or empty nodeName falls back to getParmDefaultNode, which is "Image" here.
        if (nodeName == null ||  nodeName.length() == 0)
            sNodeName = getParmDefaultNode();
        else
            sNodeName = nodeName;

        poParmWriter.setWritingTips(WRITING_TIPS);
        if(writeClassName)
            poParmWriter.startElement(sNodeName, getClass().getName());
        else
            poParmWriter.startElement(sNodeName);

        writePrimatives(poParmWriter);
        writeObjects(poParmWriter);

        poParmWriter.endElement(sNodeName);
    }

    private static final WritingTips WRITING_TIPS = WritingTips.ATTS_ON_MANY_LINES;

    /**
    * clone is defined as a copy where all start tag attributes and
    * singular child objects and collecions of child objects are copied
    * by value.  As such any derrived instances in which objects and object
    * trees are implemented that are not normally handled in this way will
    * be required to override as required to support the clone method.
    */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        DebugContext dc = m_dcClone;
        dc.entry();

        // super.clone copies fields shallowly; each mutable field below is replaced, otherwise the
        // copy would share it with this instance.
        ImageParmHandler obj = (ImageParmHandler)super.clone();

        // Each property item is cloned with the copy passed in, not this instance.
        obj.m_cols = (PropertyItemInt) m_cols.clone(obj);
        obj.m_rows = (PropertyItemInt) m_rows.clone(obj);
        obj.m_bpc = (PropertyItemInt) m_bpc.clone(obj);
        obj.m_imageType = (PropertyItemEnum_ImageType) m_imageType.clone(obj);
        // The data bytes are copied; an empty array gives an empty copy.
        obj.m_data = m_data.clone();


        //deep copy the compressors into a fresh vector
        obj.m_compressorVector = new Vector();
        for (int i = 0; i < m_compressorVector.size(); i++)
            obj.m_compressorVector.addElement(((CompressorParm)m_compressorVector.elementAt(i)).clone());

        // A null mask stays null, as copied by super.clone.
        if (m_mask != null)
            obj.m_mask = (ImageMaskParm)m_mask.clone();

        dc.exit();

        return obj;
    }

    /**
    * Returns the value of the named property, falling back on the parent class
    * when this class has no (non-null) value for it.
    */
    @Override
    public Object getParmByName(String sPropertyPath)
    {
        Object oReturn = null;

        // Returns the live data array and compressor Vector, not copies.
        if (sPropertyPath.equalsIgnoreCase("cols"))
            oReturn = this.m_cols.getValueAsString();
        else if (sPropertyPath.equalsIgnoreCase("rows"))
            oReturn = this.m_rows.getValueAsString();
        else if (sPropertyPath.equalsIgnoreCase("bpc"))
            oReturn = this.m_bpc.getValueAsString();
        else if (sPropertyPath.equalsIgnoreCase("data"))
            oReturn = this.m_data;
        else if (sPropertyPath.equalsIgnoreCase("imageType"))
            oReturn = this.m_imageType.getValueAsString();
        else if (sPropertyPath.equalsIgnoreCase("compressor"))
            oReturn = this.m_compressorVector;
        else if (sPropertyPath.equalsIgnoreCase("mask"))
            oReturn = this.m_mask;

        // Falls back to the parent whenever the value is null, which includes "mask" when no mask
        // is set.
        if (oReturn == null)
            oReturn = super.getParmByName(sPropertyPath);

        return oReturn;
    }

    /**
    * Returns the unresolved value of the named property, which may be a
    * parm string of the form $(xyz) still to be resolved.
    */
    public Object getUnresolvedValueByName(String sPropertyPath)
    {
        Object oReturn = null;

        // There is no fallback to the parent: unknown names and a null mask both return null.
        if (sPropertyPath.equalsIgnoreCase("cols"))
            oReturn = this.m_cols.getUnresolvedValue();
        else if (sPropertyPath.equalsIgnoreCase("rows"))
            oReturn = this.m_rows.getUnresolvedValue();
        else if (sPropertyPath.equalsIgnoreCase("bpc"))
            oReturn = this.m_bpc.getUnresolvedValue();
        else if (sPropertyPath.equalsIgnoreCase("data"))
            oReturn = this.m_data;
        else if (sPropertyPath.equalsIgnoreCase("imageType"))
            oReturn = this.m_imageType.getUnresolvedValue();
        else if (sPropertyPath.equalsIgnoreCase("compressor"))
            oReturn = this.m_compressorVector;
        else if (sPropertyPath.equalsIgnoreCase("mask"))
            oReturn = this.m_mask;

        return oReturn;
    }

    /**
    * This class handles ParmHandlers.
    */
    public boolean isStandardStyle()
    {
        return true;
    }

    public static final ImageParmInfo PARM_INFO = new ImageParmInfo();

    public IParmInfo getParmInfo()
    {
        return PARM_INFO;
    }

    /**
    * For a specified property path, this method will return the
    * static PropertyInfo object of this class with this name
    * if it exists, otherwise the one found by the parent class.
    */
    @Override
    public PropertyInfo getParmInfoByName(String sPropertyPath)
    {
        PropertyInfo oReturn = null;

        if (sPropertyPath.equalsIgnoreCase("cols"))
            oReturn = PROPERTY_INFO_Cols;
        else if (sPropertyPath.equalsIgnoreCase("rows"))
            oReturn = PROPERTY_INFO_Rows;
        else if (sPropertyPath.equalsIgnoreCase("bpc"))
            oReturn = PROPERTY_INFO_Bpc;
        else if (sPropertyPath.equalsIgnoreCase("data"))
            oReturn = PROPERTY_INFO_Data;
        else if (sPropertyPath.equalsIgnoreCase("imageType"))
            oReturn = PROPERTY_INFO_ImageType;
        else if (sPropertyPath.equalsIgnoreCase("compressor"))
            oReturn = PROPERTY_INFO_Compressor;
        else if (sPropertyPath.equalsIgnoreCase("mask"))
            oReturn = PROPERTY_INFO_Mask;

        else
            oReturn = super.getParmInfoByName(sPropertyPath);

        return oReturn;
    }

    @Override
    public ParmHandler getParmObjectByName(String sPropertyPath)
    {
        ParmHandler poReturn = null;
        // Each call returns a new, empty CompressorParm that is not yet in the list;
        // applyParmObjectByName adds it.
        if(sPropertyPath.equalsIgnoreCase("compressor"))
        {
            poReturn = new CompressorParm();
            poReturn.setPoJobVarResolver(getPoJobVarResolver());
        }
        else if (sPropertyPath.equalsIgnoreCase("mask"))
            poReturn = m_mask;

        // For "mask" with no mask set, the parent is asked as well.
        if (poReturn == null)
        {
            poReturn = super.getParmObjectByName(sPropertyPath);
        }

        return poReturn;
    }

    @Override
    public void applyParmObjectByName(String sPropertyPath, ParmHandler poParmHandler)
        throws ParmException
    {
        // Each "compressor" call appends another compressor, while "mask" replaces the current
        // one. A handler of the wrong type throws ClassCastException.
        if (sPropertyPath.equalsIgnoreCase("compressor"))
            addCompressor((CompressorParm)poParmHandler);
        else if (sPropertyPath.equalsIgnoreCase("mask"))
            setMask((ImageMaskParm)poParmHandler);

        else
            super.applyParmObjectByName(sPropertyPath, poParmHandler);
    }

    /**
    * Returns the name of the XML wrapper element for this ParmHandler instance.
    */
    public String getParmDefaultNode ()
    {
        return "Image";
    }

    /**
     * Sets the job var resolver for this object and any sub objects (e.g. compressors)
     * @param resolver
     */
    @Override
    public void setPoJobVarResolver(JobVarResolver resolver) {
        // Only the current compressors and mask are updated here. Ones added later get the
        // resolver in addCompressor and setMask.
        super.setPoJobVarResolver(resolver);

        //Set on sub objects
        for(int i = 0; i < m_compressorVector.size(); i++) {
            CompressorParm parm = getCompressor(i);
            parm.setPoJobVarResolver(resolver);
        }
        if(m_mask != null) {
            m_mask.setPoJobVarResolver(resolver);
        }
    }

}
