/*
 * Holds a composite image's parameters: an ordered list of layer ImageParm objects plus a
 * composition mode, on top of the properties ImageParm already handles. Reading sets the mode
 * through setParmByName and builds each layer through getParmObjectByName then
 * applyParmObjectByName. toWriter emits the element, the mode attribute when needed, then the
 * layer array and the parent's content. Every name-based lookup matches this class's two property
 * names case-insensitively and hands any other name to the superclass. The layers share the
 * handler's job variable resolver: it is set on a layer when the layer is added or created for
 * reading, and again whenever the resolver is replaced.
 */
package com.selverix.d2e.util.image.xml;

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
import java.util.Iterator;
import java.util.Vector;

/**
 * ParmObject for CompositeImage XML files.<br>
 *
 */
public abstract class CompositeImageParmHandler extends ImageParm
    implements
    IHasPreferredDefaults
{

    //
    // Constructors
    //

    public CompositeImageParmHandler()
    {
        // Clears the layers and sets the mode to ADDITIVE; field initializers have already run by
        // this point, so the mode item exists.
        privateInit( false );
    }

    /**
     * Initialize this ParmHandler with default values.<br>
     *
     */
    public void init()
    {
        m_dcInit.entry();

        // Own state is reset first, then the parent's properties, so afterwards the layer list is
        // empty and the mode is ADDITIVE.
        privateInit( false );
        super.init();

        m_dcInit.exit();
    }

    /**
     * Initialize this ParmHandler with preferred defaults if true, with defaults if false.<br>
     *
     */
    public void init( boolean preferred )
    {
        m_dcInit.entry();

        privateInit( preferred );

        // Any exception from the parent, checked or unchecked, is caught here, so a failing
        // preferred init is never reported to the caller.
        try
        {
            super.init( preferred );
        }
        catch ( Exception e )
        {
            // apparently, the ParmHandler that we are being called
            // from does not support preferred defaults...just go with it
            super.init();
        }

        // re-apply our own preferred defaults after the super class has initialized
        if ( preferred )
        {
            privateInit( preferred );
        }
        m_dcInit.exit();
    }

    /**
     * Applies preferred defaults to each layer that supports them and to the mode, then to the
     * parent; unlike init(true) it keeps the layer list, and a parent failure is swallowed with no
     * fallback to the plain init.
     */
    protected void initPreferredDefaults()
    {

        if ( getLayerCount() != 0 )
        {
            for ( int i = 0; i < getLayerCount(); i++ )
            {
                if ( getLayer( i ).handlesPreferredDefaults() )
                {
                    getLayer( i ).init( true );
                }
            }
        }
        if ( m_compositionMode.handlesPreferredDefaults() )
        {
            m_compositionMode.init( true );
        }
        try
        {
            super.init( true );
        }
        catch ( Exception e )
        {
            // apparently, the ParmHandler that we are being called
            // from does not support preferred defaults...just go with it
        }
    }

    /**
     * Shared reset for the constructor and both init variants: it drops every layer and
     * reinitializes the mode, using the preferred-aware init only when the mode item reports that
     * it handles preferred defaults.
     */
    private void privateInit( boolean preferred )
    {
        m_layerVector.clear();

        if ( m_compositionMode.handlesPreferredDefaults() )
        {
            m_compositionMode.init( preferred );
        }
        else
        {
            m_compositionMode.init();
        }
    }

    private static final DebugContext m_dcInit =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.init" );

    /**
     * Set the value of a Property given the parm's name.<br>
     *
     */
    public void setParmByName( String propertyName, String value )
        throws ParmException
    {
        m_dcSetParmByName.entry();
        // The value is logged only when level 5 is enabled, so the string concatenation is skipped
        // otherwise.
        if ( m_dcSetParmByName.isEnabled( 5 ) )
        {
            m_dcSetParmByName.log( 5, "name=" + propertyName + " : value=" + value );
        }

        // Only CompositionMode is handled here, in any letter case, and its text goes to the mode
        // item's parse; layers arrive as objects through applyParmObjectByName, and every other
        // name goes to the parent.
        if ( propertyName.equalsIgnoreCase( "CompositionMode" ) )
        {
            parseCompositionMode( value );
        }
        else
        {
            super.setParmByName( propertyName, value );
        }

        m_dcSetParmByName.exit();
    }

    private static final DebugContext m_dcSetParmByName =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.setParmByName" );

    /**
     * Tips for writing.<br>
     *
     */
    private static final WritingTips WRITING_TIPS =
        WritingTips.ATTS_ON_MANY_LINES;

    /**
     * Write a ParmObject to an XML Writer.<br>
     *
     */
    public void toWriter( IParmObjectWriter writer,
        boolean writeClassName, String element )
        throws IOException
    {
        // A null or empty element name falls back to getParmDefaultNode, which gives
        // "CompositeImage" here.
        String ele = ( element == null || element.length() == 0 ) ? getParmDefaultNode() : element;

        writer.setWritingTips( WRITING_TIPS );

        if ( writeClassName )
        {
            // Passes the runtime class name, not this abstract type's, so a subclass such as
            // CompositeImageParm is recorded as itself.
            writer.startElement( ele, getClass().getName() );
        }
        else
        {
            writer.startElement( ele );
        }
        // Primitives go first because they are written as attributes of the element that was just
        // started.
        writePrimatives( writer );
        writeObjects( writer );
        writer.endElement( ele );
    }

    /**
     * Write a ParmObject's primative Properties to an XML Writer.<br>
     *
     */
    protected void writePrimatives( IParmObjectWriter writer )
        throws IOException
    {

        // The mode is written when the writer wants defaults, when the mode holds resolvable text,
        // or when it is not ADDITIVE; otherwise a plain ADDITIVE is left out. The unresolved text
        // is written, so a variable reference is kept as entered.
        if ( writer.wantsDefaults() || m_compositionMode.isResolvable() || !isCompositionModeDefaultValue() )
        {
            writer.writePrimativeAsAttribute( "compositionMode", m_compositionMode.getUnresolvedValue() );
        }
        super.writePrimatives( writer );
    }

    /**
     * Write the ParmObject for Layer
     *
     */
    protected void writeObjects( IParmObjectWriter writer )
        throws IOException
    {
        writer.wantsDefaultObjects();

        Iterator it = m_layerVector.iterator();
        // Layers carry class names only when ImageParm has registered subtypes.
        boolean writeClassNames = (
            resolveSubTypes( "com.selverix.d2e.util.image.xml.ImageParm" ) != null );

        // The array is started with the layer count even when it is zero, so no layers still
        // produce an empty array.
        writer.beginArray( getLayerCount() );
        while ( it.hasNext() )
        {
            writeObject( writer, ( ImageParm )it.next(), writeClassNames, "layer" );
            // Each nested layer write can set its own writing tips, so this handler's tips are
            // restored before the next layer.
            writer.setWritingTips( WRITING_TIPS );
        }
        writer.endArray();
        super.writeObjects( writer );

    }

    /**
     * Return true if all properties are the same as those set by a call to init().
     * If unsure and it is impossible to determine, return false.<br>
     *
     */
    public boolean isDefault()
    {

        // Default means an ADDITIVE mode, no layers and a default parent; any layer makes this
        // non-default, even a layer that is itself at its defaults.
        if (!isCompositionModeDefaultValue())
        {
            return false;
        }

        if ( getLayerCount() > 0 )
        {
            return false;
        }

        return super.isDefault();
    }

    /**
     * Return true if all properties have exactly the same values as passed object.<br>
     *
     */
    public boolean equals( Object o )
    {
        if ( o == null )
        {
            return false;
        }

        if ( !( o instanceof CompositeImageParmHandler ) )
        {
            return false;
        }
        CompositeImageParmHandler other = ( CompositeImageParmHandler )o;

        // Vector.equals compares layers pairwise in order using ImageParm.equals, so the same
        // layers in a different order are unequal.
        if ( !m_layerVector.equals( other.m_layerVector ) )
        {
            return false;
        }

        if ( !m_compositionMode.equals( other.m_compositionMode ) )
        {
            return false;
        }

        return super.equals( o );
    }

    /**
     * Return the ParmObject's contents as a String with everything indented by "indent".<br>
     *
     */
    public String toReportString( int indent )
    {
        StringBuffer buf = new StringBuffer();

        return this.toReportString( indent, buf ).toString();
    }

    /**
     * Append the ParmObject's contents as a String into the StringBuffer with everything indented by "indent".<br>
     *
     */
    public StringBuffer toReportString( int indent, StringBuffer buf )
    {
        m_dcToString.entry();

        // With no layers, a single line "Layer...0 items." is still printed at the given indent.
        if ( getLayerCount() == 0 )
        {
            fillWithIndentation( buf, indent );
            buf.append( "Layer...0 items." );
        }
        else
        {
            // With two layers the output is "Layer[0]...", the first layer indented four more, a
            // line separator, then "Layer[1]..." and the second layer.
            for ( int i = 0; i < getLayerCount(); i++ )
            {
                if ( i != 0 )
                {
                    buf.append( ParmHandler.LINE_SEPARATOR );
                }
                fillWithIndentation( buf, indent );
                buf.append( "Layer[" ).append( i ).append( "]..." ).append( ParmHandler.LINE_SEPARATOR );
                getLayer( i ).toReportString( indent + 4, buf );
            }
        }
        buf.append( ParmHandler.LINE_SEPARATOR );

        m_compositionMode.fillReportBuffer( buf, indent );
        buf.append( ParmHandler.LINE_SEPARATOR );

        super.toReportString( indent, buf );

        m_dcToString.exit();

        return buf;
    }

    private static final DebugContext m_dcToString =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.toString" );

    /**
     * Return a clone of this object.<br>
     *
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        m_dcClone.entry();

        // A new vector filled with per-layer clones means that changing a layer of the copy cannot
        // change this object's layers.
        CompositeImageParmHandler ret = ( CompositeImageParmHandler )super.clone();

        ret.m_layerVector = new Vector();
        for ( int i = 0; i < m_layerVector.size(); i++ )
        {
            ret.m_layerVector.addElement( ( ( ImageParm )m_layerVector.elementAt( i ) ).clone() );
        }

        // The mode item is cloned with ret as its owner, so the copy's item belongs to the copy
        // and not to this handler.
        ret.m_compositionMode = ( PropertyItemEnum_CompositionMode )m_compositionMode.clone( ret );

        m_dcClone.exit();

        return ret;
    }

    private static final DebugContext m_dcClone =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.clone" );

    //
    // Layer
    //

    static final PropertyInfo PROPERTY_INFO_Layer;
    static
    {
        // Layer is declared as a multiple-valued object property of type ImageParm, with whatever
        // subtypes are registered when this class loads.
        PROPERTY_INFO_Layer = PropertyInfo.newObject(
            "Layer",
            PropertyInfo.MULTIPLE,
            "com.selverix.d2e.util.image.xml.ImageParm",
            resolveSubTypes( "com.selverix.d2e.util.image.xml.ImageParm" ),
            "" );
    }

    /**
     * Holds the Layer objects.
     *
     */
    protected Vector m_layerVector = new Vector();

    public int getLayerCount()
    {
        m_dcGetLayerCount.entry();

        int ret = m_layerVector.size();

        m_dcGetLayerCount.exit( ret );

        return ret;
    }

    private static final DebugContext m_dcGetLayerCount =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.getLayerCount" );

    public ImageParm getLayer( int index )
    {
        m_dcGetLayer.entry();

        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
        // count-1.
        ImageParm ret = ( ImageParm )m_layerVector.elementAt( index );

        m_dcGetLayer.exit( ret );

        return ret;
    }

    private static final DebugContext m_dcGetLayer =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.getLayer" );

    public void addLayer( ImageParm parm )
        throws ParmException
    {
        m_dcAddLayer.entry();

        // The layer gets this handler's resolver before it is stored; it is kept by reference, and
        // a null parm fails here before anything is added.
        parm.setPoJobVarResolver( this.getPoJobVarResolver() );
        m_layerVector.addElement( parm );

        m_dcAddLayer.exit();
    }

    private static final DebugContext m_dcAddLayer =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.addLayer" );

    public void removeLayer( int index )
    {
        m_dcRemoveLayer.entry();

        // Layers after the removed one each move down one index.
        m_layerVector.removeElementAt( index );

        m_dcRemoveLayer.exit();
    }

    private static final DebugContext m_dcRemoveLayer =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.removeLayer" );

    public void removeAllLayer()
    {
        m_dcRemoveAllLayer.entry();

        // Unlike init, this leaves the composition mode untouched.
        m_layerVector.removeAllElements();

        m_dcRemoveAllLayer.exit();
    }

    private static final DebugContext m_dcRemoveAllLayer =
        Debug.getDC( "com.selverix.d2e.util.image.xml.CompositeImageParmHandler.removeAllLayer" );

    //
    // CompositionMode
    //

    static final PropertyInfo PROPERTY_INFO_CompositionMode;
    static
    {
        // Enum property allowing only ADDITIVE and SUBTRACTIVE, with ADDITIVE given for its
        // default values.
        PROPERTY_INFO_CompositionMode =
            PropertyInfo.newEnum( "CompositionMode",
            0,
            new String[]
            { "ADDITIVE", "SUBTRACTIVE" },
            "com.selverix.d2e.util.image.xml.CompositionModeEnum",
            "ADDITIVE",
            "",
            "ADDITIVE" );
    }

    /**
     * Each handler has its own mode item with itself as owner; clone replaces it so that copies
     * never share one.
     */
    protected PropertyItemEnum_CompositionMode m_compositionMode =
        new PropertyItemEnum_CompositionMode( this, PROPERTY_INFO_CompositionMode );

    public CompositionModeEnum getCompositionMode( )
    {
        // Goes through the item's getValue, which calls resolveAndParse before returning the
        // stored constant.
        return m_compositionMode.getValue();
    }

    public void setCompositionMode( CompositionModeEnum v )
        throws ParmException
    {
        // Setting a concrete constant discards any unresolved text the item was holding.
        m_compositionMode.setValue( v );
    }

    protected void parseCompositionMode( String s )
        throws ParmException
    {
        m_compositionMode.parse( s );
    }

    public boolean isCompositionModeDefaultValue()
    {
        // True only when the resolved value is ADDITIVE.
        return m_compositionMode.isDefault();
    }

    /**
     * Typed holder for the mode: m_value keeps the parsed constant while the inherited
     * m_resolvable may hold text still to be resolved; setValue and both init methods clear that
     * text.
     */
    private class PropertyItemEnum_CompositionMode
        extends PropertyItemPrimitive
    {
        PropertyItemEnum_CompositionMode( ParmHandler parm, PropertyInfo propInfo )
        {
            super( parm, propInfo );
            m_value = CompositionModeEnum.ADDITIVE;
        }

        public void init()
        {
            m_resolvable = null;
            m_value = CompositionModeEnum.ADDITIVE;
        }

        /**
         * Both branches choose ADDITIVE, so preferred and plain defaults agree for this property.
         */
        public void init( boolean preferredDefaults )
        {
            m_resolvable = null;

            if ( preferredDefaults )
            {
                m_value = CompositionModeEnum.ADDITIVE;
            }
            else
            {
                m_value = CompositionModeEnum.ADDITIVE;
            }
        }

        public boolean isDefault()
        {
            // Compares the resolved value, so resolvable text that resolves to ADDITIVE also
            // counts as default.
            return getValue() == CompositionModeEnum.ADDITIVE;
        }

        protected void parseResolvedString( String s )
            throws ParmException
        {
            // Receives resolved text; any name other than ADDITIVE or SUBTRACTIVE, in any letter
            // case, makes parseString throw ParmException.
            m_value = CompositionModeEnum.parseString( s );
        }

        public CompositionModeEnum getValue()
        {
            resolveAndParse();

            return m_value;
        }

        public String getValueAsString()
        {
            String ret;
            // Unresolved text takes priority over the stored constant, so pending text is reported
            // as it was entered.
            if ( m_resolvable != null )
            {
                ret = m_resolvable.toString();
            }
            else
            {
                ret = m_value.toString();
            }
            return ret;
        }

        public void setValue( CompositionModeEnum value )
        {
            m_resolvable = null;
            m_value = value;
        }

        public boolean equals( Object o )
        {
            boolean ret = false;
            if ( o instanceof PropertyItemEnum_CompositionMode )
            {
                PropertyItemEnum_CompositionMode other = ( PropertyItemEnum_CompositionMode )o;
                // Equal when both items resolve to the same constant, or when this item's constant
                // has the same name as the other's; the second test uses
                // CompositionModeEnum.equals(String).
                ret = ( other.getValue() == getValue() ) || m_value.equals( other.m_value.toString() );
            }
            return ret;
        }

        private CompositionModeEnum m_value;

    }

    public Object getParmByName( String propertyName )
    {
        Object ret = null;
        // "layer" returns the live vector itself, not a copy; "compositionMode" returns its text,
        // still unresolved if pending. A null result sends any other name on to the parent.
        if ( propertyName.equalsIgnoreCase( "layer" ) )
        {
            ret = m_layerVector;
        }
        else
        if ( propertyName.equalsIgnoreCase( "compositionMode" ) )
        {
            ret = m_compositionMode.getValueAsString();
        }

        if ( ret == null )
        {
            ret = super.getParmByName( propertyName );
        }

        return ret;
    }

    public Object getUnresolvedValueByName( String propertyName )
    {
        Object ret = null;
        if ( propertyName.equalsIgnoreCase( "layer" ) )
        {
            ret = m_layerVector;
        }
        else
        if ( propertyName.equalsIgnoreCase( "compositionMode" ) )
        {
            // Same dispatch as getParmByName, except that the mode comes back without being
            // resolved.
            ret = m_compositionMode.getUnresolvedValue();
        }

        if ( ret == null )
        {
            ret = super.getUnresolvedValueByName( propertyName );
        }

        return ret;
    }

    /**
     * Shared description of this class's properties, built once and returned by getParmInfo.
     */
    public static final CompositeImageParmInfo PARM_INFO =
        new CompositeImageParmInfo();

    /**
     * Return information about this ParmHandler class.<br>
     *
     */
    public IParmInfo getParmInfo()
    {
        return PARM_INFO;
    }

    /**
     * Return information about this ParmHandler's Property.<br>
     *
     */
    public PropertyInfo getParmInfoByName( String propertyName )
    {
        PropertyInfo ret = null;
        if ( propertyName.equalsIgnoreCase( "layer" ) )
        {
            ret = PROPERTY_INFO_Layer;
        }
        else
        if ( propertyName.equalsIgnoreCase( "compositionMode" ) )
        {
            ret = PROPERTY_INFO_CompositionMode;
        }
        if ( ret == null )
        {
            ret = super.getParmInfoByName( propertyName );
        }
        return ret;
    }

    public boolean isStandardStyle()
    {
        return true;
    }

    public ParmHandler getParmObjectByName( String propertyName )
    {
        ParmHandler ret = null;
        if ( propertyName.equalsIgnoreCase( "layer" ) )
        {
            // The new layer gets this handler's resolver but is not stored; it joins the list only
            // through applyParmObjectByName.
            ret = new ImageParm();
            ret.setPoJobVarResolver( this.getPoJobVarResolver() );
        }

        if ( ret == null )
        {
            ret = super.getParmObjectByName( propertyName );
        }
        return ret;
    }

    public void applyParmObjectByName( String propertyName, ParmHandler value )
        throws ParmException
    {
        if ( propertyName.equalsIgnoreCase( "layer" ) )
        {
            // Each applied layer is appended at the end, so repeated layer elements keep their
            // order.
            addLayer( ( ImageParm )value );
        }
        else
        {
            super.applyParmObjectByName( propertyName, value );
        }
    }

    public String getParmDefaultNode()
    {
        return "CompositeImage";
    }

    public void setPoJobVarResolver( JobVarResolver resolver )
    {
        super.setPoJobVarResolver( resolver );
        // Passes the new resolver down to every existing layer, so the layers keep sharing the
        // handler's resolver.
        for ( int i = 0; i < m_layerVector.size(); i++ )
        {
            getLayer( i ).setPoJobVarResolver( resolver );
        }
    };

}
